/*
 * Forwards each barometer reading to native code with the wall-clock time in milliseconds. Events
 * that come less than frequency milliseconds after the last forwarded one are skipped.
 */
package com.zenrelor.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Forwards the barometer's atmospheric pressure to native code, in hPa as Android reports it.
 */
public class PressureSensor extends GenericSensor {
	float valuePressure;
	long timestampPres;
	long timestampPresSys;
	long previousTimestamp = 0;

	native void PutPressureData(long timestampSys, float pressure);

	public PressureSensor(Context ctx) {
		super(ctx, Sensor.TYPE_PRESSURE);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
			timestampPresSys = System.currentTimeMillis();
			if (previousTimestamp == 0) {
				previousTimestamp = timestampPresSys;
			} else if (previousTimestamp + frequency > timestampPresSys) {
				return;
			} else {
				previousTimestamp = timestampPresSys;
			}

			timestampPres = event.timestamp;
			// The pressure sensor reports a single value, so only values[0] is read.
			valuePressure = event.values[0];

			PutPressureData(timestampPresSys, valuePressure);
		}
	}

	/**
	 * Accuracy changes are ignored; readings are forwarded whatever their accuracy.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
