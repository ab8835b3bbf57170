/*
 * Applies the same try-now-or-queue scheme to starting activities. A request succeeds when the app
 * is in the foreground and Native.getCurrentActivity is non-null; otherwise it waits in the queue,
 * which replays in order and stops at the first failure. The intent is then launched from
 * Native.getTopActivity on the UI thread.
 */
package com.zenrelor.maps5.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;

import java.util.LinkedList;
import java.util.Queue;

public class CommonUIStartActivityHandler
{
	private Queue<IRequest>	requestsQueue	= new LinkedList<IRequest>();
	private interface IRequest
	{
		boolean execute();
	}
	
	public void handleCommonUIStartActivityRequest(CommonUIStartActivityRequest commonUIRequest)
	{
		IRequest request = new StartActivityRequest(commonUIRequest);
		if (!request.execute())
		{
			requestsQueue.add(request);
			R66Log.debug(this, "CommonUIStartActivityRequest postponed");
		}
	}
	
	public synchronized void handleCommonUIStartActivityRequestFromQueue()
	{
		while (!requestsQueue.isEmpty())
		{
			IRequest request = requestsQueue.peek();
			if (!request.execute()) break;
			requestsQueue.poll();
		}
	}
	
	private class StartActivityRequest implements IRequest
	{
		private CommonUIStartActivityRequest reObject;
		private StartActivityRequest(CommonUIStartActivityRequest reObject)
		{
			this.reObject = reObject;
		}
		
		@Override
		public boolean execute()
		{
			boolean retValue = false;
			if (R66Application.getInstance().isAppInForeground())
			{
				// Readiness is judged by getCurrentActivity, but the launch itself later uses
				// getTopActivity when the task runs.
				Activity activity = Native.getCurrentActivity();
				if (activity != null)
				{
					startActivityIntent(reObject.getIntentStartAcivity());
					retValue = true;
				}
			}
			return retValue;
		}
		
	}
	
	private void startActivityIntent(final Intent startActivityIntent)
	{
		Runnable startTask = new Runnable()
		{
			@Override
			public void run()
			{
				Native.getTopActivity().startActivity(startActivityIntent);
			}
		};
		Handler uiHandler = R66Application.getInstance().getUIHandler();
		// Compares thread ids to run the task directly when already on the UI looper's thread, and
		// posts it otherwise.
		if (Thread.currentThread().getId() == 
			uiHandler.getLooper().getThread().getId())
		{
			startTask.run();
		}
		else
		{
			// execute has already returned true, so the request is gone from the queue; a failure
			// when the posted task runs is not retried.
			uiHandler.post(startTask);
		}
	}
}
