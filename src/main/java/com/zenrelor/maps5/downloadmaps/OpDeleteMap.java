package com.zenrelor.maps5.downloadmaps;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.util.icons.states.ShopItemState;

/**
 * Operation which deletes map (confirmed in dialog).
 * 
 *
 */
public class OpDeleteMap extends MapOperation {

    /**
     * Creates the operation.
     * 
     * @param m
     *            manager
     * @param map
     *            map to be deleted
     */
    public OpDeleteMap(DownloadMapsManager m, StoreMap map) {
        super(m);
        this.map = map;
        this.id = map.getId();
        this.completionNotification = false;
    }

    /**
     * Executes the operation.
     * 
     * @return true if finished properly, otherwise displays an error
     */
    @Override
    public boolean body() {
        boolean result = false;
        // On success the effects are applied here with KNoError before true is returned.
        if (Native.mapsDelete(map.getCatalog(), map.getIndex())) {
            applyEffects(R66Error.KNoError.intValue);
            result = true;
        } else {
            // A failed delete shows the general error with no localized resource and keeps the
            // activity open.
            MapsExpandableActivity.getActivity().showError(false, R66Error.KGeneral.intValue, null, -1);
        }
        return result;
    }

    /**
     * After effects of the operation.
     * 
     * @param opResult
     *            the result of operation execution
     */
    @Override
    public void applyEffects(int opResult) {
        // Only a successful delete resets the map to unavailable with zero progress; the lists are
        // re-read and refreshed in any case.
        if (opResult == R66Error.KNoError.intValue) {
            map.setState(ShopItemState.State.UNAVAILABLE);
            map.setProgress(0);
        }
        manager.readDownloadedMaps();
        manager.refreshList();
    }

}
