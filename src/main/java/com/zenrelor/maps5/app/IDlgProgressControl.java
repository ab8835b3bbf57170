/*
 * Contract for driving one progress dialog: its value, text, indeterminate mode, visibility and a
 * cancel listener.
 */
package com.zenrelor.maps5.app;

import android.content.DialogInterface;

public interface IDlgProgressControl {
	public void setDlgProgressValue(int val);
	public void setDlgProgressText(String str);
	public void setDlgProgressVisibility(boolean visible);
	public void setDlgProgressIndeterminate(boolean val);
	public boolean getDlgProgressVisibility();
	public void setDlgProgresOnCancel(DialogInterface.OnCancelListener onCancelListener);
}
