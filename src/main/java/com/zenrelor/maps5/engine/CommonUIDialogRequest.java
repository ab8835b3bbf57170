/*
 * Base for a dialog raised for a caller. A subclass builds the Dialog in getDialog, and
 * createDialog binds the hosting activity before that so getActivity works inside it.
 * sendUIResponse stores the user's answer and passes its ordinal to Native when a listener id is
 * set, then removes itself from the activity. It also informs an optional Java IUiRequestListener.
 * onDismiss removes the request from the activity in the same way.
 */
package com.zenrelor.maps5.engine;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.zenrelor.maps5.app.IR66Activity;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.util.CommonUIConstants;

public abstract class CommonUIDialogRequest
{
	/**
	 * Sentinel for no native listener; with it, sendUIResponse skips Native and the activity
	 * removal but still calls uiRequestListener.
	 */
	public static final int NO_LISTENER_ID = Integer.MIN_VALUE;
	private int listenerID;
	private int dialogID;
	private CommonUIConstants.TConfirmationType response;
	private IR66Activity activity;
	private IUiRequestListener uiRequestListener;

	public CommonUIDialogRequest(int dialogID)
	{
		this(CommonUIDialogRequest.NO_LISTENER_ID,
				dialogID);
	}

	public CommonUIDialogRequest(int listenerID, int dialogID)
	{
		this(listenerID, dialogID, null);
	}

	public CommonUIDialogRequest(int listenerID, int dialogID, IUiRequestListener uiRequestListener)
	{
		this.listenerID = listenerID;
		this.dialogID = dialogID;
		this.response = null;
		this.uiRequestListener = uiRequestListener;
	}

	public Dialog createDialog(Activity activity)
	{
		// The activity must implement IR66Activity, or this cast throws ClassCastException.
		setActivity((IR66Activity)activity);
		return (getDialog(activity));
	}

	protected abstract Dialog getDialog(Activity activity);

	protected int getListenerID()
	{
		return listenerID;
	}

	public int getDialogID()
	{
		return dialogID;
	}

	public void setActivity(IR66Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Null until an activity is bound; throws ClassCastException if the bound IR66Activity is not
	 * an R66Activity.
	 */
	protected R66Activity getActivity()
	{
		return (R66Activity)activity;
	}

	public CommonUIConstants.TConfirmationType getResponse()
	{
		return this.response;
	}

	public void sendUIResponse(CommonUIConstants.TConfirmationType response)
	{
		sendUIResponse(response, true);
	}

	/**
	 * safe picks Native.sendUIResponse over sendUIResponseUnsafe. The answer travels as its enum
	 * ordinal, so reordering TConfirmationType changes what the native side receives; a null
	 * response fails at ordinal() only when a listener id is set.
	 */
	public void sendUIResponse(CommonUIConstants.TConfirmationType response, boolean safe)
	{
		// store response
		this.response = response;
		// send response to listener
		if (listenerID != CommonUIDialogRequest.NO_LISTENER_ID)
		{
			if (safe)
			{
				Native.sendUIResponse(listenerID, response.ordinal());
			}
			else
			{
				Native.sendUIResponseUnsafe(listenerID, response.ordinal());
			}

			if (activity != null)
			{
				activity.removeCommonUIRequest(this);
			}
		}
		if (uiRequestListener != null)
		{
			uiRequestListener.onResponse(this, response);
		}
	}

	/**
	 * Called by the activity when this request's dialog is dismissed: an answered or closed
	 * dialog no longer stands as the activity's request.
	 */
	public void onDismiss(DialogInterface dialog)
	{
		if (activity != null)
			activity.removeCommonUIRequest(this);
	}

	/**
	 * Binds the activity and always returns true here.
	 */
	public boolean preExecute(R66Activity activity)
	{
		setActivity(activity);
		return true;
	}
	
	public interface IUiRequestListener
	{
		void onResponse(CommonUIDialogRequest request, CommonUIConstants.TConfirmationType response);
	}
}
