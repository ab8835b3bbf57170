/*
 * Answers a UI request for network access, either at once from the cached connection state or
 * after sending the user through a WiFi settings dialog. preExecute answers positive when
 * NetworkingManager reports a connected network and negative otherwise. The dialog's Settings
 * button makes the request a lifecycle observer and a network listener, then opens the system WiFi
 * settings. Returning to the activity, or a WiFi connection, then reposts the request on the UI
 * handler to the common UI request handler. sendUIResponse answers this request and every queued
 * one under the class lock, then detaches the network listener.
 */
package com.zenrelor.maps5.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.ILifeCycleObserver;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.app.R66DialogIds;
import com.zenrelor.maps5.engine.CommonUIDialogRequest;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.CommonUIConstants;

import java.util.ArrayList;

public class NetworkConnectionRequest extends CommonUIDialogRequest
									  implements ILifeCycleObserver,
									  			 NetworkingManager.INetworkListener
{
	
	/**
	 * Delay in milliseconds (10000, i.e. 10 seconds) used by activityOn when WiFi is enabling or
	 * enabled but the cached active connection is not yet WiFi, giving it time to connect before
	 * the request is reposted.
	 */
	private static final int WIFI_NETWORK_CONNECTION_WAIT_TIMOUT = 10000;
	
	
	
	/* ##### Static fields  ##### */
	private static NetworkConnectionRequest executingRequest;
	/**
	 * Shared by all instances and touched only inside
	 * synchronized(NetworkConnectionRequest.class); null stands for an empty queue, and
	 * sendUIResponse resets it to null after answering every entry.
	 */
	private static ArrayList<NetworkConnectionRequest> queuedRequests;
	private static boolean hasShownWiFiSettingsDialog;
	
	
	
	/* ##### Dynamic fields  ##### */
	
	// NetworkingManager instance
	private final NetworkingManager networkingManager;
	// Is this instance listening to events from NetworkingManager ?
	private boolean isListeningToNetwork;
	// Was this instance already processed ?
	private boolean consumed;
	
	
	static {
		executingRequest = null;
		queuedRequests = null;
		hasShownWiFiSettingsDialog = false;
	}
	
	
	/**
	 * The dialog ID is fixed to DLG_ENABLE_WIFI, the only ID for which getDialog builds a dialog.
	 */
	public NetworkConnectionRequest(final NetworkingManager networkingManager,
									final int listenerID,
									final IUiRequestListener uiRequestListener)
	{
		super(listenerID,
			  R66DialogIds.DLG_ENABLE_WIFI,
			  uiRequestListener);
		this.networkingManager = networkingManager;
		this.isListeningToNetwork = false;
		this.consumed = false;
	}
	
	
	@Override
	public void sendUIResponse(final CommonUIConstants.TConfirmationType confirmationType)
	{
		// The class is the lock because the state it guards is static; each queued request
		// receives the same confirmation type as this one, so one answer settles all of them.
		synchronized(NetworkConnectionRequest.class) {
			// Clear the executing request instance
			executingRequest = null;
			// Send UI response for this instance
			this.sendUIResponseInternal(confirmationType);
			// Check if this request has queued requests
			if(queuedRequests != null) {
				R66Log.warn(NetworkConnectionRequest.class,
						    "WARNING! Sending network connection response to " + queuedRequests.size() + " queued request(s) !");
				// Send UI response to all queued requests
				for(final NetworkConnectionRequest nextRequest : queuedRequests) {
					R66Log.warn(NetworkConnectionRequest.class,
								"Notifying queued network connection request (request id: " + nextRequest.getListenerID() + " )");
					nextRequest.sendUIResponseInternal(confirmationType);
				}
				// Clear the queue
				queuedRequests.clear();
				queuedRequests = null;
			}
		}
		// Check if request listened to Network events
		if(this.isListeningToNetwork) {
			// Only the Settings button registers this instance as a network listener, so the flag
			// keeps a request that never got that far from touching the listener list.
			networkingManager.removeNetworkListener(this);
			this.isListeningToNetwork = false;
		}
	}
	
	
	private final void sendUIResponseInternal(final CommonUIConstants.TConfirmationType confirmationType)
	{
		R66Log.info(NetworkConnectionRequest.class,
					"NetworkConnectionRequest::sendUIResponseInternal( " + confirmationType.name() + " )");
		// The engine's initialization state at the moment of answering is passed through to the
		// superclass together with the confirmation type.
		final boolean isEngineInitialized = R66Application.getInstance().getEngineManager().isEngineInitialized();
		super.sendUIResponse(confirmationType, isEngineInitialized);
		this.consumed = true;
	}
	
	
	/**
	 * A delay of 0 uses post and any other value uses postDelayed; either way the runnable hands
	 * this same instance back to the application's common UI request handler on the UI thread.
	 */
	private final void repostRequest(final int delayInMilis)
	{
		R66Log.info(NetworkConnectionRequest.class,
					"NetworkConnectionRequest::repostRequest( " + delayInMilis + " )");
		final R66Application application = R66Application.getInstance();
		final Handler uiHandler = application.getUIHandler();
		final Runnable requestRepostRunnable = new Runnable() {
			@Override
			public void run()
			{
				// Handle common UI request again
				R66Application.getInstance().getCommonUiRequestHandler().handleCommonUIRequest(NetworkConnectionRequest.this);
			}
		};
		// Add request repost to UI Thread message queue
		if(delayInMilis != 0) {
			uiHandler.postDelayed(requestRepostRunnable, delayInMilis);		
		} else {
			uiHandler.post(requestRepostRunnable);
		}
	}
	
	
	/**
	 * Never shows the dialog itself. It reads the cached state (CONNECTED gives ECTPositive,
	 * CONNECTING or DISCONNECTED gives ECTNegative), sends that response and returns false in
	 * every case.
	 */
	@Override
	public final synchronized boolean preExecute(final R66Activity r66Activity)
	{
		final CommonUIConstants.TConfirmationType confirmationType;
		if(networkingManager.isConnected()) {
			confirmationType = CommonUIConstants.TConfirmationType.ECTPositive;
		} else {
			confirmationType = CommonUIConstants.TConfirmationType.ECTNegative;
		}
		
		R66Log.info(NetworkConnectionRequest.class,
					"preExecute() -> sendUIResponse( " + confirmationType.toString() + " )");
		this.sendUIResponse(confirmationType);
		
		return false;
	}
	
	
	@Override
	protected Dialog getDialog(final Activity activity)
	{
	    AlertDialog alertDialog = null;
	    // Any other dialog ID yields null; both buttons share one listener that branches on the
	    // button pressed.
	    if(this.getDialogID() == R66DialogIds.DLG_ENABLE_WIFI)
	    {
	        final DialogInterface.OnClickListener dialogListenter = new WiFiSettingsEnablerDialogListener(this);
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setMessage(R.string.eStrErrMsgKNoConnection);
	        builder.setPositiveButton(R.string.eStrSettings, dialogListenter); 
	        builder.setNegativeButton(R.string.eStrCancel, dialogListenter);
	        // Not cancelable, so the back key cannot close the dialog without one of the two
	        // answers being chosen.
	        builder.setCancelable(false);
	        alertDialog = builder.create();
	    }
	    return alertDialog;
	}	
	
	
	/* ##### ILifeCycleObserver ##### */
	
	@Override
	public void activityOn(final boolean isActivityOn)
	{
		// Removing the observer first makes this one-shot, so later activity resumes do not repost
		// again. Example: WiFi enabling while the cached connection is mobile gives needsWiFiDelay
		// true and a 10000 ms delay; WiFi disabled gives an immediate repost.
		if(isActivityOn) {
			final R66Application r66Application = R66Application.getInstance();
			
			// Remove this activity observer from application 
			r66Application.removeLifeCycleObserver(this);
			
			// Do we need to wait for WiFi to enable/connect ?
			boolean needsWiFiDelay = (networkingManager.isWiFiEnabling() || networkingManager.isWiFiEnabled()) &&
								     !networkingManager.isUsingWiFiConnection();
			R66Log.info(NetworkConnectionRequest.class, "NetworkConnectionRequest::activityOn() - repostRequest()");
			
			// Repost request for processing
			NetworkConnectionRequest.this.repostRequest(needsWiFiDelay ? WIFI_NETWORK_CONNECTION_WAIT_TIMOUT : 0);
		}
	}
	
	
	/* ##### NetworkingManager.INetworkListener ##### */
	@Override
	public void onWiFiStateChange(int currentState, int previousState)
	{
		// No-op 
	}

	
	@Override
	public void onWiFiNetworkStateChange(int currentState)
	{
		// No-op
	}

	
	@Override
	public void onWiFiScanResults()
	{
		// No-op 
	}
	
	
	@Override
	public synchronized void onConnectivityChange(int changedNetworkType, boolean isConnected)
	{
		R66Log.info(NetworkConnectionRequest.class,
					"[NETWORK][UI] onConnectivityChange");
		
		// Give request a chance if there is WiFi connected. 
		if(isConnected && (changedNetworkType == ConnectivityManager.TYPE_WIFI)) {
			// Only a WiFi connection triggers a repost, with no delay; mobile connections and any
			// disconnect are ignored.
			NetworkConnectionRequest.this.repostRequest(0);
		}
	}
	
	
	@Override
	public void onNetworkServiceStateChange(boolean registeredOnNetwork)
	{
		// No-op
	}	
	
	
	/* ##### Network settings dialog ##### */

	private static final class WiFiSettingsEnablerDialogListener
		implements DialogInterface.OnClickListener
	{
		/**
		 * Holds the request so that the static listener class can reach its private fields and
		 * respond on its behalf.
		 */
		private final NetworkConnectionRequest request;
		
		public WiFiSettingsEnablerDialogListener(final NetworkConnectionRequest request)
		{
			this.request = request;
		}
		
		@Override
		public void onClick(final DialogInterface dialog, final int which)
		{
			// Observers are registered before the settings screen starts, so both the return to
			// the activity and any WiFi connection made in the meantime are caught.
			if(which == DialogInterface.BUTTON_POSITIVE) {
				// Repost request when the activity becomes active again
				R66Application.getInstance().addLifeCycleObserver(this.request);
				// Catch WiFi events, repost request if WiFi is connected
				request.networkingManager.addNetworkListener(request);
				request.isListeningToNetwork = true;
				// Show Wi-Fi settings
				final Intent wifiSettingsIntent = NetworkingManager.getSystemWifiSettingsIntent();
				request.getActivity().startActivity(wifiSettingsIntent);
			} else if(which == DialogInterface.BUTTON_NEGATIVE) {
				final NetworkingManager networkingManager = NetworkingManager.getInstance();
				// Cancel answers positive when the cached active connection type is mobile, and
				// negative for any other type, including no connection.
				if(networkingManager.isUsingMobileConnection()) {
					request.sendUIResponse(CommonUIConstants.TConfirmationType.ECTPositive);
				} else {
					request.sendUIResponse(CommonUIConstants.TConfirmationType.ECTNegative);
				}
			}
			// Dismiss currently showing dialog
			dialog.dismiss();
			// Remove dialog from activity
			request.getActivity().removeDialog(R66DialogIds.DLG_ENABLE_WIFI);
		}
	}
}
