package com.zenrelor.maps5.update2.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.IDlgProgressControl;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.update2.model.UpdateManager;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.UIUtils;

/**
 * Async task responsible for checking with server if there is a new version available
 *
 */
public class CheckForUpdatesTask  extends  AsyncTask<Void, Void, Boolean> implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
	/** reference to activity from which task is invoked */
	private Activity activity;

	/** if this flag is true no dialogs will be showed */
	private boolean isSilentMode;

	/**
	 * Constructor
	 * @param activity reference to activity from which task is invoked
	 * @param isSilentModeOn if this flag is true no dialogs will be showed
	 */
	public CheckForUpdatesTask(Activity activity, boolean isSilentModeOn) {
		// When isSilentModeOn is false, the activity must implement IDlgProgressControl, because
		// showProgressDialog casts it without checking.
		this.activity = activity;
		this.isSilentMode = isSilentModeOn;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showProgressDialog();
	}

	/**
	 * Displays progress done
	 */
	public void showProgressDialog() {
		if (!isSilentMode) {
			// Only reached when not silent, so the cast is done without the instanceof check that
			// hideDialog uses.
			IDlgProgressControl r66Activity = (IDlgProgressControl) activity;
			r66Activity.setDlgProgressIndeterminate(true);
			// Cancelling the shared progress dialog calls onCancel of this task, which only hides
			// it.
			r66Activity.setDlgProgresOnCancel(this);
			r66Activity.setDlgProgressText(activity.getString(R.string.eStrCheckingForUpdates));
			r66Activity.setDlgProgressVisibility(true);
		}
	}

	public void hideDialog() {
		if(activity instanceof IDlgProgressControl)
			((IDlgProgressControl)activity).setDlgProgressVisibility(false);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Boolean success) {
		// This local shadows the field: result dialogs go to Native.getTopActivity(), while
		// hideDialog and onClick still use the activity passed to the constructor.
		Activity activity = Native.getTopActivity();
		super.onPostExecute(success);
		hideDialog();
		// false means the server check failed, not that no update exists.
		if (!success) {
			/* Show error message */
			if (!isSilentMode) {
				AppUtils.showMessage(activity, R.string.eStrConnectionErr, -1, false, true);
			}
			// Each result path releases threads blocked in UpdateHelper.waitForUpdateCheck. When
			// an update is offered, the release is deferred to onClick.
			UpdateHelper.getInstance().checkForUpdatesFinished();
		} else  {
			// The yes/no offer is shown even in silent mode; silent mode suppresses only the
			// progress, error and no-update messages.
			if (UpdateManager.getInstance().isUpdateAvailable()) {
				/* Update is available, ask user does he want to download and install it*/
				String msg = String.format(activity.getString(R.string.eStrNewVersionAvailable), 
						R66Application.getInstance().getDisplayName(), UIUtils.formatBytes(activity,UpdateManager.getInstance().getUpdateSize()));
				AppUtils.showPositiveNegativeDialog(activity, msg, activity.getString(R.string.eStrYes), activity.getString(R.string.eStrNo), this);

			} else {
				/* Update is not available */
				if (!isSilentMode) {
					AppUtils.showMessage(activity, R.string.eStrNoAppUpdateAvailable, -1, false, true);
				}
				UpdateHelper.getInstance().checkForUpdatesFinished();
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Boolean doInBackground(Void... parameters) {
		// Runs on the worker thread. Its result reaches onPostExecute on the UI thread.
		return UpdateManager.getInstance().checkForUpdates();
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		hideDialog();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		if (which==DialogInterface.BUTTON_POSITIVE) {
			// Yes starts the package download. Waiters are released right away, without waiting
			// for the download to finish.
			new DownloadUpdateTask(activity, DownloadUpdateTask.DOWNLOAD_APP_PACKAGE).execute();	
		}
		UpdateHelper.getInstance().checkForUpdatesFinished();

	}

}
