package com.zenrelor.dam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Receiver for ACTION_BATTERY_CHANGED that passes the charge level and state to native code
 * through PutBatteryData. The broadcast is sticky, so registering delivers the current state at
 * once.
 */
public class BatterySensor extends BroadcastReceiver {
	long timestampBatterySys;

	public BatterySensor()
	{
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
		{
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// BatteryManager.BATTERY_STATUS_* (unknown, charging, discharging, not charging, full)
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

			// Charge from 0 to 1, or -1 when the broadcast carries no level.
			float batteryLevel = -1;
			if (level >= 0 && scale > 0)
			{
				batteryLevel = level / (float)scale;
			}

			timestampBatterySys = System.currentTimeMillis();
			BatterySensor.PutBatteryData(timestampBatterySys, batteryLevel, status);
		}
	}

	/**
	 * Implemented in native code.
	 */
	public static native void PutBatteryData(long timestampSys, float batteryLevel, int batteryStatus);
}
