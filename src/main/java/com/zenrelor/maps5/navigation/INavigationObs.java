package com.zenrelor.maps5.navigation;

/**
 * Navigation-state observer, registered with Native.addNavigationObserver and told by the engine
 * on the UI thread.
 */
public interface INavigationObs {
	public void routeUpdated();
	public void onStart(int type);
	public void onStop(int type);
}
