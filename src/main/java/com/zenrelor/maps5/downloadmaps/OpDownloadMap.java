/*
 * Starts an engine download for one store map and later turns the engine's result code into the
 * map's shop state. body asks the engine to start the download by catalog and index and keeps the
 * backlight on. applyEffects receives the return code, sets the map to finished, paused or
 * unavailable, refreshes the list and releases the backlight when the application allows it.
 */
package com.zenrelor.maps5.downloadmaps;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.util.icons.states.ShopItemState;

public class OpDownloadMap extends MapOperation {

    public OpDownloadMap(DownloadMapsManager manager, final StoreMap map) {
        super(manager);
        this.map = map;
        id = map.getId();
        completionNotification = true;
    }

    @Override
    public boolean body() {
        boolean result=true;
        if (Native.mapsStartDownload(map.getCatalog(), map.getIndex())) {
            R66Application.getInstance().getR66WakeLock().setBacklightOn(true);
            R66Log.info(getClass(), "Started download for " + map.getName());
            ShopItemState state = map.getState();
            // A map that is INCOMPLETE or PAUSED keeps its state and progress, so a resumed
            // download carries on from its old percentage; any other state restarts at 0% as
            // DOWNLOADING.
            if (!state.isType(ShopItemState.State.INCOMPLETE) && !state.isType(ShopItemState.State.PAUSED)) {
                map.setProgress(0);
                map.setState(ShopItemState.State.DOWNLOADING);
            }
            manager.refreshList();
        } else {
            // The list is refreshed on refusal too, so the row redraws with its unchanged state
            // before false is returned.
            manager.refreshList();
            result = false;
        }
        return result;
    }

    @Override
    public void applyEffects(int returnCode) {
        R66Error error = R66Error.fromInt(returnCode);
        switch (error) {
            case KNoError:
                R66Log.info(getClass(), "Finished download for " + map.getName());
                manager.finishedDownload(map);
                break;
            case KNoConnection:
                //update download state
                if (map.getState().getType() == ShopItemState.State.DOWNLOADING) {
                    if (map.getProgress() != 0) {
                        map.setState(ShopItemState.State.PAUSED);
                    } else {
                        map.setState(ShopItemState.State.UNAVAILABLE);
                    }
                }
                break;
            case KRecvFailed:
            case KNetworkFailed:
            case KConnection:
            case KNetworkCouldntResume:
            case KConnectionRequired:
            case KNetworkTimeout:
            case KNetworkCouldntResolveHost:
            case KNetworkCouldntResolveProxy:
            case KSuspended:
                //update download state
                map.setState(ShopItemState.State.PAUSED);
                break;
            // Any code not listed above, including unknown ones, marks the map unavailable.
            default:
                //update download state
                map.setState(ShopItemState.State.UNAVAILABLE);
                break;
        }
        manager.refreshList();
        if (R66Application.getInstance().canSwitchOffBacklight())
            R66Application.getInstance().getR66WakeLock().setBacklightOn(false);
    }
}
