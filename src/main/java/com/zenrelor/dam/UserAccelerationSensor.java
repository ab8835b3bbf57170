package com.zenrelor.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Forwards the acceleration the user gives the device (gravity removed) to native code, in units
 * of g.
 */
public class UserAccelerationSensor extends GenericSensor {
	float valueUserAccX, valueUserAccY, valueUserAccZ;
	long timestampUserAcc;
	long timestampUserAccSys;
	long previousTimestamp = 0;

	native void PutUserAccelerationData(long timestampSys, float userAccX, float userAccY, float userAccZ);

	public UserAccelerationSensor(Context ctx) {
		super(ctx, Sensor.TYPE_LINEAR_ACCELERATION);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
			timestampUserAccSys = System.currentTimeMillis();
			if (previousTimestamp == 0) {
				previousTimestamp = timestampUserAccSys;
			} else if (previousTimestamp + frequency > timestampUserAccSys) {
				return;
			} else {
				previousTimestamp = timestampUserAccSys;
			}

			timestampUserAcc = event.timestamp;
			valueUserAccX = event.values[0];
			valueUserAccY = event.values[1];
			valueUserAccZ = event.values[2];

			// m/s² to units of g, with the same sign flip as the gravity readings
			PutUserAccelerationData(timestampUserAccSys, valueUserAccX / -9.81F, valueUserAccY / -9.81F, valueUserAccZ / -9.81F);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
