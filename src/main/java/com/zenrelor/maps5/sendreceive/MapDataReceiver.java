/*
 * Passes every broadcast it receives to SendReceiveManager: it wraps the original intent as the
 * RECEIVER_INTENT extra and starts that service with it, so all handling happens in the service.
 */
package com.zenrelor.maps5.sendreceive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MapDataReceiver extends BroadcastReceiver {

	private static final String TAG = "R66::MapDataReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "onReceive() - Start.");

		Intent startHandlerServiceIntent = new Intent(context, SendReceiveManager.class);
		startHandlerServiceIntent.putExtra("RECEIVER_INTENT", intent);
		context.startService(startHandlerServiceIntent);
	}
}
