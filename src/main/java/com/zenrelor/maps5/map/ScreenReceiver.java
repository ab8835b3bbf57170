/*
 * Handles screen-off, screen-on and user-present broadcasts. The static isScreenOn flag lets
 * Native.onScreenOff and Native.onScreenOn run only on a real state change, and only once the
 * engine is initialized. Screen-off also stops the app through the top activity and, when
 * show-when-locked is forced, clears those flags on the map activity. Screen-on and user-present
 * update the requested orientation every time.
 */
package com.zenrelor.maps5.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrelor.maps5.actionbar.R66ActionBarActivity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;

public class ScreenReceiver extends BroadcastReceiver {

    private static boolean isScreenOn = true;

    public static boolean flagActionUserPresent = false;

    /**
     * The FakeActivity last created; it keeps itself here.
     */
    public static volatile FakeActivity fakeActivity = null;

	@Override
	public void onReceive(Context context, Intent intent) {

        R66Log.debug(this, "ScreenReceiver event!");

        MainMapActivity mapActivity = Native.getMapActivity();

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if (isScreenOn) {
                isScreenOn = false;

                if (R66Application.getInstance().isEngineInitialized()) {
                    Native.onScreenOff();
                }
            }

            R66Application.onStopApp(Native.getTopActivity());

            if (mapActivity != null) {
                if (R66ActionBarActivity.getForceShowWhenLocked())
                    mapActivity.removeShowWhenLockedFlags();
            }
            
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

            R66Application.getInstance().updateRequestedOrientation();

            // When both screen-on and user-present arrive for one unlock, only the first of them
            // calls Native.onScreenOn.
            if (!isScreenOn) {
                isScreenOn = true;

                if (R66Application.getInstance().isEngineInitialized()) {
                    Native.onScreenOn();
                }
            }
        }
	}

	public static boolean isScreenOn() {
		return isScreenOn;
	}
}
