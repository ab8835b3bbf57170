/*
 * Turns orientation-sensor azimuth readings into a compass direction corrected for display
 * rotation, and passes it with a wall-clock timestamp and the last reported accuracy to the native
 * PutCompassData. Readings are throttled so that at most one is forwarded per frequency
 * milliseconds. After the rotation correction, the angle is wrapped back by one turn of 360.
 */
package com.zenrelor.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.view.WindowManager;

public class CompassSensor extends GenericSensor {

	public CompassSensor(Context ctx)
	{
		super(ctx,Sensor.TYPE_ORIENTATION);
	}
	
	/**
	 * Accuracy sent until the first onAccuracyChanged for this sensor type.
	 */
	private int m_accuracy = 23;
	
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if(sensor.getType() == Sensor.TYPE_ORIENTATION)
			m_accuracy = accuracy;

	}
	
	 long previousTimestamp = 0;
	 
	@Override
	public void onSensorChanged(SensorEvent event) {
		 if (event.sensor.getType() == Sensor.TYPE_ORIENTATION)
         {
			 long timestamp = System.currentTimeMillis();
			 
			 // The first event only sets the reference time. Later events are dropped until
			 // frequency ms have passed; with frequency 100, events at 1000, 1050 and 1100 ms
			 // forward the first and third.
			 if( previousTimestamp == 0 )
				 previousTimestamp = timestamp;
			 else
			 if(previousTimestamp + frequency > timestamp)
				 return;
			 
			 
			 previousTimestamp = timestamp;
			
			 
			 float tDirection = event.values[0];
			 
				 WindowManager mWindowManager = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
				 
			     int mOrientation = mWindowManager.getDefaultDisplay().getRotation();
			     
			     // Converts the azimuth from the device frame to the display frame: rotation index
			     // 1 with azimuth 30 gives -60, which the wrap below turns into 300.
			     switch (mOrientation) 
			     {
			     	case 1: // Surface.ROTATION_90
			        	tDirection -= 90; 
			       break;
			     	case 2: // Surface.ROTATION_180
			        	tDirection -= 180; 
			       break;
			     	 case 3: // Surface.ROTATION_270
			        	tDirection += 90; 
			       break;                

			     }
			     
			     double tTimeStemp =  timestamp;
					
					// Only one 360 correction is applied: rotation 3 with azimuth 300 gives 390,
					// then 30. A value of exactly 360 is kept.
					if (tDirection < 0) {
						tDirection += 360;
					} else if (tDirection > 360) {
						tDirection -= 360;
					}
						
					PutCompassData(tTimeStemp, tDirection,m_accuracy);
         }

	}
	 public static native void PutCompassData( double timestampCompass, float direction, int accuracy);
}
