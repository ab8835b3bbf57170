/*
 * Callbacks an implementation supplies to create and prepare dialogs, by numeric id, for an
 * Activity.
 */
package com.zenrelor.maps5.util;

import android.app.Activity;
import android.app.Dialog;

public interface IDialogBuilder
{
	public void setActivity(Activity activity);
	
	public Dialog onCreateDialog(final int id, final Activity activity);
	
	public void onPrepareDialog(final int id, final Dialog dialog);
}
