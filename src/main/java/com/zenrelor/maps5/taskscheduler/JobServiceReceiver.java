package com.zenrelor.maps5.taskscheduler;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.zenrelor.maps5.engine.Native;

@SuppressLint("NewApi") 
public class JobServiceReceiver extends JobService {
    private static final String TAG = "SyncService";
	
    @Override
    public boolean onStartJob(final JobParameters params) {

    	Native.ExecuteScheduledJob(getApplicationContext());
        
    	// Returning false reports the job as finished. Returning true from onStopJob asks the
    	// system to reschedule it.
    	return false;
    }

	@Override
	public boolean onStopJob(final JobParameters params) {
		return true;   	 
	}
}
