package com.zenrelor.maps5.util;

/**
 * Interface which notifies of moving progress
 *
 */
public interface IProgressListener {
	/**
	 * Called when the process reports that has started
	 */
	public void notityStarted();

	/**
	 * Called when the progress is updated
	 * @param quote 0..100
	 */
	public void notifyProgress(int quote);

	/**
	 * Called when the process reports it has been canceled
	 */
	public void notifyCanceled();

	/**
	 * Called when the process reports it has finished
	 * @param success <code>true</code> if it completed successfully
	 */
	public void notifyCompleted(boolean success);

}
