/*
 * Keeps favourites in the engine's favourites landmark store and mirrors them in a name-sorted
 * list held only through a weak reference. getFavourites deserialises the whole store when that
 * reference is empty; add, remove and update call the engine first and, only on success and only
 * while the cached list is still alive, patch it so it stays consistent without a refetch.
 * getMatchingFavourite ties arbitrary landmarks to favourites by store id or by name and
 * coordinates, and remove, update and isFavourite all go through it. Landmarks cross to and from
 * the engine serialised with one shared options value.
 */
package com.zenrelor.maps5.search2.favourites;

import android.util.Log;

import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.util.ByteBufferUtils;
import com.zenrelor.maps5.util.StreamWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * IFavouritesManager implementation which uses the engine's internal interface
 * to perform various favourites operations.
 *
 */
public class NativeFavouritesManager implements IFavouritesManager {
    
    /** This is printed in the log */
    private static final String TAG = "R66::NativeFavouritesManager";
    
    /** This value is returned by the engine calls to indicate an error */
    private static final int OPERATION_FAILED = -1;
    
    /** Weakly cached list of the fetched favourites */
    private WeakReference<List<R66Landmark>> favouritesRef = new WeakReference<List<R66Landmark>>(null);
    
    /**
     * Created lazily by getInstance, so the first call performs the engine query made in the
     * constructor.
     */
    private static NativeFavouritesManager instance;
    
    /** Serialization options used for the landmarks exchanged with the engine. */
    private static final int SERIALIZATION_OPTIONS = 2;
    
    /** Fetched on init from the engine. This value denotes the landmark store that's being used by the engine
     * for storage.*/
    private final int favouritesLandmarkStoreId;
    
    /**
     * Case-insensitive order by formatted name, used both to sort the fetched list and to find
     * insert positions, which keeps the cache sorted.
     */
    private final Comparator<R66Landmark> favouritesComparator = new FavouritesComparator();
    
    private NativeFavouritesManager() {
        super();
        // Read once; any landmark carrying this store id is treated as a favourite without
        // searching, and cached entries are stamped with it.
        this.favouritesLandmarkStoreId = NativeFav.getFavouritesLadmarkStoreId();
    }
    
    /** Returns the singleton favourites manager. */
    public static final NativeFavouritesManager getInstance() {
        if ( instance == null ) {
            instance = new NativeFavouritesManager();
        }
        
        return instance;
    }

    @Override
    public boolean addFavourite(final R66Landmark landmark) {
        Log.v(TAG, "addFavourite() - Serializing landmark.");
        final byte[] serializedLandmark = landmarkToByteArray(landmark);
        // Serialisation failure ends the operation before any engine call.
        if ( serializedLandmark == null ) {
            return false;
        }
        
        boolean operationPerformed = false;
        Log.v(TAG, "addFavourite() - NativeFav call..");
        // The engine returns the new landmark's id, or OPERATION_FAILED.
        final int landmarkId = NativeFav.addFavourite(serializedLandmark, landmark.iconId);
        if ( landmarkId != OPERATION_FAILED ) {
            operationPerformed = true;
            // If the cached list has been collected nothing is patched; the next getFavourites
            // rebuilds it from the engine, new entry included.
            final List<R66Landmark> favourites = this.favouritesRef.get();
            if ( favourites != null ) {
                final R66Landmark favourite = new R66Landmark(landmark);
                // Giving the cached entry the engine id and store id lets later lookups match it
                // directly by store id.
                favourite.landmarkId = landmarkId;
                favourite.landmarkStoreId = this.favouritesLandmarkStoreId;
                // Walks past entries that sort before the new one; for cached names "Bank",
                // "Cafe", "Zoo", adding "Dock" passes two and inserts at 2, and an equal name goes
                // before its twin.
                int insertPos = 0;
                final Iterator<R66Landmark> favourites_it = favourites.iterator();
                while ( favourites_it.hasNext() ) {
                    if ( this.favouritesComparator.compare(favourite, favourites_it.next()) > 0 ) {
                        ++insertPos;
                    } else {
                        break;
                    }
                }
                favourites.add(insertPos, favourite);
            }
        }
        
        return operationPerformed;
    }

    @Override
    public boolean removeFavourite(final R66Landmark landmark) {
        // Resolves the caller's landmark to a stored favourite first; no match returns false with
        // no engine call.
        final R66Landmark favourite = this.getMatchingFavourite(landmark);
        if ( favourite == null ) {
            return false;
        }
        
        boolean operationPerformed = false;
        final int landmarkId = favourite.landmarkId;
        Log.v(TAG, "removeFavourite() - NativeFav call..");
        final int retCode = NativeFav.removeFavourite(landmarkId);
        if ( retCode != OPERATION_FAILED ) {
            operationPerformed = true;
            final List<R66Landmark> favourites = this.favouritesRef.get();
            if ( favourites != null ) {
                final Iterator<R66Landmark> favourites_it = favourites.iterator();
                while ( favourites_it.hasNext() ) {
                    final R66Landmark fav = favourites_it.next();
                    // Cached entries are matched by engine id, not by object identity.
                    if ( fav.landmarkId == landmarkId ) {
                        // invalidate the landmark id - it won't be valid anymore
                        fav.landmarkId = -1;
                        fav.landmarkStoreId = -1;
                        // Removal through the iterator keeps the ongoing iteration valid.
                        favourites_it.remove();
                        break;
                    }
                }
            }
        }
        
        return operationPerformed;
    }

