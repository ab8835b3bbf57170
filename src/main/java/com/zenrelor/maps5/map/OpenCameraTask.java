/*
 * A timer task that posts a camera-open request for the map activity to the UI handler, so the
 * request does not run on the timer thread.
 */
package com.zenrelor.maps5.map;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;

import java.util.TimerTask;

class OpenCameraTask extends TimerTask
{
	@Override
	public void run()
	{
		R66Application.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				Native.getMapActivity().openCamera();
			}
		});
	}
}
