/*
 * Loads the maps of one catalog group into the maps model. body only asks the engine to open the
 * subcatalog; on success, applyEffects fetches the group's data and parses one StoreMap per entry
 * into countries[catalogIndex], counting the maps that have an update. Every outcome except a
 * parse exception ends in setupCatalog, with true only when maps were read.
 */
package com.zenrelor.maps5.downloadmaps;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.R66Error;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class OpOpenSubcatalog extends EngineOperation {
    private final DownloadMapsManager manager;

    private int catalogIndex;

    public OpOpenSubcatalog(DownloadMapsManager downloadMapsManager, int catalogIndex) {
        this.manager=downloadMapsManager;
        this.catalogIndex = catalogIndex;
        completionNotification = true;
        id = -1L;
    }

    @Override
    public boolean prerequisiteCondition() {
        // The group arrays must already exist, because the results are stored at
        // countries[catalogIndex] and groupUpdates[catalogIndex].
        return manager.areCatalogsLoaded();
    }

    @Override
    public boolean body() {
        Native.mapsOpenSubCatalog(catalogIndex);
        return true;
    }

    @Override
    public void applyEffects(int returnCode) {
        if (returnCode == R66Error.KNoError.intValue) {
            byte[] result = Native.mapsGetData(catalogIndex);
            ExpListModel mapsModel=manager.getMapsModel();
            try {
                // The buffer is an int count followed by that many map records read back to back,
                // so each createFromBuffer call has to consume exactly one record.
                ByteBuffer buf = ByteBuffer.wrap(result);
                buf.order(ByteOrder.nativeOrder());

                int countriesSize = buf.getInt();
                if (countriesSize > 0 && countriesSize<=512) {
                    mapsModel.countries[catalogIndex] = new StoreMap[countriesSize];

                    for (int i = 0; i < countriesSize; ++i) {
                        mapsModel.countries[catalogIndex][i] = StoreMap.createFromBuffer(buf);
                        // Index and catalog are the coordinates that the download and pause
                        // operations later pass to the engine.
                        mapsModel.countries[catalogIndex][i].setIndex(i);
                        mapsModel.countries[catalogIndex][i].setCatalog(catalogIndex);
                        if (mapsModel.countries[catalogIndex][i].isUpdateAvailable()) {
                            // Each map with an update adds one to the group's counter, and any
                            // single such map sets the manager's updates flag.
                            mapsModel.groupUpdates[catalogIndex]++;
                            manager.setUpdatesAvailable(true);
                        }
                    }
                    R66Log.info(getClass(), "(Successfully) retrieved catalog " + catalogIndex + " contents.");
                    if (countriesSize > 0) {
                        manager.setupCatalog(true);
                    } else {
                        manager.setupCatalog(false);
                    }
                } else {
                    //ERROR: Invalid size for countries array
                    R66Log.error(getClass(), "Received invalid size (" + countriesSize + ") for the countries list in group " + catalogIndex + " while getting subcatalogs in maps download manager");
                    manager.setupCatalog(false);
                }
            } catch (final Exception e) {
                R66Log.error(this, "Encountered an error while retrieving catalog " + catalogIndex + " contents from the engine!!");
                e.printStackTrace();
            }
        } else {
            manager.setupCatalog(false);
        }
    }
}