    @Override
    public boolean updateFavourite(final R66Landmark landmark) {
        final R66Landmark favourite = this.getMatchingFavourite(landmark);
        if ( favourite == null ) {
            return false;
        }
        
        boolean operationPerformed = false;
        Log.v(TAG, "updateFavourite() - Serializing landmark.");
        final byte[] serializedLandmark = landmarkToByteArray(landmark);
        if ( serializedLandmark == null ) {
            return false;
        }
        // The id comes from the matched favourite, since the passed landmark may be a copy not
        // tied to the store.
        final int landmarkId = favourite.landmarkId;
        Log.v(TAG, "updateFavourite() - NativeFav call..");
        final int retCode = NativeFav.updateFavourite(landmarkId, serializedLandmark);
        if ( retCode != OPERATION_FAILED ) {
            operationPerformed = true;
            final List<R66Landmark> favourites = this.favouritesRef.get();
            if ( favourites != null ) {
                final Iterator<R66Landmark> favourites_it = favourites.iterator();
                while ( favourites_it.hasNext() ) {
                    final R66Landmark fav = favourites_it.next();
                    // When the caller edited the cached object itself its fields are already
                    // current, so no copy is made.
                    if ( landmarkId == fav.landmarkId && landmark != fav ) {
                        // copy the modified values into the cached favourite
                        // and set its landmark store id
                        fav.copyFrom(landmark, false, true, false);
                        // Re-stamped after the copy so the entry still short-circuits by store id
                        // in getMatchingFavourite.
                        fav.landmarkStoreId = this.favouritesLandmarkStoreId;
                        break;
                    }
                }
            }
        }
        
        return operationPerformed;
    }

    @Override
    public List<R66Landmark> getFavourites() {
        List<R66Landmark> favourites = this.favouritesRef.get();
        if ( favourites == null ) {
            final byte[] sFavourites = NativeFav.getFavourites();
            if ( sFavourites == null ) {
                // A null store dump yields an empty list that is not cached, so the next call asks
                // the engine again.
                return Collections.<R66Landmark>emptyList();
            }
            try {
                favourites = ByteBufferUtils
                .readListFromBuffer(sFavourites, new R66Landmark(),
                        SERIALIZATION_OPTIONS);
                Collections.sort(favourites, this.favouritesComparator);
                // Held weakly, so the list can be collected once no caller keeps the returned
                // view.
                this.favouritesRef = new WeakReference<List<R66Landmark>>(favourites);
            } catch (IOException e) {
                Log.e(TAG, "Error while deserializing favourites!");
                return Collections.<R66Landmark>emptyList();
            }
        }
        // Callers get a read-only view; later patches made here still show through it while the
        // list lives.
        return Collections.<R66Landmark>unmodifiableList(favourites);
    }

    @Override
    public final boolean isFavourite(final R66Landmark landmark) {
        // Null is never a favourite.
        return landmark != null && this.getMatchingFavourite(landmark) != null;
    }
    
    /** Tries to find a match for the passed landmark among the favourites' list */
    public final R66Landmark getMatchingFavourite(R66Landmark landmark) {
        if ( landmark != null ) {
            // Shortcut: landmarks already from the favourites store are returned without a list
            // search.
            if ( landmark.landmarkStoreId == this.favouritesLandmarkStoreId ) {
                // the landmark belongs to the favourites' landmark store
                return landmark;
            }
            
            // look for it in the list
            // two landmarks are the same if they have the same name, latitude, longitude and altitude
            final String landmarkName = landmark.getFormattedName().toLowerCase();
            // Coordinates must agree within 0.000001 each; for example 47.5 and 47.5000004 match,
            // 47.5 and 47.50001 do not.
            final double landmarkLatitude = landmark.latitude;
            final double landmarkLongitude = landmark.longitude;
            final double landmarkAltitude = landmark.altitude;
            
            final List<R66Landmark> favourites = this.getFavourites();
            final Iterator<R66Landmark> fav_it = favourites.iterator();
            while ( fav_it.hasNext() ) {
                final R66Landmark fav = fav_it.next();
                // The name must match apart from case; the first match in name order is returned.
                if ( (landmarkName.compareToIgnoreCase(fav.getFormattedName()) == 0) &&
                     (Math.abs(landmarkLatitude - fav.latitude) <= 0.000001) &&
                     (Math.abs(landmarkLongitude - fav.longitude) <= 0.000001) &&
                     (Math.abs(landmarkAltitude - fav.altitude) <= 0.000001)) {
                    // found
                    landmark = fav;
                    return landmark;
                }
            }
            // not found
            landmark = null;
        }
        // Null input and an unmatched landmark both give null.
        return landmark;
    }
    
    /**
     * Serialises one landmark for the engine; returns null on an IOException, which callers treat
     * as failure.
     */
    private static final byte[] landmarkToByteArray(final R66Landmark landmark) {
        ByteArrayOutputStream pstream = null;
        byte[] rv = null;
        try {
            pstream = new ByteArrayOutputStream();
            // Native byte order is used for the bytes handed to the engine.
            final StreamWriter pwriter = StreamWriter.getWriter(pstream, ByteOrder.nativeOrder());
            landmark.writeToBuffer(pwriter, SERIALIZATION_OPTIONS);
            rv = pstream.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "Error while serializing landmark!", e);
            rv = null;
        } finally {
            if (pstream != null) {
                try {
                    // The bytes are already taken, so a close failure does not affect the result.
                    pstream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return rv;
    }

    @Override
    public boolean removeFavourite(int index) {
        return false;
    }
    
    @Override
    public void setFilter(String filter) {
        // not implemented
    }
    
    /**
     * Shared by sorting and insert-position search so both agree on order.
     */
    private static final class FavouritesComparator implements Comparator<R66Landmark> {

        @Override
        public int compare(R66Landmark o1, R66Landmark o2) {
            final String fName1 = o1.getFormattedName();
            final String fName2 = o2.getFormattedName();
            return fName1.compareToIgnoreCase(fName2);
        }
        
    }
    
}
