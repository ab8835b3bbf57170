/*
 * Wraps a native engine's AR car catalog, car download, deletion, active-model and preview-image
 * calls behind one shared Java object, and turns the engine's asynchronous notifications back into
 * listener callbacks. Callers start work with openCarsCatalog, downloadCar or downloadPreview.
 * Results come back through the object returned by getNotificationInterface, whose methods forward
 * to the private notifyOn* methods. Those methods update the cached shop and available lists, item
 * states and the listener maps kept under the SYNC lock, then call listeners. Download, pause and
 * cancel look items up in shopArCars, which only a successful catalog open fills, and pass the
 * item's position there to the engine as its index.
 */
package com.zenrelor.maps5.licenses.extras.augmented;

import android.content.Context;
import android.content.Intent;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.util.icons.states.ShopItemState;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Single shared instance; all state is held in instance fields and reached through getInstance.
 */
public final class ARCarsManager {

	/**
	 * Created on the first getInstance call; PreviewDownloader also reaches the manager through
	 * getInstance.
	 */
	private static ARCarsManager INSTANCE = null;

	/**
	 * Guards the catalog listener, the download listener map and writes to shopArCars. Engine
	 * start and cancel calls run inside it, so a listener is registered or cleared in the same
	 * step as the engine call that needs it.
	 */
	private final Object SYNC = new Object();

	private IARCarsNotificationInterface notificationInterface = null;

	/**
	 * Cache of installed cars; null until getAvailableCars first runs, shrunk by deleteCar and
	 * grown by a completed download.
	 */
	private List<ARCarExtrasItem> availableArCars = null;
	/**
	 * Catalog result; reset to null each time a catalog result arrives, so it stays null after a
	 * failed open.
	 */
	private List<ARCarExtrasItem> shopArCars = null;

	/**
	 * Non-null only while a catalog open is pending, so it also serves as the in-progress flag
	 * checked by open and cancel.
	 */
	private IARCarsCatalogListener arCarsCatalogListener = null;
	/**
	 * Car id to listener, one entry per tracked download. The value may be null, so containsKey,
	 * not get, decides whether a download is tracked. Set to null when the last download
	 * completes.
	 */
	private HashMap<Long, IARCarsDownloadListener> arCarsDownloadListeners = null;

	/**
	 * Created by the first preview request and dropped once its last preview completes.
	 */
	private PreviewDownloader previewDownloader = null;

	private ARCarsManager() {}

