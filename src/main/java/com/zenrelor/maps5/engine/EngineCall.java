package com.zenrelor.maps5.engine;

import com.zenrelor.maps5.app.EngineHandler;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;

/**
 * Super Class for all calls to the engine
 * 
 * It handles synchronization etc.
 * 
 * @param <T>
 */
public abstract class EngineCall<T> implements Runnable {
	
	/**
	 * Static reference to the engine thread handler
	 */
	private final static EngineHandler ENGINE_HANDLER = R66Application.getInstance().getEngineHandler(); 
	
	/**
	 * Static reference to the engine thread ID
	 */
	private final static long ENGINE_THREAD_ID = ENGINE_HANDLER.getThreadId();
	
	/**
	 * Result to be returned to the calling thread. <code>null</code> if this call has not been executed yet.
	 */
	private EngineResult<T> result;
	
	/**
	 * Abstract method that the sub classes need to implement so they execute the actual call on the engine.
	 * @return
	 */
	protected abstract T callEngine();
	
	/**
	 * Runs callEngine directly when already on the engine thread, because posting and then waiting
	 * there would block the very thread that has to run the call.
	 */
	public T execute() {
		return (Thread.currentThread().getId() == ENGINE_THREAD_ID) 
				? executeFromEngineThread()
				: executeFromNonEngineThread();
	}
	
	private final T executeFromEngineThread() {
		return callEngine();
	}
	
	private final T executeFromNonEngineThread() {
		T tResult = null;
		this.result = new EngineResult<T>();
		// The flag is set before posting, so a call that finishes before the lock is taken still
		// ends the wait loop at once.
		this.result.setWaiting(true);
		
		if (!ENGINE_HANDLER.post(this)) {
			R66Log.warn(EngineCall.class, "WARNING! Could not post call on engine thread!");
		}
		else {
			boolean interrupted = false;
			boolean finished = false;
			do {
				try {		
					this.result.lock();
					// Loops because a wakeup alone does not mean run() has finished.
					while (this.result.isWaiting()) {
						this.result.waitCondition();
					}
					finished = true;
				}
				catch (InterruptedException ie) {
					interrupted = true;
				}
				finally {
					this.result.unlock();
				}
			} while (!finished);
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
			
			// Set by run() when callEngine threw on the engine thread.
			if (this.result.isException()) {				
				Thread.dumpStack();				
				throw new EngineException("An error occured on the engine side as a result of calling this method");
			}
						
			tResult = this.result.getData();		
		}		
		
		return tResult;
	}

	@Override
	public final void run() {
		try {
			T tResult = this.callEngine();
			this.result.setData(tResult);			
		}
		catch (Throwable t) {
			t.printStackTrace();
			this.result.setException(true);			
		}
		finally {
			// Done in finally so the waiting caller is always released, even after a failure.
			this.result.lock();
			try {
				this.result.setWaiting(false);
				this.result.signalCondition();
			}
			finally {
				this.result.unlock();		
			}
			
		}
	}
}
