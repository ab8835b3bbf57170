package com.zenrelor.maps5.search2.favourites;

import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;

/**
 * Native API wrapper for the engine's favourites-related methods.
 *
 */
public class NativeFav {
    
    /**
     * Fetch the internal id of the Favourites' landmark store
     */
    public static int getFavouritesLadmarkStoreId() {
        // Each engine call is wrapped in an EngineCall whose callEngine() result is returned by
        // execute(). Here the Integer is unboxed to int.
        EngineCall<Integer> ec = new EngineCall<Integer>() {
            
            @Override
            protected Integer callEngine() {
                return Native.JNIGetFavouritesLadmarkStoreId();
            }
        };
        return ec.execute().intValue();
    }
    
    /**
     * Adds the passed serialized landmark to the engine as a new favourite, together
     * with the passed iconId
     */
    public static int addFavourite(final byte[] serializedLandmark, final int iconId) {
        // Returns the new landmark id, or -1 on failure, as NativeFavouritesManager checks.
        EngineCall<Integer> ec = new EngineCall<Integer>() {
            
            @Override
            protected Integer callEngine() {
                return Native.JNIAddFavourite(serializedLandmark, iconId);
            }
        };
        return ec.execute().intValue();
    }
    
    /**
     * Removes an (existing) favourite by its id.
     */
    public static int removeFavourite(final int landmarkId) {
        // The id is the engine's landmarkId; -1 signals failure.
        EngineCall<Integer> ec = new EngineCall<Integer>() {
            
            @Override
            protected Integer callEngine() {
                return Native.JNIRemoveFavourite(landmarkId);
            }
        };
        return ec.execute().intValue();
    }
    
    /**
     * Finds the favourite by its id and updates the favourite's values with those passed in the 
     * serialized landmark parameter
     */
    public static int updateFavourite(final int landmarkId, final byte[] serializedLandmark) {
        // The id selects the favourite to overwrite; -1 signals failure.
        EngineCall<Integer> ec = new EngineCall<Integer>() {
            
            @Override
            protected Integer callEngine() {
                return Native.JNIUpdateFavourite(landmarkId, serializedLandmark);
            }
        };
        return ec.execute().intValue();
    }
    
    /**
     * Fetch a serialized representation of the engine's favourites.
     */
    public static byte[] getFavourites() {
        // Returns a serialized list for ByteBufferUtils.readListFromBuffer, or null, which callers
        // treat as an empty list.
        EngineCall<byte[]> ec = new EngineCall<byte[]>() {
            
            @Override
            protected byte[] callEngine() {
                return Native.JNIGetFavourites();
            }
        };
        return ec.execute();
    }
}
