package com.zenrelor.maps5.search2.favourites;

import android.os.Bundle;
import android.view.ViewGroup;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.search2.SearchManager;
import com.zenrelor.maps5.search2.TabbedFilterableSearchActivity;
import com.zenrelor.maps5.search2.TabbedScrollAdapter;

/**
 * Favourites: the engine's favourites sorted by name, with an A-Z strip and a filter field whose
 * text the engine applies. A tap shows the place (or returns it when the caller asked for a
 * result).
 */
public class FavouritesActivity extends TabbedFilterableSearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getTitle(R.string.eNStrFavorites));
    }

    @Override
    protected void updateAdapter() {
        mAdapter = new TabbedScrollAdapter<R66Landmark>(this, (ViewGroup) findViewById(R.id.tabbed_scroll),
                SearchManager.getInstance().getFavouritesManager().getFavourites(), listView, true) {
            @Override
            public String getItemStringRepresentation(R66Landmark landmark) {
                return landmark.getFormattedName();
            }
        };
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void setFilter(String filter) {
        SearchManager.getInstance().getFavouritesManager().setFilter(filter);
    }
}
