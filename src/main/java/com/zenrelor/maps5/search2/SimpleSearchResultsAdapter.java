/*
 * List adapter that shows each landmark of a SearchResult by its formatted name. Count, items and
 * removals all go straight through to the wrapped result.
 */
package com.zenrelor.maps5.search2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.map.data.R66Landmark;

public class SimpleSearchResultsAdapter extends BaseAdapter {

	private SearchResult result;
	private Context ctx;
	
	public SimpleSearchResultsAdapter(Context ctx, SearchResult result) {
		this.ctx = ctx;
		this.result = result;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        // Recycled rows are reused and only their text is reset; a new row is inflated only when
        // none is passed in.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_simple, null);
        }
        
        final R66Landmark item = result.getResultAt(position);
        
    	TextView txtName = (TextView)v.findViewById(R.id.list_item_text);
    	txtName.setText(item.getFormattedName());
    	
    	return v;
	}

	@Override
	public int getCount() {
		return result.getCount();
	}

	@Override
	public R66Landmark getItem(int i) {
		return result.getResultAt(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}
	
	/**
	 * Removes the entry from the wrapped result, so its other readers see the removal too, then
	 * refreshes the list.
	 */
	public void remove(int position) {
		result.removeResultAt(position);
		notifyDataSetChanged();
	}
}
