/*
 * Reads gravity readings and forwards them to native code no more often than once every frequency
 * milliseconds of wall-clock time. The three axis values are divided by -9.81, so they arrive in
 * units of g with the sign flipped: 9.81 becomes -1.0.
 */
package com.zenrelor.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class GravitySensor extends GenericSensor {
	float valueGravityX, valueGravityY, valueGravityZ;
	long timestampGrav;
	long timestampGravSys;
	long previousTimestamp = 0;

	native void PutGravityData(long timestampSys, float gravityX, float gravityY, float gravityZ);

	public GravitySensor(Context ctx) {
		super(ctx, Sensor.TYPE_GRAVITY);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
			timestampGravSys = System.currentTimeMillis();
			// The first event only records its time and is forwarded. After that, with the
			// previous time at 1000 and frequency at 25, an event at 1020 is dropped and one at
			// 1025 is forwarded.
			if (previousTimestamp == 0) {
				previousTimestamp = timestampGravSys;
			} else if (previousTimestamp + frequency > timestampGravSys) { 
				return;
			} else {
				previousTimestamp = timestampGravSys;
			}

			// The sensor's own event timestamp is stored, but the native call receives the
			// wall-clock time instead.
			timestampGrav = event.timestamp;
			valueGravityX = event.values[0];
			valueGravityY = event.values[1];
			valueGravityZ = event.values[2];

			// Normalised to units of g
			PutGravityData(timestampGravSys, valueGravityX / -9.81F, valueGravityY / -9.81F, valueGravityZ / -9.81F);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
