/*
 * Tracks the device's active network connection and forwards connectivity, WiFi state, WiFi
 * network state, WiFi scan result and cellular service state events to registered listeners. It is
 * a lazily created singleton: getInstance builds it, seeds the cached state from
 * ConnectivityManager and registers one broadcast receiver and one phone state listener, while
 * releaseInstance unregisters both and drops the listeners. Both callbacks route back through
 * getInstance into private on* handlers. Only the connectivity handler updates cached state before
 * the matching notify* method calls each listener under LISTENERS_SYNC. Connection queries read
 * that cached state, whereas WiFi queries ask WifiManager live.
 */
package com.zenrelor.maps5.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;

import java.util.ArrayList;
import java.util.List;

public final class NetworkingManager
{

	/**
	 * Sentinel stored in activeWiFiNetworkId whenever the active connection is not WiFi or there
	 * is none.
	 */
	public static final int WIFI_NETWORK_ID_INVALID = Integer.MIN_VALUE;
	
	// Magic MCC value that signals invalid MCC
	public static final int MCC_INVALID = Integer.MIN_VALUE;
	
	// Symbolic constant for CONNECTION_TYPE_NONE
	public static final int CONNECTION_TYPE_NONE = Integer.MIN_VALUE;
	
	// Text representation for CONNECTION_TYPE_USBNET
	public static final String CONNECTION_TYPE_NAME_USBNET = "USBNET";
	
	
	/* ##### Static Fields ##### */
	private static NetworkingManager INSTANCE;
	
	static {
		INSTANCE = null;
	}
	
	
	/* ##### Dynamic Fields ##### */
	private final Object LISTENERS_SYNC = new Object();
	
	// Application reference
	private final R66Application application;
	// TelephonyManager instance
	private final TelephonyManager telephonyManager;
	// ConnectivityManager instance
	private final ConnectivityManager connectivityManager;
	// WiFiManager instance
	private final WifiManager wifiManager;
	// Active network connection type
	private int activeNetworkType;
	// Active network connection state
	private NetworkInfo.State activeNetworkState;
	// SSID of currently active WiFi network connection
	private String activeWiFiNetworkSSID;
	// Network ID of currently active WiFi network connection
	private int activeWiFiNetworkId;
	// Network changes BroadcastReceiver instance 
	private final NetworkingBroadcastReceiver networkingBroadcastReceiver;
	// Network service changes listener instance
	private final NetworkServiceStateListener networkStateListener;
	// List of currently registered network change listeners
	private List<INetworkListener> networkListeners;
	
	
	/**
	 * Private, so instances come only from getInstance; it needs R66Application's instance to
	 * exist already. Seeding from the current active network shapes later events: when starting
	 * connected on WiFi, a CONNECTIVITY_ACTION that again reports CONNECTED WiFi matches the cache
	 * and is not re-notified.
	 */
	private NetworkingManager()
	{
		this.application = R66Application.getInstance();

		this.telephonyManager =
			(TelephonyManager)application.getSystemService(Context.TELEPHONY_SERVICE);
		this.connectivityManager = 
			(ConnectivityManager)application.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.wifiManager = 
			(WifiManager)application.getSystemService(Context.WIFI_SERVICE);
		
		this.networkingBroadcastReceiver = new NetworkingBroadcastReceiver();
		this.networkStateListener = new NetworkServiceStateListener();
		
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network, state is DISCONNECTED and type is CONNECTION_TYPE_NONE, the same
		// pair onConnectivityEvent stores on disconnect.
		this.activeNetworkState = (activeNetworkInfo == null) ? NetworkInfo.State.DISCONNECTED : activeNetworkInfo.getState();
		this.activeNetworkType = (activeNetworkInfo == null) ? CONNECTION_TYPE_NONE : activeNetworkInfo.getType();
		this.activeWiFiNetworkSSID = null;
		this.activeWiFiNetworkId = WIFI_NETWORK_ID_INVALID;
		// null means no listeners; every notify method checks for it, and removeNetworkListener
		// restores it when the last listener leaves.
		this.networkListeners = null;
	}
	
	
	
