package com.zenrelor.maps5.search2;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.zenrelor.maps5.app.R66Activity;

/**
 * Class executing all common search activity stuff. 
 */
public abstract class R66SearchActivity extends R66Activity {
	/**
	 * Tracks view keyboard visibility and saves the appropriate state.
	 */
	
	private SearchViewsKeyboardHandler keyboardHandler = new SearchViewsKeyboardHandler();
	
	/**
	 * Drive keyboard hiding based on the interaction with the screen
	 */

	private final View.OnTouchListener keyboardHideOnTouchListener = new View.OnTouchListener() {

		// Hides only on the first finger down of a single touch. Returning false lets the view
		// still handle the touch.
		@Override
		public boolean onTouch(View view,
				android.view.MotionEvent motionEvent) {
			// hide keyboard on touch
			boolean options = (motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
					&& (motionEvent.getPointerCount() == 1);
			if (options) {
				keyboardHandler.hideKeyboard();
			}
			// return false to allow other listeners processing
			return false;
		}		
	};
	
	/**
	 * Should return true if the keyboard must be kept visible for this activity
	 * @return
	 */
	public boolean needKeyboardVisible() {
		return false;
	}
	
	/**
	 * Retrieve the view that should have focus upon starting this activity
	 */
	public abstract View getDefaultFocusedView();
	
	public SearchViewsKeyboardHandler getKeyboardHandler() {
		return keyboardHandler;
	}
	
	protected final View.OnTouchListener getKeyboardHideOnTouchListener() {
		return keyboardHideOnTouchListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The keyboard handler is notified before the base activity is created.
		keyboardHandler.onSearchActivityPreCreate(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		// Cleared before super.onResume and set before super.onPause, so code inside those calls
		// sees the new state.
		isPaused = false;
		
		super.onResume();
		
		keyboardHandler.onSearchActivityResuming(this);
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		
		keyboardHandler.onSearchActivityPostResuming(this);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Both finish and onDestroy notify the handler, so one activity can report destruction
		// twice.
		keyboardHandler.onSearchActivityDestroyed(this);
	}
	
	@Override
	protected void onPause() {
		isPaused = true;
		super.onPause();
		
		keyboardHandler.onSearchActivityPaused(this);
	}
	
	@Override
	protected void onDestroy() {
		keyboardHandler.onSearchActivityDestroyed(this);
		super.onDestroy();
	}
	
	private boolean isPaused = false;
	public boolean isPaused() {
		return isPaused;
	}
}
