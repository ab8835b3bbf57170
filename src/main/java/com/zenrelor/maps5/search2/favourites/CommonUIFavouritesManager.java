package com.zenrelor.maps5.search2.favourites;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.util.CommonUIConstants;
import com.zenrelor.maps5.util.R66Error;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of IFavouritesManager which uses the CommonUI engine api
 * methods to add, remove and fetch favourites data.
 */
public class CommonUIFavouritesManager implements IFavouritesManager {

	/**
	 * Created eagerly, so every caller of getInstance() shares the cached list and the
	 * invalidation flag below.
	 */
	private static CommonUIFavouritesManager instance = new CommonUIFavouritesManager();
	
	/**
	 * Internal cache of the favourite list. It is fetched from the engine again
	 * whenever the dataInvalidated field is set.
	 */
	private List<R66Landmark> favList;
	
	/**
	 * Is set to true after any favourite addition/update/removal operation. When this
	 * field is true, the favList (internal cache) is invalidated and has to be fetched
	 * from the engine again when {@link #getFavourites()} is called.
	 */
	private boolean dataInvalidated;
	
	/**
	 * Not publicly visible
	 */
	private CommonUIFavouritesManager() {
		super();
	}
	
	/**
	 * Returns the static IFavouritesManager instance.
	 */
	public static CommonUIFavouritesManager getInstance() {
		return instance;
	}

	/* (non-Javadoc)
	 * @see com.zenrelor.maps5.search2.favourites.IFavouritesManager#addFavourite(com.zenrelor.maps5.map.data.R66Landmark)
	 */
	@Override
	public boolean addFavourite(final R66Landmark landmark) {
		// Only a KNoError result marks the cache stale; on any other result the cached list is
		// kept and false is returned.
		int result = Native.addLandmark(landmark, false);
		boolean rv = true;
		if (result == R66Error.KNoError.intValue) {
			/* Invalidate the data so we can load the favourite list again */
			this.dataInvalidated = true;
		} else {
			rv = false;
		}
		return rv;
	}

	/* (non-Javadoc)
	 * @see com.zenrelor.maps5.search2.favourites.IFavouritesManager#removeFavourite(com.zenrelor.maps5.map.data.R66Landmark)
	 */
	@Override
	public boolean removeFavourite(R66Landmark landmark) {
		int result = Native.removelandmark(landmark, false);
		boolean rv = true;
		if (result == R66Error.KNoError.intValue) {
			/* Invalidate the data so we can load the favourite list again */
			this.dataInvalidated = true;
		} else {
			rv = false;
		}
		return rv;
	}

	@Override
	public boolean removeFavourite(int index) {
		// The index is a position in the engine's landmark list. getFavourites skips null or
		// unreadable entries, so positions in the cached list can differ from the engine's.
		int result = Native.removelandmark(index, false);
		boolean rv = true;
		if (result == R66Error.KNoError.intValue) {
			/* Invalidate the data so we can load the favourite list again */
			this.dataInvalidated = true;
		} else {
			rv = false;
		}
		return rv;
	}
	
	/* (non-Javadoc)
	 * @see com.zenrelor.maps5.search2.favourites.IFavouritesManager#updateFavourite(com.zenrelor.maps5.map.data.R66Landmark)
	 */
	@Override
	public boolean updateFavourite(R66Landmark landmark) {
		int result = Native.updateLandmark(landmark);
		boolean rv = true;
		if (result == R66Error.KNoError.intValue) {
			/* Invalidate the data so we can load the favourite list again */
			this.dataInvalidated = true;
		} else {
			rv = false;
		}
		return rv;
	}
	
	/* (non-Javadoc)
	 * @see com.zenrelor.maps5.search2.favourites.IFavouritesManager#getFavourites()
	 */
	@Override
	public List<R66Landmark> getFavourites() {
		/* Load the favourites data from the engine again if it has been invalidated */
		if (this.favList == null || this.dataInvalidated) {
			// The flag is cleared before reloading; a later add, update, removal or filter change
			// sets it again and forces another reload.
			this.dataInvalidated = false;
			
			/* Sort the engine's landmark store by name before reading it */
			Native.sortLandmarkStore(CommonUIConstants.TSortCriteria.EByName, true, false);
			
			/* Go through landmarks in the order returned by the engine */
			int numberOfLandmarks = Native.getLandmarksCount(false);
			
			// Sized from the engine's count, but the list can end up shorter because unreadable
			// entries are skipped.
			this.favList = new ArrayList<R66Landmark>(numberOfLandmarks);
			
			for (int i = 0; i < numberOfLandmarks; i++) {
				byte data[] = Native.getLandmark(i, false);
				if (data == null) {
					continue;
				}
				
				R66Landmark landmark = new R66Landmark();
				
				try {
					landmark.readFromBuffer(data, 0);
				} catch (IOException e) {
					// One unreadable landmark is logged and left out rather than aborting the
					// whole reload.
					R66Log.error(this, "", e);
					continue;
				}
				this.favList.add(landmark);
			}
		}
		// The same list instance is returned until the next reload, so callers hold a live
		// reference to the cache.
		return this.favList;
	}

	@Override
	public boolean isFavourite(R66Landmark landmark) {
		// Asks the engine directly, so the answer does not depend on whether the cache is stale.
		return Native.existsLandmark(landmark, false, false);
	}

	@Override
	public void setFilter(String filter) {
		Native.filterLandmarkList(filter, false);
		// A new filter changes which landmarks the engine reports, so the cached list must be
		// rebuilt on the next getFavourites call.
		dataInvalidated = true;
	}

}
