/*
 * Converts each rotation-vector event into roll, pitch and yaw in radians and passes them to
 * native code with the wall-clock time in milliseconds. Events that arrive less than frequency
 * milliseconds after the last forwarded one are dropped.
 */
package com.zenrelor.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Turns the rotation vector into roll, pitch and yaw (radians) and forwards them to native code.
 */
public class AttitudeSensor extends GenericSensor {
	float valueRoll, valuePitch, valueYaw;
	long timestampAtt;
	long timestampAttSys;
	/**
	 * Zero means nothing has been forwarded yet, so the first event always passes.
	 */
	long previousTimestamp = 0;
	/**
	 * Reused on every event; with nine elements, getRotationMatrixFromVector fills a 3x3 matrix.
	 */
	float[] rotationMatrix = new float[9];
	float[] orientation = new float[3];

	native void PutAttitudeData(long timestampSys, float roll, float pitch, float yaw);

	public AttitudeSensor(Context ctx) {
		super(ctx, Sensor.TYPE_ROTATION_VECTOR);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
			timestampAttSys = System.currentTimeMillis();
			if (previousTimestamp == 0) {
				previousTimestamp = timestampAttSys;
			} else if (previousTimestamp + frequency > timestampAttSys) {
				return;
			} else {
				previousTimestamp = timestampAttSys;
			}

			timestampAtt = event.timestamp;
			SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
			// getOrientation gives azimuth (around -Z), pitch (around X) and roll (around Y)
			SensorManager.getOrientation(rotationMatrix, orientation);
			// getOrientation fills azimuth, pitch and roll in that order, while native code takes
			// them reversed, as roll, pitch, yaw.
			valueYaw = orientation[0];
			valuePitch = orientation[1];
			valueRoll = orientation[2];

			PutAttitudeData(timestampAttSys, valueRoll, valuePitch, valueYaw);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
