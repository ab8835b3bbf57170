/*
 * Fetches the top-level catalog names from the engine once the store catalog is open, and builds
 * the group arrays of the maps model from them. body decodes the engine's buffer and then calls
 * applyEffects itself, which either fills the activity or shows an error. The map rows of each
 * group start empty and are filled later, when that subcatalog is opened.
 */
package com.zenrelor.maps5.downloadmaps;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.ByteBufferUtils;
import com.zenrelor.maps5.util.R66Error;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OpGetCatalogs extends EngineOperation {

    private byte[] result;

    private int catalogIndex;
    private final DownloadMapsManager manager;

    /**
     * Operation to ask the engine for the list of catalogs in the map store.
     *
     * @param manager DownloadMapsManager to be used for retrieving and updating data in the download maps activity
     */
    public OpGetCatalogs(DownloadMapsManager manager) {
        this.manager=manager;
        this.result = null;
        // Stays -1 for the whole operation and is the index handed to mapsGetData in body.
        this.catalogIndex = -1;
        completionNotification = false;//do not send operation finished notification
        id = -1L; //does not need an ID
        abortOnFailure = true;
    }

    @Override
    public boolean prerequisiteCondition() {
        return manager.isMapsCatalogOpened();
    }

    @Override
    public boolean body() {
        result = Native.mapsGetData(catalogIndex);
        ExpListModel mapsModel=manager.getMapsModel();
        try {
            // The buffer holds an int count followed by that many strings, read in the device's
            // native byte order.
            ByteBuffer buf = ByteBuffer.wrap(result);
            buf.order(ByteOrder.nativeOrder());

            int catalogsSize = buf.getInt();
            // Only counts from 1 to 512 are accepted; 0, a negative or a larger value leaves empty
            // arrays and reports an init error.
            if (catalogsSize>0 && catalogsSize<=512) {
                mapsModel.groupNames = new String[catalogsSize];
                mapsModel.groupUpdates = new int[catalogsSize];
                // Each group gets a zero-length map array here; OpOpenSubcatalog replaces that row
                // when the catalog is opened.
                mapsModel.countries = new StoreMap[catalogsSize][0];

                for (int i = 0; i < catalogsSize; ++i)
                    mapsModel.groupNames[i] = ByteBufferUtils.readString(buf);

                // applyEffects runs with the success code before finishedOpeningMaps, so
                // setupActivityContents comes first.
                applyEffects(R66Error.KNoError.intValue);
                R66Log.debug(getClass(), "Successfully retrieved catalogs list.");
                manager.finishedOpeningMaps();
            } else {
                mapsModel.groupNames = new String[0];
                mapsModel.countries = new StoreMap[0][0];
                R66Log.error(getClass(), "Invalid catalogs count received "+catalogsSize);
                manager.ecounteredInitError();
                applyEffects(R66Error.KGeneral.intValue);
            }

            return true;
        } catch (final Exception e) {
            R66Log.error(this, "Encountered an error while retrieving catalog list from the engine!!");
            manager.ecounteredInitError();
            mapsModel.groupNames = new String[0];
            mapsModel.countries = new StoreMap[0][0];
            e.printStackTrace();
            applyEffects(R66Error.KGeneral.intValue);
            return false;
        }
    }

    @Override
    public void applyEffects(int code) {
        if (code== R66Error.KNoError.intValue)
            manager.setupActivityContents();
        else
            MapsExpandableActivity.getActivity().showError(true, code, null, -1);
    }
}
