package com.zenrelor.maps5.downloadmaps;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.R66Error;

/**
 * Asks the engine to open the map store catalog. The result arrives later through applyEffects.
 */
public class OpOpenMapsCatalog extends EngineOperation {

    private boolean languageChanged;
    private DownloadMapsManager manager;

    /**
     * Operation to ask the engine to open the map store catalog.
     *
     * @param manager DownloadMapsManager to be used for retrieving and updating data in the download maps activity
     * @param languageChanged passed on to the engine when opening the catalog
     */
    public OpOpenMapsCatalog(final DownloadMapsManager manager, final boolean languageChanged) {
        this.manager = manager;
        this.languageChanged = languageChanged;
        completionNotification = true;
        id = -1L;//does not need an ID
        abortOnFailure = true;
    }

    @Override
    public boolean prerequisiteCondition() {
        // Skipped when the catalog is already open.
        return !manager.isMapsCatalogOpened();
    }

    @Override
    public boolean body() {
        // The manager is told before the native call. body() always reports success.
        manager.startedOpeningMaps();
        Native.mapsOpenCatalog(languageChanged);
        return true;
    }

    @Override
    public void applyEffects(int returnCode) {
        // The catalog list is fetched only on success. The list is refreshed either way.
        if (returnCode == R66Error.KNoError.intValue)
            //successfully opened catalog: call the operation for getting the catalogs list
            manager.executeOperation(new OpGetCatalogs(manager));
        manager.refreshList();
    }
}
