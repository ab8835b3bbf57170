/*
 * Watches orientation events and reports the display rotation index to the native
 * PutDeviceOrientationData, with a wall-clock millisecond timestamp, only when that index changes.
 * The constructor builds the listener, Start enables it and Stop disables it. GetAvailability
 * reports 1 once construction completes.
 */
package com.zenrelor.dam;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

public class DeviceOrientationSensor {
	
	public DeviceOrientationSensor(Context ctx)
	{
		System.out.println("[DEV] Construct");
		
		  // A null context is only logged; the getSystemService call below then throws
		  // NullPointerException.
		  if (ctx == null)
			{
			  System.out.println("[DEV] Context is NULL");
			}
		
			final WindowManager wm  = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);

			mOrientationEventListener = new OrientationEventListener(ctx,SensorManager.SENSOR_DELAY_NORMAL) 
			{
				@Override
				public void onOrientationChanged(int orientation) {
					Display display = wm.getDefaultDisplay();
					// The angle passed to the callback is not used. Only the display rotation
					// index (0 to 3) is compared, so events within one rotation send nothing.
					int tmp_nNaturalOrientation = display.getRotation();  
					
					if( tmp_nNaturalOrientation != currentRotation_ )
					{
						
							System.out.println("[DEV] prepare to send data");
						 timestampDeviceOrientationSys = System.currentTimeMillis();
						 PutDeviceOrientationData(timestampDeviceOrientationSys, tmp_nNaturalOrientation);
						 
						 System.out.println("[DEV] data sent");
						 currentRotation_ = tmp_nNaturalOrientation;
					}
				}
			};
			
			availability=1;
			started=false;
			initialized  = true;
	}
	
	/**
	 * Starts at 0, so the first report happens only when the rotation index differs from 0.
	 */
	int currentRotation_ = 0;

	native void PutDeviceOrientationData( long timestamp, int degreesFromNATURALOrientation );
	private OrientationEventListener mOrientationEventListener = null;
	boolean initialized=false;
	boolean started;
	
	int availability;
	long timestampDeviceOrientationSys;
	long timestampAcc;
	
	/**
	 * Returns 0 and marks the listener started even when the device cannot detect orientation; in
	 * that case the listener is not enabled and no data is sent.
	 */
	public int Start() {
		int rezult=-1;

		if (mOrientationEventListener != null) 
		{
			if (mOrientationEventListener.canDetectOrientation()) 
			{ 
				mOrientationEventListener.enable(); 

			} 
			rezult=0;
			started=true;
		}

		return rezult;
	}

	
	/**
	 * Returns -1 unless Start succeeded earlier.
	 */
	public int Stop() {
		int rezult=-1;

		if ((mOrientationEventListener != null)&&(started))
		{ 
			if (mOrientationEventListener.canDetectOrientation()) {
				mOrientationEventListener.disable();
			}
			rezult=0;
			started=false;
			
		}
	

		return rezult;
	}
	
	public int GetAvailability() {
		
		return initialized==false?-1:availability;
	}

}
