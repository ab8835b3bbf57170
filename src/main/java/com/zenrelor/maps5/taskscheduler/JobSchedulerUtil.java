package com.zenrelor.maps5.taskscheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class JobSchedulerUtil {
	
    /*
     * secondsDelay means, that AT LEAST provided number of seconds must elapse for job execution
     * a negative secondsDelay schedules the job for the next midnight
     */
	public static void scheduleJob(Context context, int secondsDelay, int secondsMaxDelay){
		
		Calendar cal = Calendar.getInstance();
		
		// A negative delay targets the next midnight. At 22:30, for example, the alarm starts at
		// 00:00:00.000 the next day.
		if (secondsDelay < 0){ 
			//Set next midnight 
			cal.add(Calendar.DAY_OF_MONTH,1); 
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.MINUTE,0);
			cal.set(Calendar.SECOND,0);
			cal.set(Calendar.MILLISECOND,0);
						
			secondsDelay = 0; // zeroed as it's absolut date-time stamp
		}
		
		scheduleJobViaAlarmManager(context, cal, secondsDelay, secondsMaxDelay);
	}
	
	public static void scheduleJobViaAlarmManager(Context context,  Calendar  cal, int secondsDelay, int secondsMaxDelay){
		
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		Intent alarmIntent = new Intent(context, AlarmReceiver.class);
		 
		// Request code 0 with FLAG_UPDATE_CURRENT replaces any earlier alarm for this receiver.
		// 300000 ms is a five-minute repeat, and RTC_WAKEUP wakes the device.
		PendingIntent alarmPendingIntent  =  PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// repeat every five minutes
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
				cal.getTimeInMillis() + secondsDelay * 1000, //Sleep time 
		            300000L, 
		            alarmPendingIntent);
	}
		
}
