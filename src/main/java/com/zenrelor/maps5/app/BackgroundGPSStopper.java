package com.zenrelor.maps5.app;

import android.app.NotificationManager;
import android.content.Context;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.gps.GpsService;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.CommonUIConstants;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is responsible for scheduling the stopping of the GPS receiver when the application goes to the background and is not navigating,
 * thus optimizing the GPS usage resulting in power saving.
 */
public class BackgroundGPSStopper implements ILifeCycleObserver {

	private static BackgroundGPSStopper INSTANCE;

	private static R66Application APPLICATION;

	private static GpsService GPS_SERIVCE;

	/**
	 * 300000 ms is 5 min × 60 s × 1000 ms.
	 */
	private static final long DELAY = 300000; // Time window of 5 minutes (converted to millis) after which, GPS positioning gets stopped.

	// Timer used to trigger the scheduling of the GPS stopping
	private Timer gpsTimer = new Timer(BackgroundGPSStopper.class.getSimpleName());

	// Task used to stop the GPS after DELAY.
	private StopGPSTask stopGPSTask;

	/**
	 * Private constructor to prevent from publicly instantinating this class.
	 */
	private BackgroundGPSStopper(R66Application app) {
	}

	/**
	 * Initializes the Background GPS Stopper class to monitor the application lifecycle events so that the necessary GPS stopping/starting calls are
	 * scheduled.
	 * 
	 * @param gpsService
	 *            The gps service.
	 */
	public final static void initialize(GpsService gpsService) {
		R66Log.debug(BackgroundGPSStopper.class, "Initializing background GPS stopper.");
		// Repeated calls are no-ops, and their gpsService is ignored until destroy() clears
		// INSTANCE.
		if (INSTANCE == null) {

			APPLICATION = R66Application.getInstance();
			GPS_SERIVCE = gpsService;

			INSTANCE = new BackgroundGPSStopper(APPLICATION);
			APPLICATION.addLifeCycleObserver(INSTANCE);
		}
	}

	public final static void destroy() {
		R66Log.debug(BackgroundGPSStopper.class, "Destroying background GPS stopper.");

		if (INSTANCE == null) {
			return;
		} else {
			APPLICATION.removeLifeCycleObserver(INSTANCE);
			INSTANCE.gpsTimer.cancel();
			INSTANCE = null;
		}
	}

	/**
	 * Called to determine when the GPS, if no longer needed, is scheduled to be stopped.
	 */
	private final void onGpsStoppable() {
		if (GPS_SERIVCE.isStarted()) {
			// Schedule the stop of the GPS.
			if (stopGPSTask != null) {
				stopGPSTask.cancel();
			}
			stopGPSTask = new StopGPSTask();
			gpsTimer.schedule(stopGPSTask, DELAY);
			R66Log.debug(BackgroundGPSStopper.class, "Scheduled stopping of GPS..");
		}
	}

