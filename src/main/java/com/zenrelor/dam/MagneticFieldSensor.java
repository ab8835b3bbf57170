/*
 * Forwards the magnetometer reading on each of the three axes to native code with the wall-clock
 * time in milliseconds, at most once every frequency milliseconds. The first event always passes.
 */
package com.zenrelor.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Forwards the magnetometer's field strength on each axis to native code, in microtesla.
 */
public class MagneticFieldSensor extends GenericSensor {
	float valueMagneticX, valueMagneticY, valueMagneticZ;
	long timestampMagnetic;
	long timestampMagneticSys;
	long previousTimestamp = 0;

	native void PutMagneticFieldData(long timestampSys, float magneticX, float magneticY, float magneticZ);

	public MagneticFieldSensor(Context ctx) {
		super(ctx, Sensor.TYPE_MAGNETIC_FIELD);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			timestampMagneticSys = System.currentTimeMillis();
			if (previousTimestamp == 0) {
				previousTimestamp = timestampMagneticSys;
			} else if (previousTimestamp + frequency > timestampMagneticSys) {
				return;
			} else {
				previousTimestamp = timestampMagneticSys;
			}

			// event.timestamp is kept here, but native code is given the wall-clock time instead.
			timestampMagnetic = event.timestamp;
			valueMagneticX = event.values[0];
			valueMagneticY = event.values[1];
			valueMagneticZ = event.values[2];

			PutMagneticFieldData(timestampMagneticSys, valueMagneticX, valueMagneticY, valueMagneticZ);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
