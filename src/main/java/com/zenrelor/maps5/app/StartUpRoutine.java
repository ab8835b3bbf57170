/*
 * Runs a list of StartUpTask objects on a low-priority background thread. Each task that reports
 * success is removed, and the rest are kept for a later run. While offline, an online task halts
 * the run, and going online restarts it if tasks remain. Between tasks the thread waits while the
 * app is not in the foreground, until activityOn(true) wakes it.
 */
package com.zenrelor.maps5.app;

import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.network.OnlineModeHandler;

import java.util.ArrayList;
import java.util.List;

public class StartUpRoutine implements Runnable, ILifeCycleObserver,
		OnlineModeHandler.IOnlineListener {

	private static StartUpRoutine instance;
	private boolean started;
	private List<StartUpTask> tasks = new ArrayList<StartUpTask>(8);

	private StartUpRoutine() {
	}

	public final boolean isStarted() {
		return started;
	}

	public final boolean isCompleted() {
		// A task that ran but returned false stays in the list, so completion means every task has
		// succeeded.
		boolean completed = tasks.size() == 0;
		return completed;
	}

	public static final StartUpRoutine initInstance() {
		if (instance == null) {
			instance = new StartUpRoutine();
			instance.startBroadcastReceivers(R66Application.getInstance());
			R66Application.getInstance().getOnlineModeHandler()
					.addOnlineStatusListener(instance);
		}

		return instance;
	}

	public synchronized void start() {
		// started is set before the thread starts, so a second call cannot launch another routine.
		if (!isStarted() && !isCompleted()) {
			Thread routine = new Thread(this);
			routine.setPriority(Thread.MIN_PRIORITY);
			routine.setName("_R66_StartUpRoutine");
			started = true;
			routine.start();
		}
	}

	@Override
	public void run() {
		started = true;

		R66Application application = R66Application.getInstance();
		OnlineModeHandler onlineHandler = application
				.getOnlineModeHandler();
		application.addLifeCycleObserver(this);

		for (int i = 0; i < tasks.size(); i++) {
			StartUpTask t = tasks.get(i);
			if (t.isOnline() && !onlineHandler.isOnline()) {
				// The first online task met while offline ends the run, and every task after it,
				// offline ones too, waits for the next start.
				break;
			} else {

				R66Log.debug(this, t.name);

				try {
					t.execute();
				} catch (Throwable tr) {
					R66Log.error(StartUpRoutine.class, tr.getMessage(), tr);
				}
				if (t.isExecuted()) {
					tasks.remove(t);
					// Stepping back makes up for the removal, which shifts the next task into
					// index i.
					i--;
				}
				coolDownThread();
			}
		}

		application
				.removeLifeCycleObserver(this);
		// The online listener stays registered while tasks remain, so going online can restart
		// them.
		if (tasks.size() == 0) {
			R66Application.getInstance().getOnlineModeHandler()
					.removeOnlineStatusListener(this);
		}

		started = false;

	}

	private boolean applicationOn = true;

	private Object syncObj = new Object();

	// blocks the routine while the application is not in the foreground
	private void coolDownThread() {
		synchronized (syncObj) {
			// Waits without a loop, so one notify from activityOn(true) lets the routine continue.
			if (!applicationOn
					|| !R66Application.getInstance().isAppInForeground()) {
				try {
					syncObj.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * start receivers which listens for system events
	 * 
	 * @param r66Application
	 * @return always true
	 */
	public boolean startBroadcastReceivers(final R66Application r66Application) {
		boolean rv = true;
		 r66Application.startPowerManagementReceiver();
		 r66Application.startCardEventReceiver();

		// start in UI thread
		r66Application.getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				r66Application.startTelephonyManagerMap();
			}
		});

		r66Application.getR66WakeLock();
		r66Application.startPhoneLanguageReceiver();
		r66Application.getCompassSensor()
				.setSendOrientationToEngine(true);

		r66Application.startUse24HoursSettingObserver();

		return rv;
	}

	@Override
	public void activityOn(boolean on) {

		if (on) {
			synchronized (syncObj) {
				applicationOn = true;
				syncObj.notify();

			}
		} else {
			applicationOn = false;
		}
	}

	@Override
	public void onlineStatusChanged(boolean online) {
		if (online && !started) {
			if (tasks.size() > 0) {
				instance.start();
			}
		}

	}

}
