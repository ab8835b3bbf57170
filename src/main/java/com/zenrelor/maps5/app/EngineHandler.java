/*
 * Wraps the engine thread's Handler so callers can queue work on it. post, postAtFrontOfQueue and
 * postDelayed first check that the application reports the engine initialized. postUnsafe,
 * sendMessage, obtainMessage and postDelayedInitEngine queue without that check.
 */
package com.zenrelor.maps5.app;

import android.os.Handler;
import android.os.Message;

import com.zenrelor.maps5.engine.EngineNotInitializedException;
import com.zenrelor.maps5.logging.R66Log;

public class EngineHandler {
	
	private Handler handler;
	private R66Application application;
	
	public EngineHandler(Handler handler) {
		this.handler = handler;
		this.application = R66Application.getInstance();
	}
	
	public final long getThreadId() {
		return handler.getLooper().getThread().getId();
	}
	
	/**
	 * Logs a warning and returns false instead of queuing when the engine is not initialized;
	 * otherwise returns the Handler's result.
	 */
	public final boolean post(Runnable r) {
		try {
			checkEngineInitialized();
		} catch (EngineNotInitializedException e) {
			R66Log.warn(EngineHandler.class, "ERROR! Performed engine call while engine not initialized!");
			return false;
		}		
		return postUnsafe(r);
	}

	public final boolean postUnsafe(Runnable r) {
		return handler.post(r);
	}
	
	public final boolean postAtFrontOfQueue(Runnable r) {
		try {
			checkEngineInitialized();
		} catch (EngineNotInitializedException e) {
			R66Log.warn(EngineHandler.class, "ERROR! Performed engine call while engine not initialized!");
			return false;
		}
		return handler.postAtFrontOfQueue(r);
	}
	
	/**
	 * Unlike post, the EngineNotInitializedException from the check is not caught here and reaches
	 * the caller.
	 */
	public final boolean postDelayed(Runnable r, long delayMillis) {
		checkEngineInitialized();
		return handler.postDelayed(r, delayMillis);
	}
	
	public final boolean sendMessage(Message msg) {
		return handler.sendMessage(msg);
	}
	
	public final Message obtainMessage(int what) {
		return handler.obtainMessage(what);
	}
	
	public final boolean postDelayedInitEngine(Runnable r, long delayMillis) {
		return handler.postDelayed(r, delayMillis);
	}
	
	/**
	 * The exception is unchecked, since no method here declares it.
	 */
	private void checkEngineInitialized() {
		if (!R66Application.getInstance().isEngineInitialized()) {
			throw new EngineNotInitializedException();
		}		
	}	
	
}
