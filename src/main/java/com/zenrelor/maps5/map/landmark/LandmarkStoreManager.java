package com.zenrelor.maps5.map.landmark;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66LandmarkCategory;
import com.zenrelor.maps5.util.ByteBufferUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Java side of the engine's landmark stores (favourites/default, map POIs, safety cameras,
 * Wikipedia, weather). The category list of each store is read from the engine once, sorted by
 * name, and kept until clearLandmarkCategoriesCache; visibility changes go straight to the engine.
 */
public class LandmarkStoreManager {

	/**
	 * The engine's landmark stores; value is the store id the engine uses (also the
	 * landmarkStoreIdSwapped of a landmark of that store).
	 */
	public enum TLandmarkStoreType {
		DEFAULT(0),
		MAP_POI(1),
		SAFETY(2),
		WIKI(3),
		WEATHER(4);

		public final int value;

		private TLandmarkStoreType(int value) {
			this.value = value;
		}
	}

	private static LandmarkStoreManager instance;

	private final Map<TLandmarkStoreType, List<R66LandmarkCategory>> categoriesCache = new EnumMap<TLandmarkStoreType, List<R66LandmarkCategory>>(TLandmarkStoreType.class);

	private LandmarkStoreManager() {
	}

	public static synchronized LandmarkStoreManager getInstance() {
		if (instance == null) {
			instance = new LandmarkStoreManager();
		}
		return instance;
	}

	/**
	 * The categories of a store, sorted by name. Not editable: the cached list itself, read-only.
	 * Editable: a copy the caller may change. A buffer that cannot be read gives an empty list,
	 * which is not cached.
	 */
	public synchronized List<R66LandmarkCategory> getLandmarkStoreCategories(TLandmarkStoreType storeType, boolean editable) {
		List<R66LandmarkCategory> categories = categoriesCache.get(storeType);
		if (categories == null) {
			try {
				categories = ByteBufferUtils.readListFromBuffer(Native.getLandmarkStoreCategories(storeType.value), new R66LandmarkCategory(), 0);
				Collections.sort(categories);
				categories = Collections.unmodifiableList(categories);
				categoriesCache.put(storeType, categories);
			} catch (IOException e) {
				R66Log.error(this, "Could not read the categories of landmark store " + storeType, e);
				categories = Collections.emptyList();
			}
		}
		return editable ? new ArrayList<R66LandmarkCategory>(categories) : categories;
	}

	/**
	 * The map POI sub-categories of one global category, read from the engine on every call.
	 */
	public List<R66LandmarkCategory> getMapPOICategories(int globalCategoryId) throws IOException {
		List<R66LandmarkCategory> categories = ByteBufferUtils.readListFromBuffer(Native.getMapPOICategories(globalCategoryId), new R66LandmarkCategory(), 0);
		Collections.sort(categories);
		return categories;
	}

	/**
	 * The ids of the store's categories, in the order of getLandmarkStoreCategories.
	 */
	public int[] getLandmarkCategoryIdsSet(TLandmarkStoreType storeType) {
		List<R66LandmarkCategory> categories = getLandmarkStoreCategories(storeType, false);
		int[] ids = new int[categories.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = categories.get(i).id;
		}
		return ids;
	}

	/**
	 * The next getLandmarkStoreCategories for this store reads the engine again (the names follow
	 * the engine's language).
	 */
	public synchronized void clearLandmarkCategoriesCache(TLandmarkStoreType storeType) {
		categoriesCache.remove(storeType);
	}

	public void setLandmarkStoreVisibility(TLandmarkStoreType storeType, boolean visible) {
		Native.setLandmarkStoreVisibility(storeType.value, visible);
	}

	public void setGlobalLandmarkCategoryVisibility(int categoryId, boolean visible) {
		Native.setGlobalLandmarkCategoryVisibility(categoryId, visible);
	}

	/**
	 * Shows or hides the first count categories of categoryIds in the store.
	 */
	public void setLandmarkCategoriesSetVisibility(TLandmarkStoreType storeType, int count, int[] categoryIds, boolean visible) {
		Native.setLandmarkCategoriesSetVisibility(storeType.value, count, categoryIds, visible);
	}
}