	/**
	 * Called when the GPS is required to start running.
	 */
	private final void onGpsRequired() {
		boolean bNeedToStartGPS = false;
		// We have to cancel the scheduled task for stopping the GPS or restart it if it is already stopped.
		if (GPS_SERIVCE.isStarted()) {
			// only relevant if a stop task was previously scheduled
			if (stopGPSTask != null) {
				// run() is synchronized on the same task object, so the state read and cancel()
				// here cannot overlap a running stop. The task is either not yet started or
				// already done.
				synchronized (stopGPSTask) {
					// The currently scheduled task is idle, which means we can cancel it.
					StopGPSTask.State taskState = stopGPSTask.getState();
					if (taskState == StopGPSTask.State.IDLE) {
						// A false result means the Timer no longer holds the task as pending. The
						// GPS is restarted anyway so it is never left stopped while in the
						// foreground.
						boolean cancelled = stopGPSTask.cancel();
						if (cancelled) {
							R66Log.debug(BackgroundGPSStopper.class, "Cancelled stopping of GPS..");
						} else {
							R66Log.warn(BackgroundGPSStopper.class, "Unable to cancel stopping of GPS in time ... preparing to restart..");
							bNeedToStartGPS = true;
						}

						// The task is already finished, we therefore have to restart the GPS.
					} else if (taskState == StopGPSTask.State.FINISHED) {
						bNeedToStartGPS = true;

						// ERROR situation.
					} else {
						// EXECUTING is set and cleared inside the synchronized run(), so under
						// this lock it is not expected to be seen. The GPS is restarted to stay on
						// the required side.
						R66Log.error(BackgroundGPSStopper.class, "Something went terribly wrong here (INCONSISTENT STATE)!");
						bNeedToStartGPS = true;
					}
				}
				// Free space by purging cancelled tasks.
				gpsTimer.purge();
			}
		} else {
			R66Log.debug(BackgroundGPSStopper.class, "GPS was stopped ... preparing to restart..");
			bNeedToStartGPS = true;
		}

		// This is cleared on every path, so the next onGpsStoppable starts with no task on record.
		stopGPSTask = null;
		if (bNeedToStartGPS) {
			GPS_SERIVCE.startGps(APPLICATION.getMainLooper());

			((NotificationManager) APPLICATION.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(StopGPSTask.NOTIFICATION_ID);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zenrelor.maps5.app.ILifeCycleObserver#activityOn(boolean)
	 */
	@Override
	public void activityOn(boolean foreground) {

		// Lifecycle events that arrive before the engine is initialized are ignored entirely.
		if (APPLICATION.isEngineInitialized()) {
			if (foreground) {
				onGpsRequired();
			} else if (!Native.isNavigating() && R66Application.getInstance().isGPSPositioningEnabled()) {
				// Going to the background while navigating, or with positioning disabled,
				// schedules no stop.
				onGpsStoppable();
			}

		}
	}

	public void onStart(int phase) {
	}

	/**
	 * Called from R66Application when a new activity has stopped.
	 * 
	 * @param phase
	 *            The phase of the activity that has stopped.
	 */
	public void onStop(int phase) {
		// Only the end of the navigation phase counts, and only when the app is already in the
		// background.
		if (phase == CommonUIConstants.TNavigationPhase.ENavigation.ordinal()) {
			if (!APPLICATION.isAppInForeground() && R66Application.getInstance().isGPSPositioningEnabled()) {
				onGpsStoppable();
			}
		}
	}

	public void routeUpdated() {
	}

	/**
	 * Task used to stop GPS after the specified period of time.
	 */
	public static class StopGPSTask extends TimerTask {

		/**
		 * Enum representing the state of the task.
		 */
		public enum State {
			IDLE, EXECUTING, FINISHED;
		}

		// ID for the notfication that will be shown when the GPS have been stopped. It is used to cancel the notification when needed.
		private static final int NOTIFICATION_ID = 12436789;

		// Id of the "disconnected" notification title.
		private static final int NOTIFICATION_TITLE_ID = R.string.eStrGPSDisconnected;

		/**
		 * This is evaluated when StopGPSTask is first loaded, so R66Application.getInstance() must
		 * already return the application by then.
		 */
		private static final int NOTIFICATION_ICON_ID = R66Application.getInstance().getIconId();

		// Helper flag to determine if the notification should be shown after the GPS has been stopped due to no longer being used in navigation.
		private static final boolean SHOW_NOTIFICATION = false;

		// Initial state of the scheduler.
		private State state = State.IDLE;

		// Flag used to mark that a specific run should be cancelled.
		private boolean cancelled = false;

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.TimerTask#cancel()
		 */
		@Override
		public boolean cancel() {
			// The flag is set only while IDLE. run() checks it under the task lock, so a run the
			// Timer has already dequeued still skips the stop.
			if (this.state == State.IDLE) {
				this.cancelled = true;
			}

			return super.cancel();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.TimerTask#run()
		 */
		@Override
		public synchronized void run() {
			if (this.cancelled) {
				R66Log.debug(BackgroundGPSStopper.class, "Cancelled GPS stop task at the last moment!");

			} else {

				this.state = State.EXECUTING;
				// Positioning is checked again because it may have been disabled during the delay.
				if (R66Application.getInstance().isGPSPositioningEnabled()) {
					GPS_SERIVCE.stopGps();
					R66Log.debug(BackgroundGPSStopper.class, "GPS stop task executed successfully!");
				}

				// FINISHED is set even when the GPS was not stopped, so onGpsRequired will still
				// call startGps.
				this.state = State.FINISHED;
			}
		}

		/**
		 * Returns the current state of the scheduled task.
		 * 
		 * @return The desired state.
		 */
		public final State getState() {
			return this.state;
		}
	}
}
