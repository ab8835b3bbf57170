/*
 * Observer callback that receives whether the network is connected.
 */
package com.zenrelor.maps5.app;

public interface ILifeCycleObserver {
	public void activityOn(boolean isNetworkConnected);	
}
