package com.zenrelor.maps5.navigation;

/**
 * Progress observer, registered with Native.addProgressListener and told by the engine on the UI
 * thread.
 */
public interface INavigation {
	public void updateProgressDialog(int progress);
	public void hideProgressDialog();
	public void showProgressDialog(boolean determinate);
}
