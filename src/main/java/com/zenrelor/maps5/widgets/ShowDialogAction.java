/*
 * An action that asks an activity to show its managed dialog with the stored id each time it runs.
 */
package com.zenrelor.maps5.widgets;

import android.app.Activity;

public class ShowDialogAction implements IAction {
	private Activity activity;
	private int dialogID;
	
	public ShowDialogAction(Activity activity, int dialogID) {
		this.activity= activity;
		this.dialogID= dialogID;
	}
	
	/**
	 * Show a dialog
	 */
	@Override
	public void execute() {
		activity.showDialog(this.dialogID);
	}

}
