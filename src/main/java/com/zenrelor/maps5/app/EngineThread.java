/*
 * Thread that runs a Looper, registers an EngineHandler for it with the application and drives a
 * periodic tick. Each tick reschedules the next one unless halt is set, then notifies native
 * observers when allowed.
 */
package com.zenrelor.maps5.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenrelor.maps5.engine.Native;

public class EngineThread extends Thread {

	public Handler handler;
	public boolean halt = false;
	private volatile boolean allowNotifyObservers = true;
	int MSG = 1;
	public int timeInterval = 25;

	public EngineThread() {
		this.setName("_R66_EngineThread");
	}

	@Override
	public void run() {

		Looper.prepare();

		// handler stays null until run reaches this point. The tick starts only once something
		// sends a first message, and at the default 25 ms it repeats at most about 40 times a
		// second.
		this.handler = new Handler() {
			public void handleMessage(Message msg) {
				synchronized(this) {
					if ( !halt ) {
						sendMessageDelayed(obtainMessage(MSG), timeInterval);
					}
					if (allowNotifyObservers) {
						Native.JNIEngineNotifyObservers();
					}
				}
			}
		};
		
		R66Application.getInstance().setEngineHandler(new EngineHandler(this.handler));
		
		Looper.loop();

	}

	// Time interval in milliseconds.
	public void setTimeInterval(int value) {
		this.timeInterval = value;
	}

	public void setAllowNotifyObservers(boolean allowNotifyObservers) {
		this.allowNotifyObservers = allowNotifyObservers;
	}
}
