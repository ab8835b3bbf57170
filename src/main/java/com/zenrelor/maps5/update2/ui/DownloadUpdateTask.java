package com.zenrelor.maps5.update2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.update2.model.IUpdateJob;
import com.zenrelor.maps5.update2.model.UpdateManager;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.IProgressListener;
import com.zenrelor.maps5.util.UIUtils;

/**
 * Async task responsible for downloading new version or missing base map
 *
 */
public class DownloadUpdateTask extends AsyncTask<Void, Integer, Void> implements DialogInterface.OnCancelListener, IProgressListener {
	/** Defines download app package */
	public static final int DOWNLOAD_APP_PACKAGE = 0;

	/** Defines download base map resource */
	public static final int DOWNLOAD_APP_RES = 1;
	//reference to UI activity 
	private Activity activity;

	//dialog for showing download progress
	private ProgressDialog dialog;

	//state of download operation
	private boolean success;

	/** flag used to indicate whether or not the data size was added in the dialog message */
	private boolean dataSizeWasAdded = false;

	//type of download to perform - thread has two mode for downloading
	private int downloadType;


	/**
	 * Constructor for download async task
	 * @param activity reference to UI activity required for result reporting
	 * @param type download mode
	 */
	public DownloadUpdateTask(Activity activity, int type) {
		this.activity = activity;
		this.downloadType = type;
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
	 * Displays download progress
	 */
	public void showProgressDialog() {
		// The null check keeps one dialog at a time. hideProgressDialog clears the field, so
		// answering No to the cancel query builds a fresh dialog.
		if (dialog == null) {
			dialog = new ProgressDialog(activity);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			if(downloadType == DOWNLOAD_APP_PACKAGE) {
				dialog.setMessage(activity.getString(R.string.eStrDownloading));
				// A rebuilt dialog resumes from the current job's progress instead of zero.
				IUpdateJob job = UpdateManager.getInstance().getCurrentJob();
				if(job != null) {
					dialog.setProgress(job.getProgress());
				}
			} else {
				long updateSize = UpdateManager.getInstance().getUpdateSize();
				String downloadMissingItemsString = String.format(activity.getString(R.string.eStrTempDldMissingItems), R66Application.getInstance().getDisplayName());
				// -1 means the size is unknown, so the message is shown without it.
				if(updateSize != -1) {
					dialog.setMessage(downloadMissingItemsString + " (" + UIUtils.formatBytes(activity, updateSize) + ")");
				} else {
					dialog.setMessage(downloadMissingItemsString);
				}
			}
            dialog.setCancelable(true);
            dialog.setOnCancelListener(this);
            dialog.show();
			// Screen should be always on while downloading
			R66Application.getInstance().getR66WakeLock().setBacklightOn(true, false);
		} 
	}

	/**
	 * Hides download progress dialog
	 */
	public void hideProgressDialog() {
		if (dialog!=null) {
			if (dialog.isShowing())
				dialog.dismiss();
		}
		// Cleared even when not showing, so the next showProgressDialog always creates a new
		// dialog.
		dialog = null;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		// The progress dialog is closed first so the cancel query shows alone; No brings it back
		// through showProgressDialog.
		hideProgressDialog();
		// Temporary map download cancel
		DialogInterface.OnClickListener yesNoListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int clickedButton) {
				if (clickedButton==DialogInterface.BUTTON_POSITIVE) {
					UpdateManager.getInstance().cancelDownload();
					// cancel(false) does not interrupt the worker; stopping the transfer is left
					// to UpdateManager.cancelDownload.
					cancel(false);
					// For resource downloads, confirming the cancel finishes the activity and ends
					// the process.
					if (downloadType == DownloadUpdateTask.DOWNLOAD_APP_RES) {
						activity.finish();
						System.exit(0);
					}
				} else if (getStatus() != AsyncTask.Status.FINISHED) {
					showProgressDialog();
				}
			}
		};

