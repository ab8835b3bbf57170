/*
 * A timer task that moves onto the application's UI handler and closes the camera on the map
 * activity, or does nothing when no map activity is registered.
 */
package com.zenrelor.maps5.map;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;

import java.util.TimerTask;

public class CloseCameraTask extends TimerTask
{
	@Override
	public void run()
	{
		R66Application.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				if (Native.getMapActivity() != null)
					Native.getMapActivity().closeCamera();
			}
		});
	}
}
