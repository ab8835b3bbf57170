/*
 * Holds the state of one progress dialog and applies it. The setters store the value, text, mode
 * and cancel listener. setDlgProgressVisibility shows or removes the managed dialog under
 * R66DialogIds.DLG_PROGRESS, and setDialogProperties copies the stored state onto a
 * ProgressDialog.
 */
package com.zenrelor.maps5.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.UIUtils;

public class DefaultDlgProgressControl implements IDlgProgressControl {

	protected int dlgProgressValue;
	protected boolean dlgProgressIndeterm = true;
	protected boolean dlgProgressVisible = false;
	protected DialogInterface.OnCancelListener dlgCancelListener;
	protected String dlgProgressText = "";

	/**
	 * Clamps to 0..100 with a warning: -5 is stored as 0 and 150 as 100.
	 */
	public void setDlgProgressValue(int val) {
		if (val < 0) {
			R66Log.warn(this, "setDlgProgressValue; the value is " + val);
			val = 0;
		}
		if (val > 100) {
			R66Log.warn(this, "setDlgProgressValue; the value is " + val);
			val = 100;
		}
		dlgProgressValue = val;
	}

	public void setDlgProgressText(String str) {
		dlgProgressText = str;
	}

	@Override
	public void setDlgProgressIndeterminate(boolean val) {
		dlgProgressIndeterm = val;
	}
	
	/**
	 * Showing is skipped while the activity is finishing; in that case, and whenever visible is
	 * false, the dialog is removed instead.
	 */
	public void setDlgProgressVisibility(boolean visible, Activity activity) {
		dlgProgressVisible = visible;
		// 123 is the progress dialog id
		if (dlgProgressVisible == true && !activity.isFinishing())
		   activity.showDialog(R66DialogIds.DLG_PROGRESS);
		else
			activity.removeDialog(R66DialogIds.DLG_PROGRESS);
	}
	
	public boolean getDlgProgressVisibility() {
		return dlgProgressVisible;
	}
	
	public void setDlgProgressVisibility(boolean newValue) {		
	}
	
	public void setDlgProgresOnCancel(DialogInterface.OnCancelListener onCancelListener) {
		dlgCancelListener = onCancelListener;
	}
	
	/**
	 * Indeterminate mode maps to the spinner style, otherwise horizontal. With a cancel listener
	 * the dialog becomes cancelable, and its dismiss clears the listener, so the next dialog set
	 * up here is non-cancelable unless a new listener is given first.
	 */
	public void setDialogProperties(ProgressDialog progres) {
		progres.setProgress(dlgProgressValue);
		progres.setProgressStyle(dlgProgressIndeterm ? ProgressDialog.STYLE_SPINNER
				: ProgressDialog.STYLE_HORIZONTAL);
		progres.setMessage(UIUtils.getLargeResizedText(dlgProgressText));
		if (dlgCancelListener != null) {
			progres.setCancelable(true);
			progres.setOnCancelListener(dlgCancelListener);
			progres.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialogInterface) {
					dlgCancelListener = null;
				}
			});
		} else
			progres.setCancelable(false);
	}
	
}
