package com.zenrelor.maps5.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Class meant mostly to be used with GUI elements such as ListView or GridView
 * The class filters elements this adapter consists of. The object using this
 * adapter will get only the elements that matches the filter.
 * 
 * As the matching can be different for different type of objects, the
 * matching strategy can be replaced via setMatcher().
 * 
 * You can inform the class to do the filtering for you and receive notification
 * when it's done.
 */
public class FilterableArrayAdapter<T> extends ArrayAdapter<T> {
	// filtered items indexes list
	private List<Integer> filteredItemsIndexes;
	// whole set of items
	private List<T> allItems;
	// matching strategy
	private Matcher<T> matcher = new DefaultMatcher();
	// (optional) linked text view
	private TextView attachedTextView;
	// callback executed when filtering is done
	private FilteringListener listener;

	public interface Matcher<T> {
		public boolean itemMatches(T item, String filter);
	}

	public interface FilteringListener {
		public void onFilteringPerformed();
	}

	public FilterableArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		this.allItems = objects;
	}

	public void setMatcher(Matcher<T> customMatcher) {
		this.matcher = customMatcher;
	}

	public void setFilteringListener(FilteringListener listener) {
		this.listener = listener;
	}

	/**
	 * If you attach a view, the adapter will register listeners to the view
	 * needs to be TextView or EditText instance that returns its text via
	 * getText() method
	 */
	public void setAttachedTextView(TextView textView) {
		this.attachedTextView = textView;
		if (textView != null) {
			TextWatcher filterTextWatcher = new TextWatcher() {
				public void afterTextChanged(Editable s) {
					// Every edit refilters. Filter runs performFiltering on a worker thread and
					// publishResults on the UI thread, so a matcher may be called off the UI
					// thread.
					getFilter().filter(s);
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			};
			textView.addTextChangedListener(filterTextWatcher);
			// Applies the view's current text right away, so the list matches what the view
			// already shows.
			getFilter().filter(textView.getText().toString());
		}
	}

	public void clearFilter() {
		// An empty filter produces null indexes, which returns the adapter to the unfiltered
		// state.
		getFilter().filter("");
		if (attachedTextView != null) {
			attachedTextView.setText("");
		}
	}

	@Override
	public int getCount() {
		// A null index list means no filter is active and every item is visible.
		return isFiltered() ? filteredItemsIndexes.size() : allItems.size();
	}

	@Override
	public T getItem(int position) {
		// Filtered positions are mapped through the stored indexes into the full list. For
		// example, with indexes [2, 5], position 1 returns item 5.
		return isFiltered() ? super.getItem(filteredItemsIndexes.get(position)) : allItems.get(position);
	}

	private boolean isFiltered() {
		return filteredItemsIndexes != null;
	}

	private ResultsFilter filter;

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new ResultsFilter();
		return filter;
	}

	class ResultsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence filterText) {
			FilterResults results = new FilterResults();

			ArrayList<Integer> newFilteredList = new ArrayList<Integer>();
			// For null or empty text, values stay null and count stays 0. publishResults then
			// stores null, which means "show everything".
			if (filterText != null && filterText.toString().length() > 0) {
				// The filter is lowercased once here. Custom matchers receive lowercase text, and
				// getFilterableText must return lowercase to match under DefaultMatcher.
				String lowerCaseFilter = filterText.toString().toLowerCase();

				// Scans the base adapter through super so that the stored indexes refer to the
				// full list and not the filtered view.
				int count = FilterableArrayAdapter.super.getCount();

				for (int i = 0; i < count; i++) {
					T item = FilterableArrayAdapter.super.getItem(i);

					if (matcher.itemMatches(item, lowerCaseFilter))
						newFilteredList.add(i);
				}

				results.values = newFilteredList;
				results.count = newFilteredList.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

			filteredItemsIndexes = (ArrayList<Integer>)filterResults.values;

			notifyDataSetChanged();
			if (listener != null)
				listener.onFilteringPerformed();
		}
	}

	/******************************************************************************************************************
	 * Implementation of default matcher
	 *****************************************************************************************************************/

	class DefaultMatcher implements Matcher<T> {
		@Override
		public boolean itemMatches(T item, String filterText) {
			if (item instanceof IFilterableItem) {
				return ((IFilterableItem)item).getFilterableText().contains(filterText);
			}
			return item.toString().toLowerCase().contains(filterText);
		}
	}

	public interface IFilterableItem {

		public String getFilterableText();
	}
}
