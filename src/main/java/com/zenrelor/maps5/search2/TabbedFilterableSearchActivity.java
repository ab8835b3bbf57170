/*
 * Tabbed search screen with a visible text filter. Every edit passes the full text to the
 * subclass's setFilter and then refreshes the adapter. Finishing resets the filter to empty, and
 * the filter field is the default focused view.
 */
package com.zenrelor.maps5.search2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.zenrelor.maps5.R;

public abstract class TabbedFilterableSearchActivity extends TabbedSearchActivity {

	protected TextView filterTextView;
	
    @Override
    public void onCreate(Bundle aSavedInstanceBundle) {
    	super.onCreate(aSavedInstanceBundle);
    	
    	// The search widget is made visible before the filter field is looked up inside the
    	// layout.
    	findViewById(R.id.searchWidget).setVisibility(View.VISIBLE);
    	filterTextView = (TextView)findViewById(R.id.search_text);
    	
    	prepareTextChangedListener();
    }
    
    // the implementation of this method should take care of passing the filter
    // to the proper list
    protected abstract void setFilter(String s);
    
	protected void prepareTextChangedListener() {
		filterTextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
                // Runs after each edit with the whole current text, not just the change, then
                // refreshes the adapter.
                setFilter(s.toString());
                updateAdapter();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}
    
	@Override
	public void finish() {
		super.finish();
		// Runs after the base finish, resetting the subclass's filter to empty.
		setFilter("");
	}
	
    @Override
    public View getDefaultFocusedView() {
    	// The filter field is returned as the default focused view, so whatever focuses that view
    	// lands on the filter.
    	return filterTextView;
    }

}