	/**
	 * Runs once from getInstance after INSTANCE has been assigned, so any broadcast dispatched
	 * through getInstance reaches this instance. The telephony listener is limited to service
	 * state changes.
	 */
	private final void initialize()
	{
		// Register Network connectivity changes listener
		final IntentFilter connectivityActionBroadcastReceiverFilter =
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// One receiver instance is registered with four filters, so the single unregisterReceiver
		// call in release() removes all four registrations.
		this.application.registerReceiver(this.networkingBroadcastReceiver,
								  		  connectivityActionBroadcastReceiverFilter);

		// Register WiFi state changes listener
		final IntentFilter wifiStateBroadcastReceiverFilter =
						new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		this.application.registerReceiver(this.networkingBroadcastReceiver,
						  		          wifiStateBroadcastReceiverFilter);
		// Register WiFi connection changes listener from BroadcastReceiver 
		final IntentFilter wifiNetworkStateBroadcastReceiverFilter =
					new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		this.application.registerReceiver(this.networkingBroadcastReceiver,
								  		  wifiNetworkStateBroadcastReceiverFilter);
		// Register WiFi scan results listener
		final IntentFilter wifiScanResultsBroadcastReceiverFilter =
					new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		this.application.registerReceiver(this.networkingBroadcastReceiver,
								  		  wifiScanResultsBroadcastReceiverFilter);
		
		// Register mobile connection changes listener
		this.telephonyManager.listen(this.networkStateListener,
									 PhoneStateListener.LISTEN_SERVICE_STATE);
	}
	
	
	/**
	 * Unregistering a receiver that is not registered throws, so any Throwable is logged and
	 * swallowed, letting the telephony listener and the listener list still be torn down.
	 */
	private final void release()
	{
		if(this.networkingBroadcastReceiver != null) {
			try {
				this.application.unregisterReceiver(this.networkingBroadcastReceiver);		
			} catch(Throwable t) {
				R66Log.error(NetworkingManager.class,
							 "NetworkingManager::release() - Error while unregistering broadcast receiver!");
			}
		}
		// LISTEN_NONE stops all callbacks for this phone state listener.
		this.telephonyManager.listen(this.networkStateListener,
									 PhoneStateListener.LISTEN_NONE);
		
		// Cleared under the same lock the notify methods hold, so another thread cannot empty the
		// list mid-notification.
		synchronized (LISTENERS_SYNC) {
			if(networkListeners != null) {
				networkListeners.clear();
				networkListeners = null;
			}
		}
	}
	
	
	/**
	 * Synchronized on the class, so concurrent first calls build and initialize a single instance.
	 */
	public final static synchronized NetworkingManager getInstance()
	{
		if(INSTANCE == null) {
			INSTANCE = new NetworkingManager();
			INSTANCE.initialize();
		}
		return INSTANCE;
	}
	

