/*
 * Asks the engine to pause one map's download and, if the engine accepts, marks the map PAUSED and
 * refreshes the list. applyEffects is empty, so all the work happens in body.
 */
package com.zenrelor.maps5.downloadmaps;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.icons.states.ShopItemState;

public final class OpPauseDownload extends MapOperation {

    public OpPauseDownload(DownloadMapsManager manager, StoreMap map) {
        super(manager);
        this.map = map;
    }

    @Override
    public boolean body() {
        boolean result=true;
        if (Native.mapsPauseDownload(map.getCatalog(), map.getIndex())) {
            R66Application.getInstance().getR66WakeLock().setBacklightOn(true);
            R66Log.info(getClass(), "Paused download for " + map.getName());
            //update download state
            map.setState(ShopItemState.State.PAUSED);
            manager.refreshList();
        } else {
            // When the engine refuses, the map keeps its state and body returns false.
            manager.refreshList();
            result = false;
        }
        return result;
    }

    @Override
    public void applyEffects(int returnCode) {
    }
}
