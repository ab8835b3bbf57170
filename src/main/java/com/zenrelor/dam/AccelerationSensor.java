package com.zenrelor.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Forwards the raw accelerometer (gravity included) to native code, in units of g.
 */
public class AccelerationSensor extends GenericSensor {
	float valueAccX, valueAccY, valueAccZ;
	long timestampAcc;
	long timestampAccSys;
	long previousTimestamp = 0;

	native void PutAccelerationData(long timestampSys, float accX, float accY, float accZ);

	public AccelerationSensor(Context ctx) {
		super(ctx, Sensor.TYPE_ACCELEROMETER);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Throttled as GravitySensor does: the first event passes and sets the reference time.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			timestampAccSys = System.currentTimeMillis();
			if (previousTimestamp == 0) {
				previousTimestamp = timestampAccSys;
			} else if (previousTimestamp + frequency > timestampAccSys) {
				return;
			} else {
				previousTimestamp = timestampAccSys;
			}

			timestampAcc = event.timestamp;
			valueAccX = event.values[0];
			valueAccY = event.values[1];
			valueAccZ = event.values[2];

			// m/s² to units of g, with the same sign flip as the gravity readings
			PutAccelerationData(timestampAccSys, valueAccX / -9.81F, valueAccY / -9.81F, valueAccZ / -9.81F);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
