package com.zenrelor.maps5.search2;

import android.app.Activity;

import com.zenrelor.maps5.map.data.WGSPoint;
import com.zenrelor.maps5.util.ITitleReceiver;

/**
 * Provides a common functionality wrapper for searches
 */
public interface ISearchActivityWrapper extends ITitleReceiver {

    /**
     * @return true if a result is requested by the caller
     */
    boolean resultRequested();

    /**
     * @return this activity
     */
    Activity getActivity();

    /**
     * @return true if action is handled
     */
    boolean handleNoResultsFound();

    /**
     * @return the search reference point
     */
    WGSPoint getSearchReferencePoint();

}
