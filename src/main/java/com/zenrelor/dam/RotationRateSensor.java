/*
 * Forwards the gyroscope's rotation rates around the three axes to native code unchanged, with the
 * wall-clock time in milliseconds, throttled to one event every frequency milliseconds.
 */
package com.zenrelor.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Forwards the gyroscope's rotation rate around each axis to native code, in rad/s.
 */
public class RotationRateSensor extends GenericSensor {
	float valueRotationX, valueRotationY, valueRotationZ;
	long timestampRotation;
	long timestampRotationSys;
	long previousTimestamp = 0;

	native void PutRotationRateData(long timestampSys, float rotationRateX, float rotationRateY, float rotationRateZ);

	public RotationRateSensor(Context ctx) {
		super(ctx, Sensor.TYPE_GYROSCOPE);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			timestampRotationSys = System.currentTimeMillis();
			if (previousTimestamp == 0) {
				previousTimestamp = timestampRotationSys;
			} else if (previousTimestamp + frequency > timestampRotationSys) {
				return;
			} else {
				previousTimestamp = timestampRotationSys;
			}

			timestampRotation = event.timestamp;
			valueRotationX = event.values[0];
			valueRotationY = event.values[1];
			valueRotationZ = event.values[2];

			PutRotationRateData(timestampRotationSys, valueRotationX, valueRotationY, valueRotationZ);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
