package com.zenrelor.maps5.widgets;

import android.widget.ListAdapter;

/**
 * The adapter contract that must be used in order to enable the contained adapter to work with
 * clearing the cached view results.
 * 
 */
public interface MergeableAdapter extends ListAdapter {
    
    public void clearCachedViewData();

    /**
     * Key for the row's layout; equal keys share one view type.
     */
    public int getViewId(int _position);
}
