/*
 * Activity contract: show a dialog by id and source name, and set or remove a
 * CommonUIDialogRequest.
 */
package com.zenrelor.maps5.app;

import com.zenrelor.maps5.engine.CommonUIDialogRequest;

public interface IR66Activity {
	public void showDialog(int dialogId, String sourceName);

	void removeCommonUIRequest(CommonUIDialogRequest commonUIRequest);

	void setCommonUIRequest(CommonUIDialogRequest commonUIRequest);
}
