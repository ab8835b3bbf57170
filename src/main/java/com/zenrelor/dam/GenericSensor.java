/*
 * Wraps the default sensor of one type from SensorManager for subclasses that override
 * onSensorChanged. Start registers the listener using frequency as its sampling period, Stop
 * unregisters only after a successful Start, and GetAvailability reports 1 or 0 for whether the
 * sensor exists, or -1 if construction failed.
 */
package com.zenrelor.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class GenericSensor implements SensorEventListener {
	Context m_context;
	SensorManager theSensorManager;
	Sensor m_sensor;
	int availability;
	boolean started;
	boolean initialized=false;
	/**
	 * Also used by subclasses as the minimum gap between forwarded events.
	 */
	int frequency = 25; //in milliseconds
	

	public GenericSensor(Context ctx, int sensorType) {
		try
		{
			theSensorManager = (SensorManager)ctx.getSystemService(Context.SENSOR_SERVICE);
			m_context = ctx;
			m_sensor = theSensorManager.getDefaultSensor(sensorType);
	
			if (m_sensor == null) {
				availability = 0;
			} else {
				availability = 1;
			}
			started = false;
			initialized = true;
		}
		catch(Exception e)
		{
			System.out.println("Sensor Not Available "+ sensorType);
			availability = 0;
		}
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
	}

	public int Start() {
		int rc = -1;
		if (m_sensor != null) {
			//Converting frequency into micrseconds
			theSensorManager.registerListener(this, m_sensor, frequency*1000);
			started = true;
			rc = 0;
		}
		return rc;
	}

	public int Stop() {
		int rc = -1;

		if (m_sensor != null && started) {
			theSensorManager.unregisterListener(this, m_sensor);
			started = false;
			rc = 0;
		}
		return rc;
	}

	public int GetAvailability() {
		if (initialized)
			return availability;
		else
			return -1;
	}
}
