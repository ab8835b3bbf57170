package com.zenrelor.maps5.engine;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Result slot shared between a calling thread and the thread that runs the call
 * (see EngineCall and UICall).
 * 
 * It holds the typed result, a flag telling whether the caller is still waiting and
 * a flag telling whether the call failed, plus a lock with one condition the caller
 * waits on until the call has finished.
 *
 * @param <T> type of the result
 */
public class EngineResult<T> {

	/**
	 * Lock guarding the waiting flag
	 */
	private final ReentrantLock lock = new ReentrantLock();
	
	/**
	 * Condition signalled when the call has finished
	 */
	private final Condition condition = lock.newCondition();
	
	/**
	 * Data returned by the call
	 */
	private volatile T data;
	
	/**
	 * <code>true</code> while the caller waits for the call to finish
	 */
	private volatile boolean waiting;
	
	/**
	 * <code>true</code> if the call threw
	 */
	private volatile boolean exception;
	
	public EngineResult() {
	}
	
	public T getData() {
		return data;
	}
	
	public void setData(T data) {
		this.data = data;
	}
	
	public boolean isWaiting() {
		return waiting;
	}
	
	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}
	
	public boolean isException() {
		return exception;
	}
	
	public void setException(boolean exception) {
		this.exception = exception;
	}
	
	public void lock() {
		lock.lock();
	}
	
	public void unlock() {
		lock.unlock();
	}
	
	/**
	 * Waits until signalCondition is called. The lock must be held.
	 */
	public void waitCondition() throws InterruptedException {
		condition.await();
	}
	
	/**
	 * Wakes the thread waiting in waitCondition. The lock must be held.
	 */
	public void signalCondition() {
		condition.signalAll();
	}
}
