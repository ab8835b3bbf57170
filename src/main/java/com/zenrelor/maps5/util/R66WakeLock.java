/*
 * Turns the screen backlight on and off by acquiring and releasing one Android wake lock, with a
 * lock taken by the controller overriding other callers.
 */
package com.zenrelor.maps5.util;

import android.content.Context;
import android.os.PowerManager;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.settings.SettingsManager;

public class R66WakeLock
{
	public R66WakeLock(R66Application app)
	{
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright; ON_AFTER_RELEASE restarts the
		// screen timeout on release.
		wakeLock = ((PowerManager) app.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "a Tag");
		R66Log.info("Null wakeLock"," (re)Created wakeLock");
		
	}
	
    public void setBacklightOn(boolean onState, boolean fromController)
    {
    	// Once the controller turns the light on, calls without fromController are ignored until
    	// the controller turns it off: (true,true) acquires, then (false,false) does nothing, then
    	// (false,true) releases.
    	if( !lockedFromController || fromController ) {
    		
    		lockedFromController = (fromController?onState:lockedFromController);
    		// The isHeld checks keep repeated calls from acquiring or releasing twice.
    		if (onState && !wakeLock.isHeld())
    		{
    			wakeLock.acquire();
    		}
	    	else if (!onState && wakeLock.isHeld() )
	    	{
	    		wakeLock.release();	
	    	}
    	}
    }
    
    public void setBacklightOn(boolean onState)
    {
    	setBacklightOn(onState, false);
    }

    /**
     * The backlight setting (SettingsManager.BACKLIGHT_*): always on holds the screen on, any other
     * value lets it go unless the engine's controller holds it.
     */
    public void setBacklightOn(int backlight)
    {
    	setBacklightOn(backlight == SettingsManager.BACKLIGHT_ALWAYS_ON, false);
    }
    
    public boolean isBacklightOn()
    {
    	return wakeLock.isHeld();
    }
    
    private PowerManager.WakeLock wakeLock;
    private boolean lockedFromController = false;
    
}