		AppUtils.showPositiveNegativeDialog(activity, R.string.eStrTempMapCancelDownloadQuery, R.string.eStrYes, R.string.eStrNo, yesNoListener);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void unused) {
		super.onPostExecute(unused);
		// success is written by notifyCompleted and stays false unless notifyCompleted(true)
		// arrived before this runs. doInBackground starts nothing for DOWNLOAD_APP_RES.
		if (!success) {
			class DialogRunnable implements Runnable {
				// Shows the error; for resource downloads the application exits after the alert
				@Override
				public void run() {
					hideProgressDialog();
					AlertDialog.Builder builder = new AlertDialog.Builder(activity)
					.setMessage(R.string.eStrConnectionErr)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (downloadType == DownloadUpdateTask.DOWNLOAD_APP_RES) {
								activity.finish();
								System.exit(0);
							}
						}
					});
					builder.setPositiveButton(R.string.eStrOk,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							if (downloadType == DownloadUpdateTask.DOWNLOAD_APP_RES) {
								activity.finish();
								System.exit(0);
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();  
				}
			}

			// The error alert appears 2000 ms later on the UI handler, and the progress dialog
			// stays until then. For DOWNLOAD_APP_RES, both OK and cancel end the process.
			Runnable callBack = new DialogRunnable();
			// Post delayed runnable
			R66Application.getInstance().getUIHandler().postDelayed(callBack, 2000);
		} else {
			hideProgressDialog();
			// Only app packages go on to installation; a resource download just closes its dialog.
			if(downloadType==DownloadUpdateTask.DOWNLOAD_APP_PACKAGE) {
				UpdateHelper.getInstance().startInstall(activity);				
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (dialog != null) {
			// Set progress
			int total = values[0];
			if (downloadType == DownloadUpdateTask.DOWNLOAD_APP_RES) {
				// Only the first progress update tries to add the size. If getUpdateSize is still
				// -1 then, the message never gets one.
				if (!this.dataSizeWasAdded) {
					this.dataSizeWasAdded = true;
					long updateSize = UpdateManager.getInstance().getUpdateSize();
					if(updateSize != -1) {
						String downloadMissingItemsString = String.format(activity.getString(R.string.eStrTempDldMissingItems), R66Application.getInstance().getDisplayName());
						dialog.setMessage(downloadMissingItemsString + " (" + UIUtils.formatBytes(activity,updateSize) + ")");						
					}
				}
			}
			dialog.setProgress(total);
			// At 100 the dialog closes before onPostExecute, whose own hideProgressDialog then
			// does nothing.
			if(total >= 100) {
				hideProgressDialog();
			}	
		} 
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... parameters) {
		// Download new application version
		if (downloadType == DOWNLOAD_APP_PACKAGE) {
			// The listener callbacks below fire on this worker thread.
			UpdateManager.getInstance().downloadApplication(this);
		} 
		return null;
	}

	/* (non-Javadoc)
	 * @see com.zenrelor.maps5.util.IProgressListener#notifyCanceled()
	 */
	@Override
	public void notifyCanceled() {
	}

	/* (non-Javadoc)
	 * @see com.zenrelor.maps5.util.IProgressListener#notifyCompleted(boolean)
	 */
	@Override
	public void notifyCompleted(boolean success) {
		// Written on the worker thread and read later in onPostExecute.
		this.success = success;
	}

	/* (non-Javadoc)
	 * @see com.zenrelor.maps5.util.IProgressListener#notifyProgress(int)
	 */
	@Override
	public void notifyProgress(int value) {
		// Called from the worker; publishProgress hands the value to onProgressUpdate on the UI
		// thread.
		publishProgress(value);
	}

	/* (non-Javadoc)
	 * @see com.zenrelor.maps5.util.IProgressListener#notityStarted()
	 */
	@Override
	public void notityStarted() {
	}
}
