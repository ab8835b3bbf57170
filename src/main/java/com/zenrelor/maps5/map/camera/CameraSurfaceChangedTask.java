/*
 * A timer task that releases the engine's camera surface directly on the timer thread, without
 * posting the work elsewhere.
 */
package com.zenrelor.maps5.map.camera;

import com.zenrelor.maps5.engine.Native;

import java.util.TimerTask;

public class CameraSurfaceChangedTask extends TimerTask
{
	@Override
	public void run()
	{
		Native.releaseCamSurface();
	}
}
