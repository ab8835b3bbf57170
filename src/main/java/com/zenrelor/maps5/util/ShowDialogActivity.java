package com.zenrelor.maps5.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;

/**
 *  Activity responsible for showing dialog. 
 *  This activity is transparent and is used so that dialog
 *  can be shown outside the context of an activity.
 *
 */
public class ShowDialogActivity extends R66Activity 
implements DialogInterface.OnDismissListener {

	/**
	 * Key used to get dialog manager instance from intent extras
	 */
	public static final String EXTRA_DIALOG_MANAGER = "com.r66.android.extra.DIALOG_MANAGER";
	
	/**
	 * Key used to get dialog id from intent extras
	 */
	public static final String EXTRA_DIALOG_ID = "com.r66.android.extra.DIALOG_ID";
	
	/** dialog manager instance */
	private IDialogManager dm = null;
	
	/** Id of the dialog to show, read from intent extras */
	private byte dialogId = -1;
	
	/** Intent containing dialog data */
	private Intent dialogIntent = null;
	
	/**
	 * Interface responsible for creating dialog instance 
	 */
	public interface IDialogManager {
		public Dialog onCreateDialog(ShowDialogActivity activity, Intent dialogIntent, int dialogId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// If the engine is not initialized, no dialog is shown and the activity is not finished
		// here.
		if (R66Application.getInstance().isEngineInitialized()) {
			// Kept invisible so only the dialog appears over whatever is beneath.
			setVisible(false);
			Intent intent = getIntent();
			this.dialogIntent = intent;
			// Extras must hold a Byte under EXTRA_DIALOG_ID and the manager under
			// EXTRA_DIALOG_MANAGER. A missing id throws when unboxed.
			Bundle dialogBundle = intent.getExtras();
			/* Get dialog id and manager from extras */
			this.dialogId = (Byte) dialogBundle.get(EXTRA_DIALOG_ID);
			this.dm = (IDialogManager) dialogBundle.get(EXTRA_DIALOG_MANAGER);
			safeShowDialog(dialogId);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id argument is ignored; the stored dialogId and intent are passed to the manager,
		// which must not return null.
		Dialog dialog = this.dm.onCreateDialog(this, this.dialogIntent, dialogId);
		dialog.setOnDismissListener(this);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissing the dialog ends this host activity.
		finish();
	}



}
