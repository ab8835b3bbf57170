package com.zenrelor.maps5.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.MainMapActivity;

public class CompassRotateListener implements SensorEventListener {

	public int perspective = 0;
	private int currentAccuracy = -1;
	private volatile boolean sendOrientationToEngine;

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (currentAccuracy != accuracy) {
			currentAccuracy = accuracy;
		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only orientation events are forwarded, and only once the engine is initialized and
		// sending is enabled.
		if (R66Application.getInstance().isEngineInitialized()
				&& event.sensor.getType() == Sensor.TYPE_ORIENTATION && sendOrientationToEngine) {

			double valueToSend = event.values[0];

			final MainMapActivity activity = Native.getMapActivity();
			
			// With no map activity, the heading is sent without compensation.
			if (activity != null) {
				int mapOrientation = activity.getMapOrientation();

				// compensate the heading for the rotation of the map
				switch (mapOrientation) {
					case 1:
						valueToSend += 90.0d;
						break;
					case 2:
						valueToSend -= 180.0d;
						break;
					case 3:
						valueToSend -= 90.0d;
						break;
					default:
						break;
				}

				// The raw heading lies in 0..360 and the shift is at most 180, so a single wrap is
				// enough. For example, 300 with orientation 1 gives 390, which becomes 30; 10 with
				// orientation 2 gives -170, which becomes 190.
				if (valueToSend < 0)
					valueToSend += 360.0d;
				else if (valueToSend > 360.0d)
					valueToSend -= 360.0d;
			}
			Native.setCompassData(valueToSend, event.values[1], event.values[2]);
		}

	}

	/**
	 * This will get the string resource for this item.
	 * 
	 * @param resource
	 *            The resource being used.
	 * @return The string related to the resource. Returns NULL if nothing was
	 *         found, or if there was an error.
	 */
	private String getStringRes(int resource) {
		String text = null;

		Context context = R66Application.getInstance().getApplicationContext();

		if (context == null) {
			R66Log.error(this, "TSettingsItem: the context is null");
			text = null;
		} else
			text = context.getResources().getString(resource);

		return text;
	}

	public void resetPerspective() {
		perspective = 0;
	}

	/**
	 * Turning sending off also tells the engine that compass data is unavailable, so it stops
	 * relying on stale values.
	 */
	public void setSendOrientationToEngine(boolean status) {
		this.sendOrientationToEngine = status;

		if (!status) {
			Native.setCompassDataUnavailable();
		}
	}

}
