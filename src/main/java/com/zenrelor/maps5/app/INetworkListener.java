package com.zenrelor.maps5.app;

/**
 * Implementations hear only about connection, never about loss.
 */
public interface INetworkListener {
	
	/*
	 * Called when the network is connected.
	 */
	public void onNetworkConnected();
	
}