	/**
	 * After release, the next getInstance builds a fresh instance and registers everything again;
	 * previously added listeners are not carried over.
	 */
	public final static synchronized void releaseInstance()
	{
		if(INSTANCE != null) {
			INSTANCE.release();
			INSTANCE = null;
		}
	}
	
	
	/**
	 * Returns the type cached at the last processed connectivity event, not a live query; it is
	 * CONNECTION_TYPE_NONE when disconnected.
	 */
	public final int getConnectionType()
	{
		return activeNetworkType;
	}
	
	
	public final NetworkInfo.State getConnectionState()
	{
		return activeNetworkState;
	}	
	
	
	/**
	 * These checks compare the cached NetworkInfo.State. onConnectivityEvent stores only CONNECTED
	 * or DISCONNECTED, while the constructor may store any state the active network reports.
	 */
	public final boolean isConnecting()
	{
		return (this.getConnectionState() == NetworkInfo.State.CONNECTING);
	}
	
	
	public final boolean isConnected()
	{
		return (this.getConnectionState() == NetworkInfo.State.CONNECTED);
	}
	
	
	public final boolean isDisconnecting()
	{
		return (this.getConnectionState() == NetworkInfo.State.DISCONNECTING);
	}

	
	public final boolean isDisconnected()
	{
		return (this.getConnectionState() == NetworkInfo.State.DISCONNECTED);
	}	
	
	
	/**
	 * False when there is no connection, because CONNECTION_TYPE_NONE matches neither TYPE_MOBILE
	 * nor TYPE_WIFI.
	 */
	public final boolean isUsingMobileConnection()
	{
		return (this.activeNetworkType == ConnectivityManager.TYPE_MOBILE);
	}
	
	
	public final boolean isUsingWiFiConnection()
	{
		return (this.activeNetworkType == ConnectivityManager.TYPE_WIFI);
	}
	
	
	public final int getWiFiState()
	{
		return this.wifiManager.getWifiState();
	}
	
	
	/**
	 * Live WifiManager state, so it can differ from the cached connection: WiFi may be enabled
	 * while isUsingWiFiConnection is still false because no WiFi network has connected yet.
	 */
	public final boolean isWiFiEnabled()
	{
		return (this.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
	}
	
	
	public final boolean isWiFiEnabling()
	{
		return (this.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING);
	}	

	
	/**
	 * A null list and an empty list both give false.
	 */
	public final boolean areWiFiNetworksConfigured()
	{
		final List<WifiConfiguration> configuredWifis = this.wifiManager.getConfiguredNetworks();
		return ((configuredWifis != null) && (configuredWifis.size() != 0));
	}
	
	
	/**
	 * Based on the latest scan results WifiManager holds; null or empty gives false.
	 */
	public final boolean areWiFiNetworksAvailable()
	{
		final List<ScanResult> scanResults = this.wifiManager.getScanResults();
		return ((scanResults != null) && (scanResults.size() != 0));
	}
	
	
	public final static Intent getSystemWifiSettingsIntent()
	{
		return new Intent(Settings.ACTION_WIFI_SETTINGS);
	}
	
	
	public final static Intent getSystemWirelessSettingsIntent()
	{
		return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	}	
	
	
	/**
	 * null is ignored. The list is created on first use with capacity 2, and a listener already
	 * present (by equals) is not added twice.
	 */
	public final void addNetworkListener(final INetworkListener listener)
	{
		if(listener != null) {
			synchronized (LISTENERS_SYNC) {
				if(networkListeners == null) {
					networkListeners = new ArrayList<INetworkListener>(2);
				}
				if(!networkListeners.contains(listener)) {
					networkListeners.add(listener);
				}
			}
		}
	}
	
	
	/**
	 * Synchronized on the instance as well as on LISTENERS_SYNC. Null and unknown listeners are
	 * ignored, and the list reverts to null once emptied.
	 */
	public final synchronized void removeNetworkListener(final INetworkListener listener)
	{
		if(listener != null) {
			synchronized (LISTENERS_SYNC) {
				if(networkListeners != null) {
					networkListeners.remove(listener);
					if(networkListeners.size() == 0) {
						networkListeners = null;
					}
				}
			}
		}
	}	
	
	
	/**
	 * The intent is not read; the current active network is fetched from ConnectivityManager
	 * instead. Example: with a cached CONNECTED/TYPE_WIFI, a new CONNECTED/TYPE_MOBILE network
	 * differs in type, so listeners get (TYPE_MOBILE, true). A new CONNECTED/TYPE_WIFI matches the
	 * cache, refreshes the SSID and network ID, and notifies nobody.
	 */
	private final void onConnectivityEvent(final Intent networkNotificationIntent)
	{	
		R66Log.info(NetworkingManager.class,
					"[NETWORK][UI] onConnectivityEvent");
		
		// Check current connectivity state
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network and a DISCONNECTED one are handled alike.
		if(activeNetworkInfo == null || (activeNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED)) {
			// Duplicate disconnect broadcasts are dropped, so listeners hear one disconnect per
			// lost connection.
			if(activeNetworkState == NetworkInfo.State.DISCONNECTED) {
				R66Log.debug(NetworkingManager.class,
							"Ignoring network disconnected event while in disconnected state.");
			} else {
				// Clear
				final int previousActiveNetworkType = activeNetworkType;
				// The disconnect event carries the type that was lost, captured before the cache
				// is reset to CONNECTION_TYPE_NONE.
				this.activeNetworkState = NetworkInfo.State.DISCONNECTED;
				this.activeNetworkType = CONNECTION_TYPE_NONE;
				this.activeWiFiNetworkSSID = null;
				this.activeWiFiNetworkId = WIFI_NETWORK_ID_INVALID;			
				// Notify listeners
				this.notifyConnectivityEvent(previousActiveNetworkType, false);
			}
		} else {
			if(activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
				// Store current connection type
				final int newActiveNetworkType = activeNetworkInfo.getType(); 
				// Get WiFi info, if there is any
				final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// WifiInfo is read for every connected type, but its SSID and network ID are
				// stored only for a WiFi connection.
				final String newActiveWiFiNetworkSSID = wifiInfo.getSSID();
				final int newActiveWiFiNetworkId = wifiInfo.getNetworkId();
				// Store newly activated network type
				if(newActiveNetworkType == ConnectivityManager.TYPE_WIFI) {
					this.activeWiFiNetworkSSID = newActiveWiFiNetworkSSID;
					this.activeWiFiNetworkId = newActiveWiFiNetworkId;
				} else if(newActiveNetworkType == ConnectivityManager.TYPE_MOBILE) {
					this.activeWiFiNetworkSSID = null;
					this.activeWiFiNetworkId = WIFI_NETWORK_ID_INVALID;
				} else {
					this.activeWiFiNetworkSSID = null;
					this.activeWiFiNetworkId = WIFI_NETWORK_ID_INVALID;
					
					R66Log.warn(NetworkingManager.class,
							   "WARNING! Connected using unknown connection type!");
				}
				
				// Check if this is a connectivity type change
				if((activeNetworkState != NetworkInfo.State.CONNECTED) || (activeNetworkType != newActiveNetworkType)) {				
					// Store connected state 
					this.activeNetworkState = NetworkInfo.State.CONNECTED;
					// Reached when the cache was not CONNECTED or its type differs; a connection
					// that changes only its WiFi network keeps the same type and is not notified.
					this.activeNetworkType = newActiveNetworkType;

					// Store connectivity type and connectivity state for event
					final int networkTypeForEvent = this.activeNetworkType;
					final boolean isConnectedForEvent = true;
					// Notify listeners
					this.notifyConnectivityEvent(networkTypeForEvent, isConnectedForEvent);
				}
			} else {
				// Non-notifiable event
				R66Log.debug(NetworkingManager.class,
							 "Ignoring network state event: " + activeNetworkInfo.getState().name());
				// States such as CONNECTING or SUSPENDED leave the cache and the listeners
				// untouched.
				return;
			}
		}
	}
	
	
	/**
	 * Iterates a copy of the list, so a listener may add or remove listeners from its callback
	 * without disturbing the loop; LISTENERS_SYNC is reentrant for the same thread.
	 */
	private final void notifyConnectivityEvent(final int networkType, final boolean isConnected)
	{
		R66Log.info(NetworkingManager.class,
					"[NETWORK][UI] notifyConnectivityEvent");
		
		// Notify listeners
		synchronized (LISTENERS_SYNC) {
			if(networkListeners != null) {
				for(INetworkListener networkListener : new ArrayList<INetworkListener>(networkListeners)) {
					// Each listener is guarded on its own, so one that throws does not stop the
					// rest from being notified.
					try {
						networkListener.onConnectivityChange(networkType,
							 								 isConnected);					
					} catch(Throwable t) {
						R66Log.error(NetworkingManager.class,
									"NetworkingManager::notifyConnectivityEvent() - Error while notifying listener!",
									t);
					}
				}
			}
		}
	}
	
	
	/**
	 * Missing extras fall back to WIFI_STATE_UNKNOWN; no cached state changes, and the values go
	 * straight to the listeners.
	 */
	private final void onWiFiStateEvent(final Intent wifiStateNotificationIntent)
	{
		R66Log.info(NetworkingManager.class,
					"NetworkingManager::onWiFiStateEvent() - Received WiFi state event.");

		// Extract WiFi state and previous WiFi state from Intent extras
		final int wifiState = wifiStateNotificationIntent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
																	  WifiManager.WIFI_STATE_UNKNOWN);
		final int previousWifiState = wifiStateNotificationIntent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE,
				  															  WifiManager.WIFI_STATE_UNKNOWN);
		// Notify listeners
		this.notifyWiFiStateEvent(wifiState, previousWifiState);
	}
	
	
	private final void notifyWiFiStateEvent(final int currentState, final int previousState)
	{
		R66Log.info(NetworkingManager.class,
					"NetworkingManager.notifyWiFiStateEvent( currentState = " + currentState + ", previousState = " + previousState + " )");
		
		// Notify listeners
		synchronized (LISTENERS_SYNC) {
			if(networkListeners != null) {
				for(INetworkListener networkListener : networkListeners) {
					try {
						networkListener.onWiFiStateChange(currentState,
							 							  previousState);					
					} catch(Throwable t) {
						R66Log.error(NetworkingManager.class,
									"NetworkingManager::notifyWiFiStateEvent() - Error while notifying listener!",
									t);
					}
				}
			}
		}
	}	
	
	
	private final void onWiFiNetworkStateEvent(final Intent wifiConnectionNotificationIntent)
	{
		R66Log.info(NetworkingManager.class,
					"NetworkingManager::onWiFiNetworkStateEvent() - Received WiFi network state event.");
		
		NetworkInfo networkInfo = null;
		
		// Try to extract NetworkInfo from Intent extras
		try {
			// If reading the extra throws, the current WiFi NetworkInfo from ConnectivityManager
			// is used instead.
			networkInfo = wifiConnectionNotificationIntent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		} catch(Exception ex) {
			if(connectivityManager != null) {
				networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			} else {
				final ConnectivityManager connectivityManager = 
					(ConnectivityManager)R66Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			}
		}
		
		// Listeners receive the ordinal of NetworkInfo.State rather than the enum, and
		// NetworkInfo.State.values()[currentState] turns it back. A null NetworkInfo notifies no
		// one.
		if(networkInfo != null) {
			R66Log.info(NetworkingManager.class,
						"NetworkingManager::onWiFiNetworkStateEvent() - WiFi state: " + networkInfo.getState());
			// Notify listeners
			this.notifyWiFiNetworkStateEvent(networkInfo.getState().ordinal());			
		}
	}	
	
	
	private final void notifyWiFiNetworkStateEvent(final int currentState)
	{
		R66Log.info(NetworkingManager.class,
					"NetworkingManager.notifyWiFiNetworkStateEvent()");
		
		// Notify listeners
		synchronized (LISTENERS_SYNC) {
			if(networkListeners != null) {
				for(INetworkListener networkListener : networkListeners) {
					try {
						networkListener.onWiFiNetworkStateChange(currentState);					
					} catch(Throwable t) {
						R66Log.error(NetworkingManager.class,
									"NetworkingManager::notifyWiFiNetworkStateEvent() - Error while notifying listener!",
									t);
					}
				}
			}
		}
	}	
	
	
	private final void onWiFiScanResultsEvent(final Intent wifiScanResultsNotificationIntent)
	{
		R66Log.info(NetworkingManager.class,
					"NetworkingManager::onWiFiScanResultsEvent() - Received WiFi scan result event.");

		// Notify listeners
		this.notifyWiFiScanResultsEvent();
	}
	
	
	private final void notifyWiFiScanResultsEvent()
	{
		R66Log.info(NetworkingManager.class,
					"NetworkingManager.notifyWiFiScanResultsEvent()");
		
		// Notify listeners
		synchronized (LISTENERS_SYNC) {
			if(networkListeners != null) {
				for(INetworkListener networkListener : networkListeners) {
					try {
						networkListener.onWiFiScanResults();					
					} catch(Throwable t) {
						R66Log.error(NetworkingManager.class,
									"NetworkingManager::notifyWiFiNetworkStateEvent() - Error while notifying listener!",
									t);
					}
				}
			}
		} 	
	}
	
	
	/**
	 * IN_SERVICE and EMERGENCY_ONLY count as registered; OUT_OF_SERVICE, POWER_OFF and any other
	 * state count as not registered.
	 */
	private final void onNetworkServiceStateChanged(final ServiceState newServiceState)
	{
		R66Log.info(NetworkingManager.class,
					"NetworkingManager::onNetworkServiceStateChanged() - Received network service state change event.");
		
		final boolean registeredOnNetwork;
		switch(newServiceState.getState()) {
		
			case ServiceState.STATE_IN_SERVICE:
			case ServiceState.STATE_EMERGENCY_ONLY: {
				registeredOnNetwork = true;
				break;
			}
			case ServiceState.STATE_OUT_OF_SERVICE:
			case ServiceState.STATE_POWER_OFF: {
				registeredOnNetwork = false;
				break;
			}
			default: {
				registeredOnNetwork = false;
				break;
			}
		}
		
		// Notify listeners
		this.notifyNetworkServiceStateChanged(registeredOnNetwork);
	}
	
	
	private final void notifyNetworkServiceStateChanged(final boolean registeredOnNetwork)
	{
		synchronized (LISTENERS_SYNC) {
			if(networkListeners != null) {
				for(INetworkListener networkListener : networkListeners) {
					try {
						networkListener.onNetworkServiceStateChange(registeredOnNetwork);					
					} catch(Throwable t) {
						R66Log.error(NetworkingManager.class,
									"NetworkingManager::notifyWiFiNetworkStateEvent() - Error while notifying listener!",
									t);
					}
				}
			}
		} 	
	}	
	
	
	/* ##### Network-related events listener  ##### */
	public static interface INetworkListener
	{
		
		/**
		 * Callbacks are invoked from the notify methods while LISTENERS_SYNC is held, so a slow
		 * listener delays the others and blocks add and remove calls from other threads.
		 */
		public void onConnectivityChange(final int changedNetworkType, final boolean isConnected);
		
		
		/**
		 * Both values are WifiManager WIFI_STATE_* constants, or WIFI_STATE_UNKNOWN when the
		 * broadcast lacked them.
		 */
		public void onWiFiStateChange(final int currentState, final int previousState);
		
		
		/**
		 * currentState is an ordinal of NetworkInfo.State, not a WifiManager constant.
		 */
		public void onWiFiNetworkStateChange(final int currentState);
		
		
		public void onWiFiScanResults();


		public void onNetworkServiceStateChange(boolean registeredOnNetwork);
		
	}
	
	
	
	/* ##### Phone networking state change listener ##### */
	private static final class NetworkServiceStateListener
		extends PhoneStateListener
	{
		
		/**
		 * A static class, so it reaches the manager through getInstance rather than holding a
		 * reference to it.
		 */
		@Override
		public void onServiceStateChanged(final ServiceState serviceState)
		{
			NetworkingManager.getInstance().onNetworkServiceStateChanged(serviceState);
		}
		
	}
	
	
	
	/* ##### WiFi network changes broadcast receiver ##### */
	private static final class NetworkingBroadcastReceiver
		extends BroadcastReceiver
	{

		/**
		 * Dispatches by action to the matching handler; a null or unrecognised action is ignored.
		 * It is registered without a Handler, so it runs on the application's main thread.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String intentAction = intent.getAction();
			if(intentAction != null) {
				if(intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					R66Log.info(NetworkingBroadcastReceiver.class,
							    "[NETWORK][UI] onReceive(CONNECTIVITY_ACTION)");
					NetworkingManager.getInstance().onConnectivityEvent(intent);
				} else if(intentAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					R66Log.info(NetworkingBroadcastReceiver.class,
								"[NETWORK][UI] onReceive(WIFI_STATE_CHANGED_ACTION)");
					NetworkingManager.getInstance().onWiFiStateEvent(intent);
				} else if(intentAction.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
					R66Log.info(NetworkingBroadcastReceiver.class,
								"[NETWORK][UI] onReceive(NETWORK_STATE_CHANGED_ACTION)");
					NetworkingManager.getInstance().onWiFiNetworkStateEvent(intent);
				} else if(intentAction.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
					R66Log.info(NetworkingBroadcastReceiver.class,
								"[NETWORK][UI] onReceive(SCAN_RESULTS_AVAILABLE_ACTION)");
					NetworkingManager.getInstance().onWiFiScanResultsEvent(intent);
				}
			}
		}
		
	}	


	/**
	 * Subclasses override only the callbacks they need; each default does nothing.
	 */
	public static abstract class NetworkEventsAdapter
		implements INetworkListener
	{
		
		@Override
		public void onConnectivityChange(int changedNetworkType, boolean isConnected) { }


		@Override
		public void onWiFiStateChange(int currentState, int previousState) { }


		@Override
		public void onWiFiNetworkStateChange(int currentState) { }


		@Override
		public void onWiFiScanResults() { }


		public void onNetworkServiceStateChange() { }


		@Override
		public void onNetworkServiceStateChange(boolean registeredOnNetwork) { }
		
	}
}
