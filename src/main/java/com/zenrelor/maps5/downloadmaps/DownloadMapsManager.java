/*
 * Process-wide hub for the map catalog and map downloads. It holds the ExpListModel of catalog
 * groups and StoreMaps, the list of downloaded maps decoded from the engine, and the table of
 * engine operations in flight keyed by id. Requests such as openMapsCatalog, startDownload or
 * deleteMap wrap work in an EngineOperation and pass it through executeOperation; the engine later
 * reports progress via updateProgress and the end via operationCompleted, which removes the entry
 * and applies the operation's effects. Results reach the screen as numeric messages to
 * MapsExpandableActivity, and a catalog refresh requested while operations run is postponed until
 * the last one completes.
 */
package com.zenrelor.maps5.downloadmaps;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.util.icons.states.ShopItemState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadMapsManager {
	private static DownloadMapsManager instance;
	private volatile ExpListModel mapsModel;
	private volatile boolean openingMaps = false;
	private volatile boolean catalogsListLoaded = false;
	private volatile boolean initError = false;
	private volatile boolean updatesAvailable = false;
	/**
	 * Operations that expect a completion callback, keyed by engine id; executeOperation adds
	 * them, operationCompleted removes them, and a non-empty table postpones catalog refreshes.
	 */
	private volatile Hashtable<Long, EngineOperation> runningOperations = new Hashtable<Long, EngineOperation>();

	/**
	 * Filled by readDownloadedMaps in the engine's order; deleteMap(DownloadedMap) uses a map's
	 * position here as its engine index.
	 */
	private volatile List<DownloadedMap> downloadedMaps = new LinkedList<DownloadedMap>();

	/*
	 * it remembers if the open sub catalog was canceled, to avoid showing it as
	 * an error
	 */
	private volatile boolean cancelledOpenFlag = false;

	/*
	 * it is used in order to avoid rendering the catalog for a category that
	 * meanwhile does not exist on screen (after a language change)
	 */
	private volatile boolean catalogRefreshFlag = false;

	public static DownloadMapsManager getInstance() {
		if (instance == null) {
			instance = new DownloadMapsManager();
		}
		return instance;
	}

	/**
	 * Private constructor.
	 */
	private DownloadMapsManager() {
		super();
	}

	/**
	 * Opens the catalog if needed, then starts opening every group whose country list is empty;
	 * groups already holding items are not reopened. It returns updatesAvailable as it stands when
	 * the loop ends.
	 */
	public boolean checkForUpdates() {
		// Open the catalog
		if (!isMapsCatalogOpened())
			openMapsCatalog();
		// expand all groups
		for (int i = 0; i < mapsModel.groupUpdates.length; i++) {
			if (mapsModel.countries[i].length == 0)
				openSubCatalog(i);
		}
		return updatesAvailable;
	}

	/**
	 * 
	 * @param id
	 *            - id that identifies an operation currently running
	 * @param returnCode
	 */
	public void operationCompleted(long id, int returnCode) {
		// figure out which operation was it
		EngineOperation op = runningOperations.remove(id);

		// the maps catalog was refreshed while
		// there were unfinished operations
		if (catalogRefreshFlag && runningOperations.isEmpty()) {
			// A postponed refresh runs once the last operation finishes; in this branch the
			// completed operation's effects and error reporting are skipped.
			requestCatalogRefresh();
		} else {
			// An id that was never registered or has already been removed ends up here.
			if (op == null) {
				R66Log.error(this.getClass(), "An unknown operation on " + id
						+ "was completed with code " + returnCode);
			} else {
				// process return code according to operation type
				if (returnCode == R66Error.KNoError.intValue) {
					R66Log.info(this.getClass(),
							"Operation " + op.getClass().getName()
									+ " having id " + op.getId()
									+ " completed successfully");
				} else if (returnCode == R66Error.KCancel.intValue) {
					R66Log.warn(this.getClass(), "Cancelled maps operation "
							+ op.getClass().getSimpleName() + " having id "
							+ op.getId());
				} else if (returnCode == R66Error.KSuspended.intValue) {
					R66Log.warn(this.getClass(), "Suspended maps operation "
							+ op.getClass().getSimpleName() + " having id "
							+ op.getId());
				} else if (returnCode == R66Error.KNetworkFailed.intValue) {
					R66Log.warn(this.getClass(), "Suspended maps operation "
							+ op.getClass().getSimpleName() + " having id "
							+ op.getId() + " (network failed)");
				} else if (returnCode == R66Error.KRecvFailed.intValue) {
					R66Log.warn(this.getClass(), "Suspended maps operation "
							+ op.getClass().getSimpleName() + " having id "
							+ op.getId() + " (data receive failed)");
				} else {
					R66Log.error(this.getClass(),
							"Maps operation " + op.getClass().getSimpleName()
									+ " having id " + op.getId()
									+ " failed with code "
									+ R66Error.fromInt(returnCode).name());
					MapsExpandableActivity a = MapsExpandableActivity
							.getActivity();
					if (a != null) {
						// After cancelOpenSubCatalog the next failure is not shown as an error;
						// the flag is cleared only here, so it stays set until a failure arrives
						// while the activity exists.
						if (!cancelledOpenFlag) {
							a.showError(op.isAbortOnFailure(), returnCode,
									null, -1, false);
						} else {
							// cancelled, reset the cancelledOpenFlag
							cancelledOpenFlag = false;
						}
					}

				}
				// Every known operation applies its effects, whatever the return code, success and
				// cancel included.
				op.applyEffects(returnCode);
			}
		}
	}

	public void updateProgress(long progressId, int progress) {
		EngineOperation op = runningOperations.get(progressId);
		// Only download operations carry progress; the first progress report also switches the map
		// to DOWNLOADING.
		if (op != null && op instanceof OpDownloadMap) {
			StoreMap map = ((MapOperation) op).getMap();
			map.setProgress(progress);
			if (!map.getState().isType(ShopItemState.State.DOWNLOADING))
				map.setState(ShopItemState.State.DOWNLOADING);

			R66Log.debug(this.getClass(), map.getName() + " / "
					+ map.hashCode() + ":" + progress);
			// The list is redrawn only while the maps activity is the engine's top activity.
			if (MapsExpandableActivity.getActivity() != null
					&& Native.getTopActivity() == MapsExpandableActivity
							.getActivity()) {
				MapsExpandableActivity.getActivity().treatMessage(258);
			}
		} else
			R66Log.error(this.getClass(),
					"There is no running download operation for item "
							+ progressId);
	}

	public void requestCatalogRefresh() {
		// With nothing running, the engine catalog and the model are cleared and the catalog is
		// reopened; otherwise the flag makes operationCompleted repeat this call when the last
		// operation ends.
		if (runningOperations.isEmpty()) {
			Native.mapsClear();
			clearModel();
			openMapsCatalog();
			catalogRefreshFlag = false;
		} else {
			catalogRefreshFlag = true;
		}
	}

	/**
	 * Starts an engine operation if there aren't any conditions imposing not to
	 * be performed and no similar operations are pending.
	 * 
	 * @param operation
	 * @return True if the request was accepted by the engine for processing.
	 */
	boolean executeOperation(EngineOperation operation) {
		boolean opResult = false;

		// An operation runs only if its prerequisite holds; ones with a completion callback are
		// registered before body(), so a callback arriving during body() finds them.
		if (operation.prerequisiteCondition()) {
			// register previously unregistered operations which have
			// finalization notifications
			if (operation.hasCompletionNotification()) {
				// A second request with a registered id is refused without touching the engine,
				// e.g. resumeDownload on a map whose download is still registered returns false.
				if (!runningOperations.containsKey(operation.getId())) {
					runningOperations.put(operation.getId(), operation);
				} else {
					return opResult;
				}
			}

			opResult = operation.body();
			// A refused operation is unregistered so the same id can be requested again.
			if (!opResult && operation.getId() != null) {
				// operation not accepted by the engine, disregard it
				runningOperations.remove(operation.getId());
			}
		} else
			R66Log.error(this.getClass(), operation.getClass().getName()
					+ "request not made because prerequisites not met");

		return opResult;
	}

	boolean isMapsCatalogOpened() {
		// && binds tighter than ||: an open in progress counts as opened; otherwise a model must
		// exist with no init error, e.g. openingMaps false, initError false and a model set gives
		// true.
		return openingMaps || !initError && mapsModel != null;
	}

	void setUpdatesAvailable(boolean updatesAvailable) {
		this.updatesAvailable = updatesAvailable;
	}

	ExpListModel getMapsModel() {
		return mapsModel;
	}

	boolean isOpeningMaps() {
		return openingMaps;
	}

	void startedOpeningMaps() {
		openingMaps = true;
		// A fresh empty model replaces any previous one when an open starts.
		mapsModel = new ExpListModel();
		catalogsListLoaded = false;
	}

	void finishedOpeningMaps() {
		openingMaps = false;
		catalogsListLoaded = true;
	}

	boolean areCatalogsLoaded() {
		return catalogsListLoaded;
	}

	void ecounteredInitError() {
		initError = true;
	}

	void clearModel() {
		// Resets every catalog flag so the next openMapsCatalog starts a full open.
		mapsModel = null;
		openingMaps = false;
		catalogsListLoaded = false;
		initError = false;
		updatesAvailable = false;
	}

	boolean isDownloading(long mapId) {
		EngineOperation op = runningOperations.get(mapId);
		return op != null && op instanceof OpDownloadMap;
	}

	void setupActivityContents() {
		MapsExpandableActivity act = MapsExpandableActivity.getActivity();
		if (act != null) {
			R66Log.info(this.getClass(), "dismissing loading dialog");
			act.treatMessage(262);
			act.treatMessage(257);
		} else
			R66Log.warn(this.getClass(), "No Maps activity to setup.");
	}

	void setupCatalog(boolean success) {
		MapsExpandableActivity act = MapsExpandableActivity.getActivity();
		if (act != null) {
			act.treatMessage(257);
			if (success)
				act.treatMessage(258);
			act.treatMessage(success ? 263 : 264);
		}
	}

	/*
	 * Send message to update the view
	 */
	void refreshList() {
		MapsExpandableActivity act = MapsExpandableActivity.getActivity();
		if (act != null) {
			act.treatMessage(258);
		}
	}

	void openMapsCatalog() {
		// Already loaded catalogs are not reopened; the activity is just set up from the current
		// model.
		if (!areCatalogsLoaded()) {
			OpOpenMapsCatalog openMapsOp = new OpOpenMapsCatalog(this, true);
			executeOperation(openMapsOp);
		} else
			setupActivityContents();
	}

	boolean getSubCatalogItems(int selectedGroup) {
		openSubCatalog(selectedGroup);
		return false;
	}

	void cancelOpenSubCatalog() {
		Native.mapsCancelOpen();
		// Marks the cancel so the resulting failure is not reported as an error.
		cancelledOpenFlag = true;
	}

	void cancelOpen() {
		cancelOpenSubCatalog();
		// With openingMaps false and no model, isMapsCatalogOpened reports false until the catalog
		// is opened again.
		openingMaps = false;
		mapsModel = null;
	}

	boolean openSubCatalog(int catalogIndex) {
		// A group is opened only when its list is missing or empty; otherwise nothing starts and
		// false is returned.
		if (mapsModel.countries[catalogIndex] == null
				|| mapsModel.countries[catalogIndex].length == 0) {
			return executeOperation(new OpOpenSubcatalog(this, catalogIndex));
		}
		return false;
	}

	boolean startDownload(int group, int child) {
		Long id = mapsModel.countries[group][child].getId();

		// A map whose id already has a registered operation is not downloaded twice.
		if (!runningOperations.containsKey(id)) {
			return executeOperation(new OpDownloadMap(this, mapsModel.countries[group][child]));
		}

		return false;
	}

	void deleteMap(StoreMap storeMap) {
		executeOperation(new OpDeleteMap(this, storeMap));
	}

	void deleteMap(DownloadedMap downloadedMap) {
		// The engine deletes by position in the downloaded list, under ROADMAPS_CATALOG, so the
		// list must match the engine's order.
		boolean bDeleteResult = Native.mapsDelete(ROADMAPS_CATALOG, downloadedMaps.indexOf(downloadedMap));
		if (bDeleteResult) {
			StoreMap equivalentStoreMap = getStoreMap(downloadedMap.getId());
			// If the map is also in the store catalog it goes back to UNAVAILABLE with no
			// progress.
			if(equivalentStoreMap != null){
				equivalentStoreMap.setState(ShopItemState.State.UNAVAILABLE);
				equivalentStoreMap.setProgress(0);
			} 
		}
	}

	void cancelDownload(int group, int child) {
		R66Log.info(
				this.getClass(),
				"Cancel requested for download "
						+ mapsModel.countries[group][child].getName());
		executeOperation(new OpCancelDownload(this,
				mapsModel.countries[group][child]));
	}

	/**
	 * Calls the engine to pause the pending downloads.
	 */
	void pausePendingDownloads() {
		R66Log.debug(this.getClass(), "Pausing downloads:");
		// Iterates a copy of the running operations and calls the engine directly rather than
		// through executeOperation, so paused downloads stay registered.
		for (EngineOperation op : new ArrayList<EngineOperation>(runningOperations.values())) {
			if (op instanceof OpDownloadMap) {
				StoreMap map = ((OpDownloadMap) op).getMap();
				if (Native.mapsPauseDownload(map.getCatalog(), map.getIndex())) {
					map.setState(ShopItemState.State.PAUSED);
				} else {
					R66Log.error(this.getClass(),
							"Failed to pause " + map.getName()
									+ " , (it might have finished already).");
				}
			}
		}
		R66Log.debug(this.getClass(), "returning from pause.");
	}

	boolean pauseDownload(int group, int child) {
		return executeOperation(new OpPauseDownload(this,
				mapsModel.countries[group][child]));
	}

	boolean resumeDownload(int group, int child) {
		// Resuming starts a new download operation for the map, so it passes the same registration
		// check as any other operation.
		return executeOperation(new OpDownloadMap(this,
				mapsModel.countries[group][child]));
	}

	/*
	 * Sets a map as downloaded.
	 */
	void finishedDownload(StoreMap map) {
		// lower the updates count
		if (map.isUpdateAvailable())
			mapsModel.groupUpdates[map.getCatalog()]--;

		map.setState(ShopItemState.State.DOWNLOADED);

		// getInstance() returns this same manager.
		getInstance().readDownloadedMaps();

		MapsExpandableActivity act = MapsExpandableActivity.getActivity();
		if (act != null) {
			act.treatMessage(266);
			act.treatMessage(258);
		}

		R66Log.info(this.getClass(), "Finished download " + map.getId() + "/ "
				+ map.getName());
	}

	void readDownloadedMaps() {
		byte[] ba = Native.mapsGetDownloaded();
		try {
			ByteBuffer buffer = ByteBuffer.wrap(ba);
			// The engine's bytes start with a count in native byte order, followed by that many
			// map records; decoding stops early at the first record createFromBuffer cannot build.
			buffer.order(ByteOrder.nativeOrder());
			int mapsCount = buffer.getInt();
			downloadedMaps.clear();
			DownloadedMap m;
			for (int i = 0; i < mapsCount; ++i) {
				m = DownloadedMap.createFromBuffer(buffer);
				if (m == null)
					break;
				downloadedMaps.add(m);
			}

			MainMapsActivity.runningInstance().notifyDataChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	List<DownloadedMap> getDownloadedMaps() {
		// An empty list triggers a reread, so with no downloaded maps every call asks the engine
		// again.
		if (downloadedMaps.isEmpty())
			readDownloadedMaps();
		return downloadedMaps;
	}

	StoreMap getStoreMap(long id) {
		// Linear scan over every group, skipping missing groups and entries; returns null when no
		// map has the id.
		if (mapsModel != null && mapsModel.countries != null) {
			for (int i = 0; i < mapsModel.countries.length; i++) {
				StoreMap[] catalogMaps = mapsModel.countries[i];
				if (catalogMaps != null)
					for (int j = 0; j < catalogMaps.length; j++) {
						StoreMap map = catalogMaps[j];
						if (map != null && map.getId() == id)
							return map;
					}
			}
		}
		return null;
	}

	DownloadedMap getDownloadedMap(long id) {
		if (downloadedMaps != null) {
			Iterator<DownloadedMap> iterator = downloadedMaps.iterator();
			while (iterator.hasNext()) {
				DownloadedMap map = iterator.next();
				if (map.getId() == id) {
					return map;
				}
			}
		}

		return null;
	}

	final static long GENERIC_OP_ID = -1;
	/**
	 * Catalog id passed to the engine when deleting a downloaded map.
	 */
	final static int ROADMAPS_CATALOG = -1;
}
