/*
 * Holds one map store entry: its place in the catalog, its packed store version, its shop state
 * and its download progress. createFromBuffer decodes an entry from the engine's buffer and picks
 * its first state. setState and setProgress keep the state object and the progress field in step.
 */
package com.zenrelor.maps5.downloadmaps;

import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.ByteBufferUtils;
import com.zenrelor.maps5.util.icons.states.ShopItemState;

import java.nio.ByteBuffer;

public class StoreMap extends DownloadedMap {
    protected int storeVersion = 0;  // minor version on the high 16 bits, major on the low 16 bits
    protected int index;
    protected int catalog;

    //state of the map store item
    protected ShopItemState state;

    // download state variables
    protected int downloadProgress;
    protected boolean isCompleted;

    protected StoreMap() {}

    public StoreMap(final DownloadedMap map, final int storeVersion) {
        super(map);
        this.storeVersion = storeVersion;
    }

    /**
     * Reads in order: long id, name string, int store version, int local version, int completed
     * flag (1 means completed), long total size, long current size, file name string. If reading
     * fails partway, the fields read so far stay set and the object is still returned.
     */
    public static StoreMap createFromBuffer(ByteBuffer b) {
        StoreMap sm = new StoreMap();
        try {
            sm.id = b.getLong();
            sm.name = ByteBufferUtils.readString(b);
            R66Log.debug(StoreMap.class, sm.name + " id=" + sm.id);
            sm.storeVersion = b.getInt();
            sm.currentVersion = b.getInt();
            sm.isCompleted = (b.getInt() == 1);
            sm.totalSize = b.getLong();
            sm.currentSize = b.getLong();
            sm.filename = ByteBufferUtils.readString(b);
            // The state is set before anything else, so the setProgress call below finds a state
            // object.
            sm.setState(ShopItemState.State.UNAVAILABLE);
            if (sm.isCompleted) {
                R66Log.debug(StoreMap.class, "Got map for " + sm.name + ", version crt (M.m)=" + sm.getLocalMajorVersion() + "." + sm.getLocalMinorVersion() + " - version srv (M.m)=" + sm.getStoreMajorVersion() + "." + sm.getStoreMinorVersion());
                sm.setState(ShopItemState.State.DOWNLOADED);
            } else {
                if (sm.currentVersion == sm.storeVersion && sm.currentSize < sm.totalSize) {
                    R66Log.debug(StoreMap.class, "Parsed (partially) downloaded map " + sm.getName() + ";bytes available/total = " + sm.currentSize + " / " + sm.totalSize);
                    sm.setState(ShopItemState.State.INCOMPLETE);
                    // Progress is the downloaded share minus 10 points, with a floor of 5: 450 of
                    // 1000 bytes gives 45 - 10 = 35, while 50 of 1000 gives -5, which becomes 5.
                    int progress = Math.round(((float)sm.currentSize / (float)sm.totalSize) * 100) - 10;
                    if (progress < 0)
                        progress = 5;
                    sm.setProgress(progress);
                }
            }
        } catch (Exception e) {
            R66Log.error(StoreMap.class, "Failed to parse map from buffer: " + b.toString());
            e.printStackTrace();
        }
        return sm;
    }

    public void setProgress(int p) {
        // Values outside 0..100 are logged and dropped; the state object must already exist,
        // because it is updated as well.
        if (p >= 0 && p <= 100) {
            this.downloadProgress = p;
            state.setProgress(p);
        } else {
            R66Log.warn(getClass(), "Invalid progress value given to setProgress: "+p);
        }
    }

    public int getProgress() {
        return downloadProgress;
    }

    public boolean isUpdateAvailable() {
        // No update is reported while currentSize is 0. Otherwise a higher store major wins, and
        // with equal majors a higher store minor: store 2.1 against local 1.9 is an update, store
        // 2.0 against local 2.1 is not.
        if (currentSize != 0) {
            if (getStoreMajorVersion() > getLocalMajorVersion())
                return true;
            else if (getStoreMajorVersion() == getLocalMajorVersion()) {
                if (getStoreMinorVersion() > getLocalMinorVersion())
                    return true;
            }
        }
        return false;
    }

    public int getStoreVersion() {
        return storeVersion;
    }

    public int getLocalVersion() {
        return currentVersion;
    }

    public final int getStoreMajorVersion() {
        return ((storeVersion >> 0) & 0xFFFF);
    }

    public final int getStoreMinorVersion() {
        // With the packing above, storeVersion 0x00030002 gives major 2 from the low half and
        // minor 3 from the high half.
        return ((storeVersion &~ 0xFFFF) >> 16);
    }

    public final String getStoreVersionString() {
        return getStoreMajorVersion() + "." + getStoreMinorVersion();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCatalog() {
        return catalog;
    }

    public void setCatalog(int catalog) {
        this.catalog = catalog;
    }

    public ShopItemState getState() {
        return state;
    }

    public void setState(ShopItemState.State state) {
        // Going from DOWNLOADING to DOWNLOADED copies the store version into the local version.
        if (this.state != null && this.state.isType(ShopItemState.State.DOWNLOADING)) {
            if (state == ShopItemState.State.DOWNLOADED) {
                //map finished downloading
                this.currentVersion = this.storeVersion;
            }
        }
        if (state == null)
            this.state = null;
        // A new state object is created only when the type changes; setting the same type keeps
        // the existing object.
        if (this.state == null || !this.state.isType(state))
            this.state = ShopItemState.create(state);

        // Any progress above 0 is copied onto the state, so a newly created state object still
        // shows the stored progress.
        int progress = getProgress();
        if (progress > 0) {
            this.state.setProgress(progress);
        }
    }
}
