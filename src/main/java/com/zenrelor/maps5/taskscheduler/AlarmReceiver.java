/*
 * Runs the engine's scheduled job when the alarm fires, but only while the device is on Wi-Fi and
 * charging. Otherwise it waits for the alarm's next repeat. The alarm is cancelled once the job
 * runs, or once the local hour passes a limit. The two static helpers read the connectivity and
 * plug state and are usable on their own.
 */
package com.zenrelor.maps5.taskscheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;

import com.zenrelor.maps5.engine.Native;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Hour-of-day limit: a non-runnable alarm at hour 8 or later cancels the repeating alarm,
     * while one at hour 7 keeps it.
     */
    static int MAXIMUM_HOURS_PASSED = 7;
	
	public static NetworkType getNetworkType(Context ctx)
	{
	    ConnectivityManager connManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Null when no network is active, which the check below turns into NETTYPE_ANY.
	    NetworkInfo info = connManager.getActiveNetworkInfo();
	    /*
	     * WiFi is always unmetered; without an active connection ANY is returned
	     */
	    NetworkType ret = NetworkType.NETTYPE_ANY;
	    if(info != null && info.isConnectedOrConnecting())
	    {
	        boolean bIsWiFi = (info.getType() == ConnectivityManager.TYPE_WIFI);//WiFi is automatically unmetered
	        ret = bIsWiFi ? NetworkType.NETTYPE_UNMETERED : (info.isRoaming() ? 
	                NetworkType.NETTYPE_ROAMING : NetworkType.NETWORK_NOTROAMING);
	    }
	    return ret;
	}
	
	public static boolean isCharging(Context ctx){
		boolean bRet = false;
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    // A null receiver on the sticky battery broadcast returns the last battery intent without
	    // leaving a registration.
	    Intent batteryStatus = ctx.registerReceiver(null, ifilter);
	    
	    if (batteryStatus != null){
	    	int charging = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		    
	    	// A missing EXTRA_PLUGGED reads as 0, which counts as not charging. Wireless charging
	    	// is checked only from API 17, where that constant exists.
	    	bRet = charging == BatteryManager.BATTERY_PLUGGED_AC ||	    			 
	    			
	    			charging == BatteryManager.BATTERY_PLUGGED_USB ||
	    			
	    			(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && 
	    			 charging == BatteryManager.BATTERY_PLUGGED_WIRELESS);
	    }
	    return bRet;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkType nettype = getNetworkType(context);
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
	    if(nettype == NetworkType.NETTYPE_UNMETERED && isCharging(context)) {
	    	// The PendingIntent is looked up with request code 0 and the received intent, so
	    	// cancel targets the alarm matching them.
	    	PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
	    	am.cancel(pi);
	    	
	    	// Called after the cancel, so later repeats of this alarm do not run the job again.
	    	Native.ExecuteScheduledJob(context);
	    	 
	    }
	    else{
	    	
	    	Calendar cal = Calendar.getInstance();
	    	int hour = cal.get(Calendar.HOUR_OF_DAY);
	    	
	    	if (hour > MAXIMUM_HOURS_PASSED){
	    		//cancel Alarm manager
	    		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		    	am.cancel(pi);
	    		}
	    }
		
	}
}
