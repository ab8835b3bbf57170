/*
 * Shows notification URLs in a portrait web view and lets all open instances be closed together
 * through static lists that every instance shares. openURL starts an instance from the current top
 * activity, or queues the URL in pendingNotifications for handlePending. A close request copies
 * every active id into closed: it can come from close, from a close command link in the page, or
 * from an instance started with CLOSE_OP. Each instance finishes in onCreate or onResume once its
 * id is in that list, and finish removes its id from both lists.
 */
package com.zenrelor.maps5.notifications;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.widgets.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationsWebViewActivity extends WebViewActivity {

	public static final String CLOSE_OP = "CLOSE_OP";
	/**
	 * Ids of instances that must finish when they are next created or resumed.
	 */
	private static List<Long> closed = new ArrayList<Long>();
	/**
	 * Ids of instances that show content; a CLOSE_OP instance never adds its own id.
	 */
	private static List<Long> active = new ArrayList<Long>();
	/**
	 * URLs queued while there was no top activity, oldest first.
	 */
	private static List<String> pendingNotifications = new ArrayList<String>();

	private long id;
	private static long idGenerator = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The default argument is evaluated before the call, so the counter advances even when a
		// saved id is found.
		if (savedInstanceState != null)
			id = savedInstanceState.getLong("ID",idGenerator++);
		else
			id = idGenerator++;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		boolean isClose = getIntent().getBooleanExtra(CLOSE_OP, false);

		// A CLOSE_OP instance exists only to mark every active id closed, and then it goes away
		// itself.
		if (isClose)
		{
			finish();
			closed.addAll(active);
		}
		else if (closed.contains(id))
			finish();
		else{
			if (!active.contains(id))
				active.add(id);
			prepareView();
		}
	}

	private final void prepareView() {
		// Locks portrait while the view is shown; onDestroy switches back to the full sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		WebView view = getWebView();
		if (view != null)
		{
			view.setHorizontalScrollBarEnabled(false);
			view.setVerticalScrollBarEnabled(false);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (closed.contains(id))
		{
			finish();
			closed.remove(id);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}

	@Override
	public void finish() {
		super.finish();
		// Because id is a long, remove(id) boxes it and calls remove(Object), so the value is
		// removed and not an index.
		closed.remove(id);
		active.remove(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("ID",id);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		id = savedInstanceState.getLong("ID",idGenerator++);
	}
	
	public static void openURL(String url) {
		
		Intent intent = new Intent(R66Application.getInstance(), NotificationsWebViewActivity.class);

		// Without a top activity the URL waits in pendingNotifications until handlePending is
		// called.
		if (Native.getTopActivity() != null)
		{
      intent.putExtra("URL", url);
			Native.getTopActivity().startActivity(intent);
		}
		else 
		{
			pendingNotifications.add(url);
		}
	}

	
	
	@Override
	public boolean onLoadResource(String url) {
		
		R66Log.debug(this, "NotificationsWebViewActivity.onLoadResource() url: "+url);
		
		if (url == null)
			return true;

		boolean command1 = url.matches("http://127\\.0\\.0\\.1:\\d+/\\?command=Close");
		boolean command2 = url.matches("http://127\\.0\\.0\\.1:\\d+/\\?command=Synckeys");
		
		if (command1 || command2)
		{
			if (command2) {
				R66Log.debug(this, "NotificationsWebViewActivity.onLoadResource(): perform keys synchronization!");
				Native.synchronizeKeys();
			} else
				R66Log.debug(this, "NotificationsWebViewActivity.onLoadResource(): perform close operation!");

			// Either command drops the queued URLs and closes every instance, and finish then
			// takes this instance's own id out of closed again. The method returns false after a
			// command and true for any other URL.
			pendingNotifications.clear();
			closed.addAll(active);
			finish();
			return false;
		}
		
		return true;
	}
	
	public static void close()
	{
		System.out.println("~~~RECEIVED CLOSE");
		
		Intent intent = new Intent(R66Application.getInstance(), NotificationsWebViewActivity.class);
		// Clearing the queue first keeps handlePending from reopening a queued URL after the
		// close.
		pendingNotifications.clear();
		
		if (Native.getTopActivity() != null)
		{
			intent.putExtra(CLOSE_OP, true);
			Native.getTopActivity().startActivity(intent);
		}
		else
		{
			// No activity can be started here, so instances are only marked; each one finishes at
			// its next onResume.
			closed.addAll(active);
		}
	}

	public static void handlePending() {
		if (pendingNotifications.size() > 0)
		{
			// Takes one URL per call, oldest first; if there is still no top activity, openURL
			// appends it to the end of the queue again.
			String url = pendingNotifications.remove(0);
			NotificationsWebViewActivity.openURL(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Native.webLBSNotifyBrowserClosed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public OnCancelListener getCancelListener() {
		final OnCancelListener baseCancelListener = super.getCancelListener();
		
		OnCancelListener ret = new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				baseCancelListener.onCancel(dialog);
				Native.webLBSNotifyBrowserClosed();
			}
		};
		return ret;
	}
	
}
