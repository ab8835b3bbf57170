package com.zenrelor.maps5.shortcuts;

/**
 * Listener notified once a pending information request has completed.
 */
public interface IInformationObserver 
{
	/**
	 * Function will be called when information completed
	 */
	public void informationCompleted();
}
