/*
 * Shows UI requests on the top activity when possible and queues them otherwise. Each handle
 * method tries a request once right away and queues it only on failure.
 * handleCommonUIRequestFromQueue replays the queue in arrival order and stops at the first request
 * that still cannot run. FeedbackRequest hands a CommonUIDialogRequest to the activity, while
 * DialogRequest asks it to show an error code and message.
 */
package com.zenrelor.maps5.engine;

import android.app.Activity;

import com.zenrelor.maps5.app.IR66Activity;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;

import java.util.LinkedList;
import java.util.Queue;

public class CommonUIRequestHandler
{
	private Queue<IRequest>	requestsQueue	= new LinkedList<IRequest>();
	private interface IRequest
	{
		boolean execute();
	}
	
	/**
	 * The immediate attempt does not look at the queue, so a new request can be shown ahead of
	 * earlier postponed ones.
	 */
	public void handleCommonUIRequest(CommonUIDialogRequest commonUIRequest)
	{
		IRequest request = new FeedbackRequest(commonUIRequest);
		if (!request.execute())
		{
			requestsQueue.add(request);
			R66Log.debug(this, "CommonUIRequest postponed");
		}
	}
	
	public void handleCommonUIRequest(int zeErrorCode, String zeMessage)
	{
		IRequest request = new DialogRequest(zeErrorCode, zeMessage);
		if (!request.execute())
		{
			requestsQueue.add(request);
			R66Log.debug(this, "CommonUIRequest postponed");
		}
	}
	
	/**
	 * Peeks first and polls only after a success, so a failing head stays queued and blocks the
	 * requests behind it until the next call.
	 */
	public synchronized void handleCommonUIRequestFromQueue()
	{
		while (!requestsQueue.isEmpty())
		{
			IRequest request = requestsQueue.peek();
			if (!request.execute()) break;
			requestsQueue.poll();
		}
	}
	
	private class FeedbackRequest implements IRequest
	{
		private CommonUIDialogRequest zeObject;
		
		private FeedbackRequest(CommonUIDialogRequest anObject)
		{
			zeObject = anObject;
		}
		
		@Override
		public boolean execute()
		{
			boolean retValue = false;
			// Runs only when the app is in the foreground and the top IR66Activity is neither
			// finishing nor showing the GPS dialog; that check casts to R66Activity.
			if (R66Application.getInstance().isAppInForeground())
			{
				Activity activity = Native.getTopActivity();
				if (activity instanceof IR66Activity)
				{
					if (!((R66Activity)activity).isShowingGPSDialog() && !activity.isFinishing())
					{
                        ((IR66Activity)activity).setCommonUIRequest(zeObject);

						retValue = true;
					}
				}
			}
			return retValue;
		}
	}
	
	private class DialogRequest implements IRequest
	{
		private int 		zeErrorCode;
		private String 		zeMessage;
		
		private DialogRequest(int anErrorCode, String aMessage)
		{
			zeErrorCode = anErrorCode;
			zeMessage = aMessage;
		}
		
		@Override
		public boolean execute()
		{
			boolean retValue = false;
			// Needs only an IR66Activity on top; the foreground state is not checked, unlike
			// FeedbackRequest.
			Activity activity = Native.getTopActivity();
			if (activity instanceof IR66Activity)
			{
				((IR66Activity)activity).showDialog(zeErrorCode, zeMessage);
				retValue = true;
			}
			return retValue;
		}	
	}
}
