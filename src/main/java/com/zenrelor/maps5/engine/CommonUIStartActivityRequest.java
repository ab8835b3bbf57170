/*
 * Carries an Intent for CommonUIStartActivityHandler to launch, plus an optional native listener
 * id. sendUIResponse stores the outcome and forwards its ordinal to Native unless the id is
 * NO_LISTENER_ID.
 */
package com.zenrelor.maps5.engine;

import android.content.Intent;

import com.zenrelor.maps5.util.CommonUIConstants;

public class CommonUIStartActivityRequest
{
	/**
	 * Integer.MIN_VALUE marks a request whose response is kept locally and never sent to Native.
	 */
	public static final int NO_LISTENER_ID = Integer.MIN_VALUE;
	private int listenerID;
	private Intent intentStartActivity;
	
	private CommonUIConstants.TConfirmationType response;

	public CommonUIStartActivityRequest(Intent startActivityIntent)
	{
		this(CommonUIStartActivityRequest.NO_LISTENER_ID,
				startActivityIntent);
	}

	public CommonUIStartActivityRequest(int listenerId, Intent startActivityIntent)
	{
		this.listenerID = listenerId;
		this.intentStartActivity = startActivityIntent;
	}

	protected int getListenerId()
	{
		return listenerID;
	}

	protected Intent getIntentStartAcivity()
	{
		return intentStartActivity;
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
	 * safe selects Native.sendUIResponse over sendUIResponseUnsafe. getResponse returns null until
	 * this runs.
	 */
	public void sendUIResponse(CommonUIConstants.TConfirmationType response, boolean safe)
	{
		// store response
		this.response = response;
		// send response to listener
		if (listenerID != CommonUIStartActivityRequest.NO_LISTENER_ID)
		{
			if (safe)
			{
				Native.sendUIResponse(listenerID, response.ordinal());
			}
			else
			{
				Native.sendUIResponseUnsafe(listenerID, response.ordinal());
			}
			
		}

	}

}
