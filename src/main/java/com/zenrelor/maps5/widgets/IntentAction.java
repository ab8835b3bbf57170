package com.zenrelor.maps5.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IntentAction implements IAction {

	private Context context;
	private Intent intent;

	public IntentAction(Context context, Class<? extends Activity> activityClass) {
		this(context, new Intent(context, activityClass));
	}

	public IntentAction(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	/**
	 * The intent the action starts; callers may add extras to it before the action runs.
	 */
	public Intent getIntent() {
		return intent;
	}

	/* (non-Javadoc)
	 * @see com.zenrelor.maps5.widgets.IAction#execute()
	 */
	@Override
	public void execute() {
		// Starts the activity of the intent, with any extras added since construction.
		context.startActivity(intent);
	}

}
