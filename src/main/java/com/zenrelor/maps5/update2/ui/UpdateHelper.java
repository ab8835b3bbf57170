package com.zenrelor.maps5.update2.ui;

import android.app.Activity;
import android.content.Intent;

import com.zenrelor.maps5.update2.model.UpdateManager;
import com.zenrelor.maps5.util.IProgressListener;

/**
 * Process-wide singleton that starts update checks and lets other threads wait for a check to end.
 */
public class UpdateHelper {

	private static UpdateHelper ourInstance = new  UpdateHelper();

	private IProgressListener updateResourcesListener;

	/**
	 * Flag indicating if the resources update started or not
	 */
	private boolean resourcesUpdateStarted;

	private Object checkForUpdatesLock = new Object();

	private UpdateHelper() {

	}

	public static UpdateHelper getInstance() {
		return ourInstance;
	}

	/**
	 * Checks if new application update is available.
	 * @param activity reference to UI activity from which task is invoked, results are reported here
	 * @param backgroundMode if set to true task is run in silent mode - no progress is shown and no dialogs are displayed
	 */
	public void checkForApplicationUpdate(Activity activity, boolean backgroundMode) {
		new CheckForUpdatesTask(activity,backgroundMode).execute();
	}


	/**
	 Starts installation of the downloaded update
	 */
	public void startInstall(Activity activity) {
		Intent installRequest = UpdateManager.getInstance().buildUpdateIntent();
		activity.startActivity(installRequest);
	}

	/**
	 * Blocks until checkForUpdatesFinished. No flag is kept, so a call made after the release
	 * waits for the next one. It must not run on the UI thread, because onPostExecute and onClick,
	 * which release it, run there.
	 */
	public void waitForUpdateCheck() {
		synchronized (checkForUpdatesLock) {
			try {
				checkForUpdatesLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void checkForUpdatesFinished() {
		synchronized (checkForUpdatesLock) {
			checkForUpdatesLock.notifyAll();
		}

	}

}
