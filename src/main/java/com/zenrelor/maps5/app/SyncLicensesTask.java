/*
 * Startup task that starts a native key synchronisation and blocks until the engine calls
 * keySyncCompleted, which records result 0 as success, wakes the waiting thread through syncObj
 * and unregisters the observer; runTask returns true only after a result-0 callback.
 */
package com.zenrelor.maps5.app;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.licenses.IKeySyncObserver;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.R66Error;

public class SyncLicensesTask extends StartUpTask implements IKeySyncObserver {
	
	private volatile boolean isSynchroniseCompleted;
	private Object syncObj = new Object();

	protected SyncLicensesTask() {
		super(true, "Synchronize Licenses Task");
	}

	@Override
	public boolean runTask() {
		boolean success = false;
		
		// Holding syncObj while starting the sync keeps a callback on another thread from
		// notifying before wait() releases the lock.
		synchronized(syncObj){
			int error = Native.synchronizeKeys(this);
			if(error != R66Error.KNoError.intValue){
				R66Log.error(this, "Synchronization failed with error code {0}", error);
				Native.setKeySyncObserver(null);
				return success;
			}

			try {
				syncObj.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if(isSynchroniseCompleted)
			success = true;
		
		return success;
	}

	@Override
	public void keySyncCompleted(int result, String message) {
		if(result == 0)
			this.isSynchroniseCompleted = true;

		synchronized(syncObj){
			syncObj.notify();
		}
		
		Native.setKeySyncObserver(null);
	}

}
