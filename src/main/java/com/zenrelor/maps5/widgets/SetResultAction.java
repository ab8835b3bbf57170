/*
 * An action that sets a fixed result code on an activity and then finishes it, so the result goes
 * back to that activity's caller.
 */
package com.zenrelor.maps5.widgets;

import android.app.Activity;

public class SetResultAction implements IAction {

	private Activity activity;
	private int result;

	public SetResultAction(Activity activity, int result) {
		this.activity = activity;
		this.result = result;
	}

	/* (non-Javadoc)
	 * @see com.zenrelor.maps5.widgets.IAction#execute()
	 */
	@Override
	public void execute() {
		activity.setResult(result);
		activity.finish();
	}

}
