package com.zenrelor.maps5.search2.history;

import android.os.Bundle;
import android.view.ViewGroup;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.search2.SearchManager;
import com.zenrelor.maps5.search2.TabbedScrollAdapter;
import com.zenrelor.maps5.search2.TabbedSearchActivity;

/**
 * Search history: the places the engine keeps in its history store, newest first as SearchManager
 * reads them. A tap shows the place (or returns it when the caller asked for a result).
 */
public class SearchHistoryActivity extends TabbedSearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getTitle(R.string.eStrHistory));
    }

    @Override
    protected void updateAdapter() {
        mAdapter = new TabbedScrollAdapter<R66Landmark>(this, (ViewGroup) findViewById(R.id.tabbed_scroll),
                SearchManager.getInstance().getHistoryItems(), listView, false) {
            @Override
            public String getItemStringRepresentation(R66Landmark landmark) {
                return landmark.getFormattedName();
            }
        };
        listView.setAdapter(mAdapter);
    }
}
