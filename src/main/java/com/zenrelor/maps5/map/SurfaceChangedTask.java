/*
 * A TimerTask that tells the engine to start rendering, but only when MainMapActivity is the top
 * activity.
 */
package com.zenrelor.maps5.map;

import android.app.Activity;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;

import java.util.TimerTask;

public class SurfaceChangedTask extends TimerTask {

	@Override
	public void run() {
		
		final Activity top = Native.getTopActivity();
		if(top != null && top instanceof MainMapActivity) {
			
			R66Log.debug(this, "SurfaceChangedTask.run(): Native.startRendering()!");

			Native.startRendering();
		}
	}

}