	public static final ARCarsManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ARCarsManager();
		}
		return INSTANCE;
	}

	/**
	 * With reload false the cached list is returned if present. The result is a read-only view,
	 * but the backing list still changes when deleteCar or a completed download edits it.
	 */
	public final List<ARCarExtrasItem> getAvailableCars(boolean reload) throws UnsupportedEncodingException {
		if ((availableArCars == null) || reload) {
			ArrayList<ARCarExtrasItem> availableCars = new ArrayList<ARCarExtrasItem>();

			ByteBuffer buff = ByteBuffer.wrap(Native.arCarsGetAvailable());
			// ByteBuffer defaults to big-endian, so the order is switched to the platform's own
			// before decoding the engine's bytes.
			buff.order(ByteOrder.nativeOrder());
			ARCarExtrasItem.listFromBuffer(buff, availableCars);

			// Assigned only after decoding finishes, so if listFromBuffer throws, the previous
			// cache is kept.
			availableArCars = availableCars;
		}

		return Collections.unmodifiableList(availableArCars);
	}

	public final List<ARCarExtrasItem> getShopCars() {
		// Null before any successful catalog open; otherwise a read-only view of the current
		// catalog.
		return (shopArCars != null) ? Collections.unmodifiableList(shopArCars) : null;
	}

	/**
	 * Returns an engine error code, or KInUse if another open is still pending. The listener is
	 * stored before the engine call so the result notification, which reads it under SYNC, finds
	 * it; it is cleared again if the engine refuses the request.
	 */
	public synchronized final int openCarsCatalog(IARCarsCatalogListener listener) throws IllegalArgumentException {
		if (listener == null) {
			throw new IllegalArgumentException("ARCarsManager::openCarsCatalog() - No listener provided for catalog open operation!");
		}

		int intValue;
		synchronized(SYNC) {
			if (arCarsCatalogListener != null) {
				intValue = R66Error.KInUse.intValue;
			}
			else {
				arCarsCatalogListener = listener;
				intValue = Native.arCarsOpenCatalog();
				if (intValue != R66Error.KNoError.intValue) {
					arCarsCatalogListener = null;
				}
			}
		}

		return intValue;
	}

	/**
	 * On engine success the pending listener is cleared and told of the cancel; on failure it
	 * stays stored and the open remains pending. Throws if no open is pending.
	 */
	public synchronized final int cancelOpenCarsCatalog() throws IllegalStateException {
		int opResult;
		IARCarsCatalogListener openCatalogListener = null;
		boolean cancelled = false;

		synchronized(SYNC) {
			if (arCarsCatalogListener == null) {
				throw new IllegalStateException("ARCarsManager::cancelOpenCarsCatalog() - No AR cars catalog open operation in progress!");
			}

			opResult = Native.arCarsCancelOpenCatalog();
			if (opResult == R66Error.KNoError.intValue) {
				openCatalogListener = arCarsCatalogListener;
				arCarsCatalogListener = null;
				cancelled = true;
			}
		}

		if (cancelled) {
			// Called after SYNC is released, from a local copy, because the field has already been
			// cleared.
			openCatalogListener.onARCarsCatalogOpenCancelled();
		}

		return opResult;
	}

	/**
	 * The index is checked against shopArCars before delegating to the item-based overload.
	 */
	public final int downloadCar(int shopCarItemIndex, IARCarsDownloadListener listener) {
		if ((shopCarItemIndex < 0) || (shopCarItemIndex >= shopArCars.size())) {
			throw new IllegalArgumentException("ARCarsManager::downloadCar() - Invalid shop car item index requested for download!");
		}

		return downloadCar(shopArCars.get(shopCarItemIndex), listener);
	}

	/**
	 * The item must be found in shopArCars by indexOf, and that position is the index the engine
	 * gets. Example: an item with id 42 at position 3 stores 42 to listener, then calls the engine
	 * with 3. Returns KInUse if id 42 is already tracked.
	 */
	public final int downloadCar(ARCarExtrasItem shopCarItem, IARCarsDownloadListener listener) throws IllegalArgumentException {
		if (shopCarItem == null) {
			throw new IllegalArgumentException("ARCarsManager::downloadCar() - No car specified to be downloaded (NULL)!");
		}

		int shopCarItemIndex = shopArCars.indexOf(shopCarItem);
		if (shopCarItemIndex == -1) {
			throw new IllegalArgumentException("ARCarsManager::downloadCar() - Invalid shop car item requested for download!");
		}

		int arCarsDownload;
		synchronized(SYNC) {
			// A newly created map is empty, so the duplicate check is needed only when the map
			// already exists.
			if (arCarsDownloadListeners == null) {
				arCarsDownloadListeners = new HashMap<Long, ARCarsManager.IARCarsDownloadListener>();
			}
			else if (arCarsDownloadListeners.containsKey(shopCarItem.getId())) {
				return R66Error.KInUse.intValue;
			}

			// Registered before the engine call so progress and completion notifications find the
			// listener; removed again if the engine refuses.
			arCarsDownloadListeners.put(shopCarItem.getId(), listener);
			arCarsDownload = Native.arCarsDownload(shopCarItemIndex);
			if (arCarsDownload != R66Error.KNoError.intValue) {
				arCarsDownloadListeners.remove(shopCarItem.getId());
			}
		}

		// State change and start callback happen outside SYNC, only after the engine accepted the
		// request.
		if (arCarsDownload == R66Error.KNoError.intValue) {
			shopCarItem.setState(ShopItemState.State.DOWNLOADING);
			if (listener != null) {
				// notify overall download start
				listener.onARCarDownloadStart(shopCarItem.getId());
			}
		}

		return arCarsDownload;
	}

	public final boolean pauseCarDownload(int shopCarItemIndex, IARCarsDownloadListener listener) {
		if ((shopCarItemIndex < 0) || (shopCarItemIndex >= shopArCars.size())) {
			throw new IllegalArgumentException("ARCarsManager::pauseCarDownload() - Requested download pause for invalid shop car item index!");
		}

		return pauseCarDownload(shopArCars.get(shopCarItemIndex), listener);
	}

	/**
	 * Works only for a tracked download whose stored listener is this same instance, compared by
	 * reference. A mismatch logs a warning and returns false. On success the item becomes PAUSED
	 * and the paused callback runs while SYNC is still held. The map entry stays, so downloadCar
	 * still reports KInUse for this item.
	 */
	public final boolean pauseCarDownload(ARCarExtrasItem shopCarItem, IARCarsDownloadListener listener) {
		if (shopCarItem == null) {
			throw new IllegalArgumentException("ARCarsManager::pauseCarDownload() - No car specified to pause download for (NULL)!");
		}

		int shopCarItemIndex = shopArCars.indexOf(shopCarItem);
		if (shopCarItemIndex == -1) {
			throw new IllegalArgumentException("ARCarsManager::pauseCarDownload() - Requested download pause for invalid shop car item!");
		}

		boolean res = false;
		synchronized(SYNC) {
			if ((arCarsDownloadListeners != null) && arCarsDownloadListeners.containsKey(shopCarItem.getId())) {
				IARCarsDownloadListener listenerForItem = arCarsDownloadListeners.get(shopCarItem.getId());
				if (listenerForItem != listener) {
					R66Log.warn(ARCarsManager.class, "WARNING! Pause car download request received with wrong listener!");
				}
				else {
					res = Native.arCarsPauseDownload(shopCarItemIndex);
					if (res) {
						shopCarItem.setState(ShopItemState.State.PAUSED);

						if (listenerForItem != null) {
							listenerForItem.onARCarDownloadPaused(shopCarItem.getId());
						}
					}
				}
			}
		}

		return res;
	}

	public final int cancelCarDownload(int shopCarItemIndex, IARCarsDownloadListener listener) {
		if ((shopCarItemIndex < 0) || (shopCarItemIndex >= shopArCars.size())) {
			throw new IllegalArgumentException("ARCarsManager::cancelCarDownload() - Requested download cancel for invalid shop car item index!");
		}
		return cancelCarDownload(shopArCars.get(shopCarItemIndex), listener);
	}

	/**
	 * Returns KNotFound if the item's download is not tracked, KGeneral if the listener is not the
	 * stored instance, or else the engine's result. On success progress goes back to 0 and the
	 * state to UNAVAILABLE. This method does not remove the map entry.
	 */
	public final int cancelCarDownload(ARCarExtrasItem shopCarItem, IARCarsDownloadListener listener) {
		if (shopCarItem == null) {
			throw new IllegalArgumentException("ARCarsManager::cancelCarDownload() - No car specified to pause download for (NULL)!");
		}

		int shopCarItemIndex = shopArCars.indexOf(shopCarItem);
		if (shopCarItemIndex == -1) {
			throw new IllegalArgumentException("ARCarsManager::cancelCarDownload() - Requested download cancel for invalid shop car item!");
		}

		int res;
		synchronized(SYNC) {
			if ((arCarsDownloadListeners == null) || !arCarsDownloadListeners.containsKey(shopCarItem.getId())) {
				res = R66Error.KNotFound.intValue;
				return res;
			}
			else {
				IARCarsDownloadListener listenerForItem = arCarsDownloadListeners.get(shopCarItem.getId());
				if (listenerForItem != listener) {
					R66Log.warn(ARCarsManager.class, "Warning! Cancel car download request received from invalid listener!");
					res = R66Error.KGeneral.intValue;
					return res;
				}

				res = Native.arCarsCancelDownload(shopCarItemIndex);
			}
		}

		if (res == R66Error.KNoError.intValue) {
			shopCarItem.setDownloadProgress(0);
			shopCarItem.setState(ShopItemState.State.UNAVAILABLE);
		}

		return res;
	}

	/**
	 * These three query the engine directly by shop index and read no Java-side state.
	 */
	public final int getDownloadProgres(int shopCarItemIndex) {
		return Native.arCarsGetDownloadProgress(shopCarItemIndex);
	}

	public final boolean isDownloading(int shopCarItemIndex) {
		return Native.arCarsIsDownloading(shopCarItemIndex);
	}

	public final boolean isDowloadingPaused(int shopCarItemIndex) {
		return Native.arCarsIsDownloadingPaused(shopCarItemIndex);
	}

	/**
	 * The index is a position in the availableArCars cache, not in the shop list.
	 */
	public final int deleteCar(int availableCarIndex) {
		return deleteCar(availableArCars.get(availableCarIndex));
	}

	/**
	 * A null item yields KInvalidInput without calling the engine.
	 */
	public final int deleteCar(ARCarExtrasItem availableCarItem) {
		if (availableCarItem != null) {
			return deleteCar(availableCarItem.getId());
		}

		return R66Error.KInvalidInput.intValue;
	}

	/**
	 * Deletes in the engine by id. On success the available copy is removed from the cache and
	 * both the available and the shop copy are marked UNAVAILABLE, since the two lists may hold
	 * separate objects with the same id.
	 */
	public final int deleteCar(long arCarExtraItemId) {
		int result = Native.arCarsDeleteById(arCarExtraItemId);

		if (result == R66Error.KNoError.intValue) {
			// update the item state in both lists
			ARCarExtrasItem arCarExtraItem = findAvailableCarItemById(arCarExtraItemId);
			if (arCarExtraItem != null) {
				arCarExtraItem.setState(ShopItemState.State.UNAVAILABLE);
				availableArCars.remove(arCarExtraItem);
			}

			arCarExtraItem = findShopCarItemById(arCarExtraItemId);
			if (arCarExtraItem != null) {
				arCarExtraItem.setState(ShopItemState.State.UNAVAILABLE);
			}
		}

		return result;
	}

	public final long getActiveCarModelId() {
		return Native.arCarsGetActiveCarModelId();
	}

	public final String getActiveCarModelFileName() {
		return Native.arCarsGetActiveCarModelFileName();
	}

	/**
	 * Resolves the engine's active file name against the cache, or by engine lookup if the cache
	 * is not loaded. Returns null when nothing matches.
	 */
	public final ARCarExtrasItem getActiveCarModel() throws UnsupportedEncodingException {
		String activeCarModelFileName = getActiveCarModelFileName();
		return getAvailableCarModelByFileName(activeCarModelFileName, false);
	}

	public final boolean setActiveCarModelByFileName(String carModelFileName) {
		return Native.arCarsSetActiveCarModelByFileName(carModelFileName);
	}

	public final ARCarExtrasItem getAvailableCarModelByFileName(String carModelFileName) throws UnsupportedEncodingException {
		return getAvailableCarModelByFileName(carModelFileName, false);
	}

	/**
	 * When the cache is not loaded or the flag is set, the engine is asked and a new item is built
	 * that is not added to any list. Otherwise the cache is searched by file name. A null name
	 * returns null at once.
	 */
	public final ARCarExtrasItem getAvailableCarModelByFileName(String carModelFileName, boolean forceDeepLoookup) throws UnsupportedEncodingException {
		if (carModelFileName == null) {
			return null;
		}

		if ((availableArCars == null) || forceDeepLoookup) {
			// perform a deep look up of the AR car extra item in the native side
			byte[] carModelData = Native.arCarsGetAvailableCarModelByFileName(carModelFileName);
			if (carModelData == null) {
				return null;
			}

			ByteBuffer buffer = ByteBuffer.wrap(carModelData);
			buffer.order(ByteOrder.nativeOrder());

			ARCarExtrasItem car = new ARCarExtrasItem(buffer);
			return car;
		}

		for (ARCarExtrasItem item : availableArCars) {
			if (carModelFileName.equals(item.getFileName())) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Linear scans returning the first item with a matching id, or null when the list is not
	 * loaded.
	 */
	public final ARCarExtrasItem findAvailableCarItemById(long id) {
		if (availableArCars != null) {
			for (ARCarExtrasItem item : availableArCars) {
				if (item.getId() == id) {
					return item;
				}
			}
		}

		return null;
	}

	public final ARCarExtrasItem findShopCarItemById(long id) {
		if (shopArCars != null) {
			for (ARCarExtrasItem item : shopArCars) {
				if (item.getId() == id) {
					return item;
				}
			}
		}

		return null;
	}

	/**
	 * Synchronized on the manager, like the preview-complete handler, so the downloader cannot be
	 * dropped between creation and use. Returns whether the engine started the preview.
	 */
	public synchronized final boolean downloadPreview(long carStoreItemId, IPreviewDownloadListener listener) {
		if (previewDownloader == null) {
			previewDownloader = new PreviewDownloader();
		}

		return previewDownloader.downloadPreview(carStoreItemId, listener);
	}

	public synchronized final boolean isDownloadingPreviews() {
		return (previewDownloader != null) && previewDownloader.isDownloading();
	}

	public synchronized final boolean isDownloadingPreview(long carStoreItemId) {
		return (previewDownloader != null) && previewDownloader.isDownloadingPreview(carStoreItemId);
	}

	/**
	 * Created once and reused; it is the only route into the private notifyOn* methods.
	 */
	public final IARCarsNotificationInterface getNotificationInterface() {
		if (notificationInterface == null) {
			notificationInterface = new ARCarsNotificationInterface(this);
		}

		return notificationInterface;
	}

	/**
	 * Opens ExtrasARCarsActivity on top of the activity the engine reports as current.
	 */
	private final void notifyOnARCarPress() {
		Context currentActivity = Native.getTopActivity();
		Intent manageArCarsExtras = new Intent(currentActivity, ExtrasARCarsActivity.class);
		currentActivity.startActivity(manageArCarsExtras);
	}

	/**
	 * Always clears the pending listener and the shop list first, so a new open can start and a
	 * failed result leaves shopArCars null. A success code with null or empty data, or data that
	 * fails to decode, is reported as KGeneral. The listener then receives the list itself, not a
	 * read-only view.
	 */
	private final void notifyOnARCarsCatalogOpened(int result,byte[] carsData) {
		IARCarsCatalogListener openCatalogListener;
		synchronized(SYNC) {
			openCatalogListener = arCarsCatalogListener;
			arCarsCatalogListener = null;
			shopArCars = null;

			if (result == R66Error.KNoError.intValue) {
				if ((carsData != null) && (carsData.length > 0)) {
					try {
						List<ARCarExtrasItem> shopCars = new ArrayList<ARCarExtrasItem>();
						ByteBuffer buff = ByteBuffer.wrap(carsData);
						buff.order(ByteOrder.nativeOrder());
						ARCarExtrasItem.listFromBuffer(buff, shopCars);
						shopArCars = shopCars;
					}
					catch (Throwable t) {
						R66Log.error(ARCarsManager.class, "Error while deserializing AR cars data!", t);
						result = R66Error.KGeneral.intValue;
					}
				}
				else {
					result = R66Error.KGeneral.intValue;
				}
			}
		}

		if (openCatalogListener != null) {
			openCatalogListener.onARCarsCatalogOpened(result, shopArCars);
		}
	}

	/**
	 * Stores the progress on the shop item and forwards it. The listener is read under SYNC and
	 * called outside it.
	 */
	private final void notifyOnARCarDownloadProgress(long carItemId, int progress) {
		IARCarsDownloadListener arCarDownloadListener;

		synchronized(SYNC) {
			arCarDownloadListener = arCarsDownloadListeners.get(carItemId);
		}

		ARCarExtrasItem carItem = findShopCarItemById(carItemId);
		carItem.setDownloadProgress(progress);

		if (arCarDownloadListener != null) {
			arCarDownloadListener.onARCarDownloadProgress(carItemId, progress);
		}
	}

	/**
	 * Drops the listener and nulls the map when it empties, so the next downloadCar creates it
	 * again. Success sets DOWNLOADED; a failure at progress 0 sets UNAVAILABLE and one after some
	 * progress, such as 37, sets INCOMPLETE.
	 */
	private final void notifyOnARCarDownloadCompleted(long carItemId, int result, byte[] carData) {
		IARCarsDownloadListener arCarDownloadListener;
		synchronized(SYNC) {
			arCarDownloadListener = arCarsDownloadListeners.get(carItemId);
			arCarsDownloadListeners.remove(carItemId);
			if (arCarsDownloadListeners.size() == 0) {
				arCarsDownloadListeners = null;
			}
		}

		ARCarExtrasItem shopCarItem = findShopCarItemById(carItemId);
		if (result == R66Error.KNoError.intValue) {
			shopCarItem.setState(ShopItemState.State.DOWNLOADED);
		}
		else if (shopCarItem.getDownloadProgress() == 0) {
			shopCarItem.setState(ShopItemState.State.UNAVAILABLE);
		}
		else {
			shopCarItem.setState(ShopItemState.State.INCOMPLETE);
		}

		ARCarExtrasItem availableCarItem = null;
		// The decoded item goes to the listener even when it is not added to the cache; on failure
		// or missing data the listener gets null.
		if ((result == R66Error.KNoError.intValue) && (carData != null)) {
			boolean bItemAlreadyExists;
			try {
				ByteBuffer buffer = ByteBuffer.wrap(carData);
				buffer.order(ByteOrder.nativeOrder());
				availableCarItem = new ARCarExtrasItem(buffer);
				bItemAlreadyExists = false;
				for (int i=0;(availableArCars != null) && (i< availableArCars.size());i++)
				{
					if(availableArCars.get(i).getId()==availableCarItem.getId())
					{
						bItemAlreadyExists = true;
					}
				}
				// An item already cached with the same id is not added twice. With no cache loaded
				// nothing is added, and a later getAvailableCars call reads the full list from the
				// engine instead.
				if(!bItemAlreadyExists && (availableArCars != null))
				{
					availableArCars.add(availableCarItem);
				}
			}
			catch (UnsupportedEncodingException e) {
				R66Log.error(ARCarsManager.class, "Error while retrieving downloaded car item!", e);
			}
		}

		if (arCarDownloadListener != null) {
			arCarDownloadListener.onARCarDownloadCompleted(carItemId, result, availableCarItem);
		}
	}

	/**
	 * These forward to the current downloader, which downloadPreview creates before any preview
	 * starts.
	 */
	private final void notifyOnARCarPreviewDownloadStarted(long carItemId, boolean hasProgress) {
		previewDownloader.onPreviewDownloadStarted(carItemId, hasProgress);
	}

	private final void notifyOnARCarPreviewDownloadProgress(long carItemId, int progress) {
		previewDownloader.onPreviewDownloadProgress(carItemId, progress);
	}

	/**
	 * Synchronized on the manager, matching downloadPreview. Drops the downloader once nothing
	 * remains, so the next request creates a new one and prepares the engine again.
	 */
	private final synchronized void notifyOnARCarPreviewDownloadComplete(long carItemId, int result, String message) {
		previewDownloader.onPreviewDownloadCompleted(carItemId, result, message);
		if (!previewDownloader.isDownloading()) {
			previewDownloader = null;
		}
	}

	/**
	 * Adapter holding the manager; each method only forwards to the matching private notify
	 * method.
	 */
	private static final class ARCarsNotificationInterface implements IARCarsNotificationInterface {

		private final ARCarsManager arCarsManager;

		public ARCarsNotificationInterface(ARCarsManager arCarsManager) {
			this.arCarsManager = arCarsManager;
		}

		@Override
		public final void onARCarPress() {
			arCarsManager.notifyOnARCarPress();
		}

		@Override
		public final void onARCarsCatalogOpened(int result, byte[] carsData) {
			arCarsManager.notifyOnARCarsCatalogOpened(result, carsData);
		}

		@Override
		public void onARCarsDownloadStarted(long carItemId, boolean hasProgress) {
			// Only a start with progress produces an event, a 0% progress update; downloadCar has
			// already sent the start callback.
			if (hasProgress) {
				// notify a download progress of 0%
				arCarsManager.notifyOnARCarDownloadProgress(carItemId, 0);
			}
		}

		@Override
		public final void onARCarDownloadProgress(long carItemId, int progress) {
			arCarsManager.notifyOnARCarDownloadProgress(carItemId, progress);
		}

		@Override
		public final void onARCarDownloadCompleted(long carItemId, int result, byte[] carData) {
			arCarsManager.notifyOnARCarDownloadCompleted(carItemId, result, carData);
		}

		@Override
		public final void onARCarPreviewDownloadStarted(long carItemId, boolean hasProgress) {
			arCarsManager.notifyOnARCarPreviewDownloadStarted(carItemId, hasProgress);
		}

		@Override
		public final void onARCarPreviewDownloadProgress(long carItemId, int progress) {
			arCarsManager.notifyOnARCarPreviewDownloadProgress(carItemId, progress);
		}

		@Override
		public final void onARCarPreviewDownloadComplete(long carItemId, int result, String message) {
			arCarsManager.notifyOnARCarPreviewDownloadComplete(carItemId, result, message);
		}
	}

	/**
	 * Tracks one preview listener per car id. The engine's preview downloader is prepared when the
	 * map is created and finalized when it becomes empty, whether after a refused start or after
	 * the last completion.
	 */
	private static final class PreviewDownloader {

		private HashMap<Long, IPreviewDownloadListener> downloads = null;

		public PreviewDownloader() {}

		public final boolean downloadPreview(long carStoreItemId, IPreviewDownloadListener listener) {
			synchronized(this) {
				if (downloads == null) {
					// Prepared only once per batch, on the first preview while no others are
					// tracked.
					Native.arCarsPreparePreviewDownloader();
					downloads = new HashMap<Long, IPreviewDownloadListener>();
				}

				// add the car item to the downloads queue
				downloads.put(carStoreItemId, listener);

				// and start the actual download operation
				boolean started = Native.arCarsDownloadPreview(carStoreItemId);
				// A refused start is rolled back, and if it was the only entry the engine
				// downloader is finalized to balance the prepare.
				if (!started) {
					downloads.remove(carStoreItemId);
					if (downloads.isEmpty()) {
						downloads = null;
						Native.arCarsFinalizePreviewDownloader();
					}
				}
				return started;
			}
		}

		/**
		 * Not synchronized; a listener missing for the id is ignored.
		 */
		protected final void onPreviewDownloadStarted(long carStoreItemId, boolean hasProgress) {
			IPreviewDownloadListener listener = downloads.get(carStoreItemId);
			if (listener != null) {
				listener.onPreviewDownloadStarted(carStoreItemId, hasProgress);
			}
		}

		protected final void onPreviewDownloadProgress(long carStoreItemId, int progress) {
			IPreviewDownloadListener listener = downloads.get(carStoreItemId);
			if (listener != null) {
				listener.onPreviewDownloadProgress(carStoreItemId, progress);
			}
		}

		/**
		 * On success both cached copies are flagged as having a preview. The listener is removed
		 * before its callback, and the engine downloader is finalized once no previews remain.
		 */
		protected final void onPreviewDownloadCompleted(long carStoreItemId, int result, String message) {
			synchronized(this) {
				if (result == R66Error.KNoError.intValue) {
					ARCarsManager arCarsManager = ARCarsManager.getInstance();
					ARCarExtrasItem carExtrasItem = arCarsManager.findAvailableCarItemById(carStoreItemId);
					if (carExtrasItem != null) {
						carExtrasItem.setImagePreviewAvailable(true);
					}

					carExtrasItem = arCarsManager.findShopCarItemById(carStoreItemId);
					if (carExtrasItem != null) {
						carExtrasItem.setImagePreviewAvailable(true);
					}
				}

				IPreviewDownloadListener listener = downloads.remove(carStoreItemId);
				if (listener != null) {
					listener.onPreviewDownloadComplete(carStoreItemId, result, message);
				}

				if (downloads.isEmpty()) {
					downloads = null;
					Native.arCarsFinalizePreviewDownloader();
				}
			}
		}

		/**
		 * True only while at least one preview is tracked.
		 */
		public synchronized final boolean isDownloading() {
			return (downloads != null) && !downloads.isEmpty();
		}

		public synchronized final boolean isDownloadingPreview(long carStoreItemId) {
			return (downloads != null) && downloads.containsKey(carStoreItemId);
		}
	}

	/**
	 * Public observer interface gets notified when catalog cars retrieval opens,
	 * for both success or failure
	 */
	public static interface IARCarsCatalogListener {
		/**
		 * availableShopCars is null whenever result is not KNoError.
		 */
		void onARCarsCatalogOpened(int result, List<ARCarExtrasItem> availableShopCars);
		void onARCarsCatalogOpenCancelled();
	}

	/**
	 * Public observer returns status for an AR car file download
	 */
	public static interface IARCarsDownloadListener {
		void onARCarDownloadStart(long carItemId);
		void onARCarDownloadPaused(long carItemId);
		void onARCarDownloadProgress(long carItemId, int progress);
		void onARCarDownloadCompleted(long carItemId, int result, ARCarExtrasItem availableArCar);
	}

	/**
	 * Public observer retrieves status for an AR car's preview image download operation
	 */
	public static interface IPreviewDownloadListener {
		void onPreviewDownloadStarted(long carStoreItemId, boolean hasDownloadProgress);
		void onPreviewDownloadProgress(long carStoreItemId, int progress);
		void onPreviewDownloadComplete(long carStoreItemId, int result, String errorMessage);
	}

	/**
	 * Called by the engine side; ARCarsNotificationInterface implements it by forwarding to the
	 * manager.
	 */
	public static interface IARCarsNotificationInterface {
		void onARCarPress();

		void onARCarsCatalogOpened(int result, byte[] carsData);

		void onARCarsDownloadStarted(long carItemId, boolean hasProgress);
		void onARCarDownloadProgress(long carItemId, int progress);
		void onARCarDownloadCompleted(long carItemId, int result, byte[] carsData);

		void onARCarPreviewDownloadStarted(long carItemId, boolean hasProgress);
		void onARCarPreviewDownloadProgress(long carItemId, int progress);
		void onARCarPreviewDownloadComplete(long carItemId, int result, String resultMessage);
	}
}
