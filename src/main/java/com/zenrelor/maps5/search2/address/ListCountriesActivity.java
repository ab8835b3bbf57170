/*
 * Shows the countries of the guided address search with a type-ahead filter and returns the chosen
 * country, as its index in the helper's full country list and its name, as the activity result.
 * The filter box refuses any edit that would leave no country matching by putting back the
 * previous text. While resumed the screen listens to both the search helper and the online-mode
 * handler. An online-status change rebuilds the adapter, shows a cancellable progress dialog and
 * asks the helper to reload countries; the countries-loaded or error callback hides the dialog
 * again, and cancelling the dialog closes the screen.
 */
package com.zenrelor.maps5.search2.address;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.network.OnlineModeHandler;
import com.zenrelor.maps5.search2.BaseSearchActivity;
import com.zenrelor.maps5.search2.SearchManager;
import com.zenrelor.maps5.util.FilterableArrayAdapter;

import java.util.List;

public class ListCountriesActivity extends BaseSearchActivity implements AdapterView.OnItemClickListener, GuidedAddressSearchListener, FilterableArrayAdapter.Matcher<Country>, OnlineModeHandler.IOnlineListener
{

	public static final String SELECTED_COUNTRY_INDEX = "SELECTED_COUNTRY_INDEX";

	private ListView listView;

	private FilterableArrayAdapter<Country> adapter;

	private EditText filterTextView;

	/**
	 * Set just before the watcher itself calls setText, so the afterTextChanged pass that call
	 * causes is skipped and the flag reset instead of the text being checked again.
	 */
	boolean isInternalFilterChange = false;
	
	/**
	 * True only while onResume registers its listeners, so an onlineStatusChanged call made during
	 * registration does not start a reload.
	 */
	boolean isResuming = false;
	
	
	@Override
	public boolean needKeyboardVisible()
	{
		return true;
	}

	@Override
	public View getDefaultFocusedView()
	{
		return filterTextView;
	}


	@Override
	public void onAddressSearchCitiesListLoaded(int result)
	{
		
	}

	@Override
	public void onAddressSearchCountriesListLoaded(int result)
	{
		// The helper drops its cached countries before notifying, so initAdapter reads the new
		// list from native code.
		initAdapter();
		setDlgProgressVisibility(false);
		
	}

	@Override
	public void onAddressSearchStreetsListLoaded(int result)
	{
		
	}

	@Override
	public void onAddressSearchCrossingsListLoaded(int result)
	{
		
	}

	@Override
	public void onAddressSearchHouseNumbersListLoaded(int result)
	{
		
	}


	@Override
	public void onSearchError(int code)
	{
		setDlgProgressVisibility(false);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_country);
		setTitle(R.string.eStrCountries);
		
		

		listView = (ListView) findViewById(android.R.id.list);
		initAdapter();

		listView.setOnItemClickListener(this);
		
		listView.setOnTouchListener(getKeyboardHideOnTouchListener()); 
		
