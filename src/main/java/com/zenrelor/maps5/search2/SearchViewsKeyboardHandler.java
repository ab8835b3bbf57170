/*
 * Shows and hides the soft keyboard for search screens in response to their lifecycle calls. The
 * screen registered by onSearchActivityPreCreate or onSearchActivityResuming is the one whose
 * default focused view is used, so those calls must come before post-resume. Automatic showing and
 * hiding is skipped when isAutoShowHideKeyboardMode says no. The visible flag and the remembered
 * window token link each showKeyboard call to the next hideKeyboard call.
 */
package com.zenrelor.maps5.search2;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.config.DPIProperties;

/**
 * Class handling the software keyboard visibility in various search-related screens.
 * The aim is at a consistent way of showing/hiding the keyboard. 
 */
public class SearchViewsKeyboardHandler {
	
	private R66SearchActivity currentActivity;
	
	/**
	 * Fetched once from the application context when the class loads, and shared by all instances.
	 */
	private static final InputMethodManager INPUT_MANAGER =
            (InputMethodManager)R66Application.getInstance()
            	.getSystemService(Context.INPUT_METHOD_SERVICE);
	
	/**
	 * Stops showKeyboard from acting twice in a row; hideKeyboard resets it.
	 */
	private boolean keyboardVisible = false;
	
	/**
	 * Remembered from the last show, so hiding can target that window even after focus has moved.
	 */
	private IBinder windowToken = null;
	
	/**
	 * @return always <code>false</code>
	 */
	private boolean exitWhenKeyboardHides(boolean areAllItemsVisible) {
		return false;
	}

    public void onSearchActivityPreCreate(R66SearchActivity activity) {
    	currentActivity = activity;
    }

    public void onSearchActivityResuming(R66SearchActivity aActivity) {
       	currentActivity = aActivity;
    }

    public void onSearchActivityPostResuming(R66SearchActivity aActivity) {

       	// The view is focused before showSoftInput, because the input method acts on the focused
       	// view. Without auto mode, or when the screen needs no keyboard, the keyboard is hidden.
       	if (aActivity.needKeyboardVisible() && isAutoShowHideKeyboardMode()) {
       		aActivity.getDefaultFocusedView().requestFocus();
      		showKeyboard();
       	} else {
       		hideKeyboard();
       	}
    }

    public void onSearchActivityPaused(R66SearchActivity aActivity) {
        
        // Pause and destroy hide the keyboard only in auto mode.
        if(isAutoShowHideKeyboardMode()) {
        	hideKeyboard();
        }
        
    }

    public void onSearchActivityDestroyed(R66SearchActivity aActivity) {

        if(isAutoShowHideKeyboardMode()) {
        	hideKeyboard();
        }
       
    } 

    public void orientationChanged() {
    	// do nothing
    }
   
    /**
     * This method is called from R66SearchActivity.onSizeChanged. 
     * 
     * @return always <code>false</code>
     */
    public boolean onSizeChanged(int w, int h, int oldw,
			int oldh, boolean areAllItemsVisible, int listVH) {
    	return false;
    }
    
    
    public void showKeyboard() {

        if (!keyboardVisible && currentActivity != null) {
        	View defaultView = currentActivity.getDefaultFocusedView();
        	if(defaultView != null) {
        		INPUT_MANAGER.showSoftInput(defaultView, 0);
        		windowToken = defaultView.getWindowToken();
                // fall back to the application window token
                if(windowToken == null) {
                    windowToken = defaultView.getApplicationWindowToken();
                }
        		keyboardVisible = true;
        	}
        }
    }

    public void hideKeyboard() {

        if (!keyboardVisible) 
        	;

        // Hides through the stored token and again through the current view's application token,
        // covering both windows. The visible flag is cleared whether or not either call ran.
        if (windowToken != null) {
            INPUT_MANAGER.hideSoftInputFromWindow(windowToken, 0);
        }

        if (currentActivity != null && currentActivity.getDefaultFocusedView() != null) {
            INPUT_MANAGER.hideSoftInputFromWindow(currentActivity.getDefaultFocusedView().getApplicationWindowToken(), 0);
        }

        keyboardVisible = false;
    }


    private boolean isAutoShowHideKeyboardMode() {
        
    	// Each check below can only turn the result off, so any single one disables auto mode,
    	// including fullscreen input.
    	boolean result = true;
        
        if(INPUT_MANAGER.isFullscreenMode()) {
        	result = false;
        }

        // disabled in landscape on API level 8 and below
        if(Build.VERSION.SDK_INT <= 8 
        		&& currentActivity != null
        		&& currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            result = false;
        }
        
        // disabled at 156 dpi
        if (DPIProperties.getInstance().getDPI() == 156 ) {
        	result = false;
        }
        
        return result;
    }
    
}
