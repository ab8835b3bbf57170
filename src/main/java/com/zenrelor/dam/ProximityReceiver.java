package com.zenrelor.dam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * Receives the PROX_ALERT broadcasts raised by the proximity alerts GPSSensor.AddAlert sets, and
 * tells native code that an area was entered or left.
 */
public class ProximityReceiver extends BroadcastReceiver {

	/**
	 * Extra of the alert intent that names the area (the regionIdentifier given to AddAlert).
	 */
	static final String EXTRA_AREA_IDENTIFIER = "com.zenrelor.dam.AREA_IDENTIFIER";

	public ProximityReceiver()
	{
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// LocationManager adds KEY_PROXIMITY_ENTERING: true on entering, false on leaving.
		boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
		String areaIdentifier = intent.getStringExtra(EXTRA_AREA_IDENTIFIER);

		System.out.println("ProximityReceiver: " + (entering ? "entering " : "leaving ") + areaIdentifier);

		if (entering)
			GPSSensor.JNIOnEnterAlertArea(areaIdentifier);
		else
			GPSSensor.JNIOnExitAlertArea(areaIdentifier);
	}
}
