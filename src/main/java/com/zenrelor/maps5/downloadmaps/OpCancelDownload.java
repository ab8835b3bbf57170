package com.zenrelor.maps5.downloadmaps;

import com.zenrelor.maps5.engine.Native;

/**
 * Cancels a download.
 * 
 *
 */
public class OpCancelDownload extends MapOperation {

    /**
     * Creates the operation.
     * 
     * @param m
     *            manager
     * @param map
     *            map to be cancelled
     */
    public OpCancelDownload(DownloadMapsManager m, StoreMap map) {
        super(m);
        this.map = map;
        this.id = map.getId();
        this.completionNotification = false;
    }

    /**
     * @return true if the map is being downloaded
     */
    @Override
    public boolean prerequisiteCondition() {
        // Runs only while the manager reports this map as downloading.
        return super.prerequisiteCondition() && manager.isDownloading(map.getId());
    }

    /**
     * Executes the operation.
     * 
     * @return the result of the native cancel call
     */
    @Override
    public boolean body() {
        return Native.mapsCancelDownload(map.getCatalog(), map.getIndex());
    }

    /**
     * After effects of the operation.
     * 
     * @param opResult
     *            the result of operation execution
     */
    @Override
    public void applyEffects(int opResult) {
        // The list is refreshed whatever the cancel result was.
        manager.refreshList();
    }

}
