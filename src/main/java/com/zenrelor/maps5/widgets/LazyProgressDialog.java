package com.zenrelor.maps5.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A custom ProgressDialog with a minimum display time (1 second)
 */
public class LazyProgressDialog extends ProgressDialog {
	
	public LazyProgressDialog(Context context) {
		super(context);
	}

	public LazyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Minimum time to wait before dismissing this dialog
	 */
	public static final long PROGRESS_MIN_TIME= 1000;
	
	/**
	 * The time this dialog is shown
	 */
	private long startTime;
	
	
	/** (non-Javadoc)
	 * @see android.app.Dialog#dismiss()
	 */
	@Override
	public void dismiss() {
		// Time still owed before the dialog has been visible PROGRESS_MIN_TIME; shown 300 ms ago
		// dismisses it 700 ms later, without holding the calling thread.
		long delta= PROGRESS_MIN_TIME - (System.currentTimeMillis() - startTime);
		if(delta > 0) { // let a minimum time to show this dialog
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					dismiss();
				}
			}, delta);
			return;
		}
		super.dismiss();
		// With startTime at 0 the elapsed time is huge and delta is negative, so a later dismiss
		// does not wait.
		startTime = 0;
	}

	/** (non-Javadoc)
	 * @see android.app.Dialog#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Recorded on every show, so the minimum applies to each showing.
		startTime= System.currentTimeMillis();
	}
}
