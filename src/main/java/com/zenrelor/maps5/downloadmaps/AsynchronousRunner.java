/*
 * Runs map catalog and download work off the caller's thread: each operation code taken in run()
 * becomes a DownloadMapsManager call, wrapped in numeric messages to MapsExpandableActivity
 * whenever that activity exists. group and child, set through setTarget, pick the StoreMap in the
 * manager's countries table. currentRunningOp keeps the last code taken, so
 * cancelCurrentOperation, called from another thread, can stop the matching manager work and raise
 * the canceled flag, which the loop clears when it takes the next operation.
 */
package com.zenrelor.maps5.downloadmaps;

import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.icons.states.ShopItemState;

/**
 * Worker thread that polls currentOp. Callers set it through execute(). The loop takes the
 * operation, resetting it to OP_NONE, and runs it; an execute() while it runs is taken on the next
 * pass. Only one operation is pending at a time: a second execute() before the loop takes the
 * first overwrites it.
 */
class AsynchronousRunner extends Thread {
	public final static int OP_NONE = -1;
	public final static int OP_INIT = 0;
	public final static int OP_DOWNLOAD = 1;
	public final static int OP_CANCEL = 2;
	public final static int OP_DELETE = 3;
	public final static int OP_CHECK_CONN = 4;
	public final static int OP_UPDATE = 5;
	public final static int OP_PAUSE = 6;
	public final static int OP_RESUME = 7;
	public final static int OP_CHANGE_LANGUAGE = 8;
	public final static int OP_GET_CATALOG = 9;

	private volatile int currentOp = OP_NONE;
	private volatile int currentRunningOp = OP_NONE;
	private volatile int group;
	private volatile int child;
	private volatile boolean isRunning = true;
	private DownloadMapsManager manager;
	private volatile boolean opCanceled;

	// if set the thread will shut down once the operation is done
	private volatile boolean exitWhenFinished = false;

	/**
	 * The given operation becomes pending at once, so it runs on the first pass after start().
	 */
	public AsynchronousRunner(int operation) {
		super(AsynchronousRunner.class.getSimpleName());
		this.currentOp = operation;
		exitWhenFinished = false;
		manager = DownloadMapsManager.getInstance();
	}

	/**
	 * Call before execute(): the indices are read only when the operation runs, so a later call
	 * retargets one that is still pending.
	 */
	public void setTarget(int group, int child) {
		this.group = group;
		this.child = child;
	}

	public synchronized void execute(int operation) {
		currentOp = operation;
	}

	public void kill() {
		isRunning = false;
	}

	public void exitWhenFinished(boolean f) {
		this.exitWhenFinished = f;
	}

	private void sendMessage(int code) {
		MapsExpandableActivity act = MapsExpandableActivity.getActivity();
		if (act != null) {
			act.treatMessage(code);
		} else {
			R66Log.debug(getClass(), "Failed sending message " + code
					+ "to activity!");
		}
	}

	@Override
	public void run() {
		while (isRunning) {
			final int op;
			// Reading and resetting under the lock that execute() uses keeps a new request from
			// being wiped out between the two steps.
			synchronized (this) {
				op = currentOp;
				currentOp = OP_NONE;
			}
			if (op != OP_NONE) {
				currentRunningOp = op;
				setCanceled(false);
			}
			switch (op) {
			// OP_NONE and unknown codes land here; yielding keeps the idle poll from holding the
			// processor.
			default:
				Thread.yield();
				break;
			case OP_INIT:
				init();
				break;
			case OP_DOWNLOAD:
				manager.startDownload(group, child);
				break;
			case OP_CANCEL:
				sendMessage(265);
				cancelDownload();
				sendMessage(258);
				sendMessage(257);
				break;
			case OP_DELETE:
				sendMessage(265);
				delete();
				sendMessage(258);
				sendMessage(257);
				break;
			case OP_CHECK_CONN:
				MapsExpandableActivity.getActivity();
				break;
			case OP_UPDATE:
				// The map is marked DOWNLOADING and the list refreshed only when the manager
				// accepted the download.
				if (manager.startDownload(group, child)) {
					manager.getMapsModel().countries[group][child]
							.setState(ShopItemState.State.DOWNLOADING);
					sendMessage(258);
				}
				break;
			case OP_PAUSE:
				R66Log.debug(getClass(), "Pausing download of " + group + ", "
						+ child);
				if (manager.pauseDownload(group, child)) {
					sendMessage(258);
				}
				break;
			case OP_RESUME:
				R66Log.debug(getClass(), "Resuming download of " + group + ", "
						+ child);
				if (manager.resumeDownload(group, child)) {
					sendMessage(258);
				}
				break;
			case OP_CHANGE_LANGUAGE:
				manager.requestCatalogRefresh();

				break;

			case OP_GET_CATALOG:
				sendMessage(265);
				manager.getSubCatalogItems(MapsExpandableActivity
						.getCurrentGroup());
				sendMessage(262);
				break;
			}
			// Checked after every pass, idle ones too, so setting it with nothing pending ends the
			// thread on the next pass.
			if (exitWhenFinished)
				break;
		}
	}

	private void init() {
		if (!manager.isOpeningMaps()) {
			sendMessage(265);
			manager.openMapsCatalog();
		} else {
			R66Log.warn(getClass(), "Open maps catalog already in progress!");
		}
	}

	private void cancelDownload() {
		manager.cancelDownload(group, child);
	}

	private void delete() {
		StoreMap storeMapToDelete = manager.getMapsModel().countries[group][child];
		R66Log.debug(getClass(), "Deleting map " + storeMapToDelete.getName());
		manager.deleteMap(storeMapToDelete);
	}

	void cancelCurrentOperation() {
		boolean currentOpCanceled = true;
		// Only OP_INIT, OP_CANCEL, OP_DELETE and OP_GET_CATALOG count as canceled; OP_CANCEL and
		// OP_DELETE stop no work but still clear currentRunningOp and raise the flag.
		switch (currentRunningOp) {
		case OP_INIT:
			R66Log.debug(this, "cancelCurrentOperation OP_INIT");
			manager.cancelOpen();
			// Cancelling the catalog open also closes the maps activity.
			MapsExpandableActivity act = MapsExpandableActivity.getActivity();
			if (act != null) {
				act.finish();
			}
			break;

		case OP_CANCEL: // leave this and fall through
		case OP_DELETE:
			break;
		case OP_GET_CATALOG:
			R66Log.debug(this, "cancelCurrentOperation OP_GET_CATALOG");
			manager.cancelOpenSubCatalog();
			break;
		default:
			currentOpCanceled = false;
		}
		if (currentOpCanceled) {
			currentRunningOp = OP_NONE;
			setCanceled(true);
		}
	}

	public synchronized boolean isCanceled() {
		return opCanceled;
	}

	public synchronized void setCanceled(boolean opCanceled) {
		this.opCanceled = opCanceled;
	}
}
