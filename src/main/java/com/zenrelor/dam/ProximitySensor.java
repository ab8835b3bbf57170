package com.zenrelor.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Tells native code whether something is near the screen. Not throttled: the proximity sensor
 * reports only changes, so every event is forwarded.
 */
public class ProximitySensor extends GenericSensor {
	float valueDistance;
	boolean valueNear;
	long timestampProx;
	long timestampProxSys;

	native void PutProximityData(long timestampSys, boolean near);

	public ProximitySensor(Context ctx) {
		super(ctx, Sensor.TYPE_PROXIMITY);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			timestampProxSys = System.currentTimeMillis();
			timestampProx = event.timestamp;
			// Distance in cm; many sensors only report 0 (near) or their maximum range (far).
			valueDistance = event.values[0];
			valueNear = valueDistance < event.sensor.getMaximumRange();

			PutProximityData(timestampProxSys, valueNear);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