		filterTextView = (EditText) findViewById(R.id.search_text);
		TextWatcher filterTextWatcher = new TextWatcher()
		{

			CharSequence textBeforeChange;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Keeps the text as it was before the edit so a rejected edit can be undone.
				textBeforeChange = filterTextView.getText().toString();	
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (!isInternalFilterChange)
				{
					
					boolean found = false;
					// Checks against the helper's full list, not the filtered one: with Austria
					// and Germany listed, typing "x" after "a" matches nothing, so "a" is
					// restored. With an empty list every edit is rejected; otherwise clearing the
					// box is always accepted, since every name contains the empty string.
					for (Country c : getCountries())
					{
						if (itemMatches(c, s.toString()))
						{
							found = true;
							break;
						}
					}

					// Reject input that matches no country by restoring the previous text
					if (!found)
					{
						isInternalFilterChange = true;
						filterTextView.setText(textBeforeChange);
						if (filterTextView.length() > 0)
						{
							// Moves the cursor to the end of the restored text so typing continues
							// after it.
							Selection.setSelection(filterTextView.getText(), filterTextView.length());
						}	
					}
					
					// Runs for accepted and restored text alike so the list always reflects what
					// the box shows.
					adapter.getFilter().filter(filterTextView.getText().toString());

				}
				else
				{
					isInternalFilterChange = false;
				}
				

			}
		};
		filterTextView.addTextChangedListener(filterTextWatcher);

		filterTextView.setHint(getString(R.string.eStrCountry));

		
		adapter.setMatcher(this);
		
		filterTextView.requestFocus();

	}
	
	
	@Override
	protected void onResume()
	{	
		isResuming = true;
		super.onResume();
		R66Application.getInstance().getOnlineModeHandler().addOnlineStatusListener(this);
		SearchManager.getInstance().getGuidedSearchHelper().addListener(this);
		isResuming = false;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		R66Application.getInstance().getOnlineModeHandler().removeOnlineStatusListener(this);
		SearchManager.getInstance().getGuidedSearchHelper().removeListener(this);
	}
	

	@Override
	protected void onDestroy()
	{
		// Removing again after onPause is harmless, because ArrayList.remove of an absent element
		// changes nothing.
		SearchManager.getInstance().getGuidedSearchHelper().removeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean itemMatches(Country country, String filterText)
	{
		// Case-insensitive substring match using default-locale lower-casing, so "ger" matches
		// both "Germany" and "Algeria".
		return country.getName().toLowerCase().contains(filterText.toString().toLowerCase());
	}

	private void initAdapter()
	{
		R66Log.info(ListCountriesActivity.class, "ListCountriesActivity::initAdapter()");
		// A new adapter is built on the helper's current list each time, so it starts unfiltered
		// even if the old adapter had a filter applied.
		adapter = new FilterableArrayAdapter<Country>(this, R.layout.list_item_icon, getCountries())
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View v = convertView;
				// Reuses the recycled row when given one; the icon bitmap is still created anew on
				// every bind.
				if(v == null)
				{
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.list_item_icon, null);
				}

				TextView label = (TextView) v.findViewById(R.id.bb_option_name);
				ImageView icon = (ImageView) v.findViewById(R.id.bb_option_img);

				Country country = getItem(position);

				label.setText(country.getName());
				icon.setImageBitmap(country.getIcon().createBitmap());

				return v;
			}
		};

		adapter.setMatcher(this);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean handled = true;
		// Only the release of Enter is consumed and turned into a search; the key press itself
		// goes to the default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
		{
			onSearchRequested();
		}
		else
		{
			handled = super.dispatchKeyEvent(event);
		}

		return handled;
	}

	@Override
	public boolean onSearchRequested()
	{
		adapter.getFilter().filter(filterTextView.getText().toString());
		InputMethodManager inputManager = (InputMethodManager) R66Application.getInstance()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(filterTextView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		listView.requestFocus();

		return true;
	}

	private List<Country> getCountries()
	{
		return SearchManager.getInstance().getGuidedSearchHelper().getCountries();
	}

	

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{

		Bundle data = new Bundle();
		// The item comes from the possibly filtered list, so indexOf, which compares with
		// Country.equals, maps it back to its position in the helper's full list; that index is
		// what the caller receives.
		Country selectedCountry = (Country) listView.getItemAtPosition(position);
		data.putInt(SELECTED_COUNTRY_INDEX, getCountries().indexOf(selectedCountry));
		data.putString("COUNTRY", selectedCountry.getName());
		Intent mIntent = new Intent();
		mIntent.putExtras(data);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	public void onlineStatusChanged(boolean online)
	{
		if (!isResuming)
		{
			// The helper sees the changed online state and fetches countries anew here; the
			// adapter is built once more when the reload reports back.
			initAdapter();
			
			showIndeterminateProgress(R.string.eStrProcessing, new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					finish();
				}
			});
			SearchManager.getInstance().getGuidedSearchHelper().loadCountriesList("");
		}
	}
}
