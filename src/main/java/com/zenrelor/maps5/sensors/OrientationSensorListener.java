/*
 * Classifies how the device is held from one accelerometer reading and stores the result as an
 * integer code in the default shared preferences under a fixed key. It then notifies the optional
 * listener. After the first accepted event, every later event is ignored.
 */
package com.zenrelor.maps5.sensors;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;

public class OrientationSensorListener implements SensorEventListener {

	private Context context;
	/**
	 * Cleared after the first accepted reading; the synchronized block keeps two concurrent events
	 * from both passing this check.
	 */
	private boolean interpretSensorData = true;
	private OrientationListener listener;

	public OrientationSensorListener(Context context,
			OrientationListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Not used 
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// the orientation should be composed only once,
		// so we check initially 
		synchronized (this) {
			// Events from other sensors, or with fewer than three values, are skipped and leave
			// the reading open.
			if ((interpretSensorData) && (event != null) && (event.sensor != null)
					&& (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
					&& (event.values != null) && (event.values.length > 2)) {
				// base the orientation on the force measured on the phone's
				// x and y axis
				float x = event.values[0];
				float y = event.values[1];

				int forcedOrientation = 1;
				// A y force within ±4.7 lets the sign of x choose 0 (x >= 0) or 8. Otherwise the
				// code stays 1, or becomes 9 when y is negative. Example: x=-9.5, y=0.3 gives 8.
				if (y < 4.7 && y > -4.7) {
					if (x >= 0) {
						forcedOrientation = 0;
					} else {
						forcedOrientation = 8;
					}
				} else {
					if (y < 0) {
						forcedOrientation = 9;
					}
				}

				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				// commit writes synchronously, so the listener below can already read the new
				// value.
				preferences
						.edit()
						.putInt("com.zenrelor.device.real.orientation", forcedOrientation)
						.commit();
				if (listener != null) {
					listener.onOrientationUpdated();
				}

				// stop reading the orientation
				interpretSensorData = false;
			}
		}
	}
	
	public interface OrientationListener {
		public void onOrientationUpdated();
	}
}
