package com.zenrelor.maps5.mvc;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.CommonUIDialogRequest;

/**
 * DialogDisplayRequest holds UI dialog request and is responsible to display it
 */
class DialogDisplayRequest extends DisplayRequest {

	private CommonUIDialogRequest dlgRequest;

	DialogDisplayRequest(CommonUIDialogRequest dlgRequest) {
		super();
		this.dlgRequest = dlgRequest;
	}

	/**
	 * display interface implementation routine
	 */
	@Override
	public void display() {
		R66Application.getInstance().getCommonUiRequestHandler().handleCommonUIRequest(dlgRequest);
		// The manager is told this request's ID only after the dialog has been handed to the
		// common UI handler.
		GenericViewsManager.getInstance().viewDisplayed(getId());
	}
}
