/*
 * Tracks whether the app is online and relays connectivity changes between the Android networking
 * layer, the native engine and UI listeners. Once engine initialization succeeds, a network
 * listener is registered. From then on, each connectivity change is turned into an engine
 * connection type and passed to Native.connectionStatusChanged, with proxy settings only for
 * mobile data. Online state arrives through onOnlineModeConnectionStatusUpdate, which stores it,
 * posts listener callbacks to the UI thread and schedules a delayed foreground check that records
 * a change the user could not see. Requests for a network connection or an online-mode
 * confirmation are also posted to the UI thread as common UI requests.
 */
package com.zenrelor.maps5.network;

import android.os.Handler;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.EngineManager;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.CommonUIConstants.TConnectionMethod;
import com.zenrelor.maps5.util.R66Error;

import java.net.Proxy;
import java.util.ArrayList;

public final class OnlineModeHandler {

    /**
     * Actions for which a confirmation is requested; VALUE is the integer code that fromValue maps
     * back to a constant.
     */
    public enum TOnlineModeAction {
        EOnlineModeUpdateOldData(0),
        EOnlineModeUpdateUnsupportedOldData(1),
        EOnlineModeDeleteUnsupportedOldData(2);

        public final int VALUE;

        TOnlineModeAction(int value) {
            VALUE = value;
        }

        /**
         * Linear search over the constants; a code with no match, such as 3, yields null, and
         * switching on that null result would throw.
         */
        public static final TOnlineModeAction fromValue(int value) {
            for (TOnlineModeAction e : values()) {
                if (e.VALUE == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public interface IOnlineListener {
        void onlineStatusChanged(boolean isOnline);
    }

    private final NetworkingManager networkingManager;
    private boolean listeningToNetworkEvents;
    private final Handler uiHandler;
    /**
     * Lock guarding onlineListeners; the list is created on the first add and set back to null
     * once the last listener is removed.
     */
    private final Object SYNC_LISTENERS = new Object();
    private ArrayList<IOnlineListener> onlineListeners;
    /**
     * Last state stored by onOnlineModeConnectionStatusUpdate; it starts false, so an initial
     * offline report is processed only when forced.
     */
    private boolean isOnline = false;

    /**
     * The delayed foreground-check task currently waiting on uiHandler, or null; it is read and
     * replaced only while holding this object's monitor.
     */
    private Runnable pendingOnlineStatusToastNotificationTask;

    /**
     * Kept in a field because the engine-initialization callback registers this same instance with
     * the networking manager.
     */
    private NetworkingManager.NetworkEventsAdapter networkEventsAdapter;

    public OnlineModeHandler() {
        R66Application app = R66Application.getInstance();
        networkingManager = app.getNetworkingManager();
        listeningToNetworkEvents = false;
        uiHandler = app.getUIHandler();
        initialize();
    }

    /**
     * Builds the connectivity adapter and subscribes to engine initialization; nothing is
     * forwarded to the engine until that callback reports success.
     */
    private final void initialize() {

        this.networkEventsAdapter = new NetworkingManager.NetworkEventsAdapter() {
            @Override
            public void onConnectivityChange(int connType, boolean isConnected) {
                R66Log.info(OnlineModeHandler.class, "[NETWORK][UI] onConnectivityChange", new Object[0]);
                // A disconnected event always maps to ENone whatever connType is; a connected one
                // is translated, so type 1 becomes EWifiConnection.
                TConnectionMethod connectionType = (isConnected)
                    ? connectionTypeUiToEngine(connType)
                    : TConnectionMethod.ENone;
                notifyConnectionStatusChanged(connectionType);
            }

            @Override
            public void onNetworkServiceStateChange(boolean isServiceAvailable) {
                // FIXME Implement?
            }
        };

        EngineManager.IEngineInitializationListener engineInitListener = new EngineManager.EngineInitializationAdapter() {
            @Override
            public void onEngineInitializationFinished(int error) {

                // On any initialization error the network listener is never registered, so no
                // connectivity change reaches the engine.
                if (error == R66Error.KNoError.intValue) {
                    // register network listener
                    networkingManager.addNetworkListener(networkEventsAdapter);

                    // Reports the connection state as it is at initialization, since the adapter
                    // only fires on later changes.
                    EngineCall<Void> networkProviderInitCall = new EngineCall<Void>() {
                        @SuppressWarnings("boxing")
                        @Override
                        protected Void callEngine() {
                            NetworkingManager netManager = NetworkingManager.getInstance();
                            TConnectionMethod connectionType =  (!netManager.isConnected())
                                                                ? TConnectionMethod.ENone
                                                                : connectionTypeUiToEngine(netManager.getConnectionType());
                            notifyConnectionStatusChanged(connectionType);
                            return null;
                        }
                    };
                    networkProviderInitCall.execute();

                    // check if currently not connected, and notify Engine
                    if (networkingManager.isDisconnected()) {
                        // Forced because isOnline already starts false: without bForce the
                        // unchanged value would be ignored and listeners would never hear the
                        // initial offline state.
                        onOnlineModeConnectionStatusUpdate(false, true);
                    }
                }
            }
        };
        R66Application.getInstance().getEngineManager().add(engineInitListener);
    }

    /**
     * Only E3GConnection consults the proxy settings. Wi-Fi, none and unknown are reported as
     * DIRECT with a null host and port -1, and so is a 3G lookup that returns null.
     */
    private void notifyConnectionStatusChanged(TConnectionMethod connectionType) {
        ProxyConfiguration pConfig = null;

        if (connectionType == TConnectionMethod.E3GConnection) {
            pConfig = AppUtils.getProxyConfiguration();
        }

        if (pConfig != null) {
            Native.connectionStatusChanged(connectionType.VALUE, pConfig.getProxyType(), pConfig.getProxyHost(), pConfig.getProxyPort());
        } else {
            Native.connectionStatusChanged(connectionType.VALUE, Proxy.Type.DIRECT, null, -1);
        }
    }

    public final boolean isOnline() {
        return isOnline;
    }

    /**
     * Adds under the lock, then calls the new listener at once, on the caller's thread and outside
     * the lock, with the current state. Adding the same listener twice makes it notified twice per
     * change.
     */
    public final void addOnlineStatusListener(IOnlineListener onlineListener) {
        if (onlineListener != null) {
            synchronized (SYNC_LISTENERS) {
                if (onlineListeners == null) {
                    onlineListeners = new ArrayList<IOnlineListener>();
                }
                onlineListeners.add(onlineListener);
            }
            // notify current connectivity state
            onlineListener.onlineStatusChanged(isOnline);
        }
    }

    /**
     * Removes one occurrence; dropping the empty list lets notifyOnlineStatusListeners return
     * early on its null check.
     */
    public final void removeOnlineStatusListener(IOnlineListener onlineListener) {
        if (onlineListener != null) {
            synchronized (SYNC_LISTENERS) {
                if (onlineListeners != null) {
                    onlineListeners.remove(onlineListener);
                    if (onlineListeners.size() == 0) {
                        onlineListeners = null;
                    }
                }
            }
        }
    }

    /**
     * Copies the list under the lock and calls the listeners outside it, so a callback may add or
     * remove listeners without disturbing the loop. A Throwable from one listener is logged and
     * the remaining listeners are still called.
     */
    private final void notifyOnlineStatusListeners(boolean isOnline) {
        ArrayList<IOnlineListener> iOnlineListeners;
        synchronized (SYNC_LISTENERS) {
            if ((onlineListeners == null) || (onlineListeners.size() == 0)) {
                return;
            }
            iOnlineListeners = new ArrayList<IOnlineListener>(onlineListeners);
        }
        for (IOnlineListener iOnlineListener : iOnlineListeners) {
            try {
                iOnlineListener.onlineStatusChanged(isOnline);
            } catch (Throwable t) {
                R66Log.error(OnlineModeHandler.class, "ERROR while notifying online listeners!");
            }
        }
    }

    /**
     * Posts to the UI thread so the confirmation dialog is built there; the request carries only
     * listenerID and a null listener.
     */
    @SuppressWarnings("synthetic-access")
    public final synchronized void onStartupNetworkConnectionRequest(int listenerID) {
        R66Log.debug(OnlineModeHandler.class,
            "onStartupNetworkConnectionRequest( listenerID: {0} )" , new Object[]{listenerID});
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                // open confirmation dialog
                StartupNetworkConnectionRequest request = new StartupNetworkConnectionRequest(listenerID, null);
                R66Application.getInstance().getCommonUiRequestHandler().handleCommonUIRequest(request);
            }
        });
    }

    @SuppressWarnings("synthetic-access")
    public final synchronized void onNetworkConnectionRequest(int listenerID) {
        R66Log.debug(OnlineModeHandler.class, "onNetworkConnectionRequest; listenerID: {0}",
            new Object[]{listenerID});

        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                // open confirmation dialog
                NetworkConnectionRequest request =
                    new NetworkConnectionRequest(networkingManager, listenerID, null);
                R66Application.getInstance().getCommonUiRequestHandler().handleCommonUIRequest(request);
            }
        });
    }

    public final void onOnlineModeConnectionStatusUpdate(final boolean online) {
        onOnlineModeConnectionStatusUpdate(online, false);
    }

    /**
     * Updates the online status; a 'forced' update is processed even if the status did not change.
     *
     * @param online
     * @param bForce
     */
    @SuppressWarnings("synthetic-access")
    private final void onOnlineModeConnectionStatusUpdate(final boolean online,
                                                        boolean bForce) {
        // Skipped only when the state is unchanged and the update is not forced; otherwise the new
        // value is stored before any notification is posted.
        if ((isOnline == online) && !bForce) {
            R66Log.warn(OnlineModeHandler.class, "ONLINE Status change notification [" + online + "] - IGNORED!" );
        }
        else {
            isOnline = online;
            R66Log.info(OnlineModeHandler.class, "ONLINE Status change notification [" + online + "]!", new Object[0]);

            // online is captured per call, so each posted task delivers its own update's value
            // even if isOnline changes again before the task runs.
            final Runnable listenerNotificationTask = new Runnable() {

                @Override
                public void run() {
                    // notify listeners
                    notifyOnlineStatusListeners(online);
                }
            };

            // schedule notify task on UI thread
            uiHandler.post(listenerNotificationTask);

            // schedule the "Online status changed" Toast notification, or cancel the pending one
            // In case the change rate is bigger than 1 per second the user will get at most 1
            // toast every 2 seconds (introduces 2 seconds delay)!!!
            synchronized (this) {
                // Two changes within the delay cancel each other. A change at 0 ms schedules a
                // check for 2000 ms; a second change at 1000 ms cancels it and schedules nothing;
                // the next change after that schedules a new check. An even number of quick
                // changes therefore records nothing.
                if (pendingOnlineStatusToastNotificationTask != null) {
                    R66Log.warn(OnlineModeHandler.class, "Cancelling previous online state change toast!");
                    uiHandler.removeCallbacks(pendingOnlineStatusToastNotificationTask);
                    pendingOnlineStatusToastNotificationTask = null;
                } else {

                    R66Log.info(OnlineModeHandler.class, "SCHEDULING online state change toast [" + online + "] !", new Object[0]);

                    pendingOnlineStatusToastNotificationTask = new Runnable() {

                        @Override
                        public void run() {
                            synchronized (OnlineModeHandler.this) {

                                if (this != pendingOnlineStatusToastNotificationTask) {
                                    /*
                                     * Should not happen; checked for safety
                                     */
                                    R66Log.error(OnlineModeHandler.class, "Zombie online state change toast [" + online + "] - !");
                                } else {

                                    R66Log.info(OnlineModeHandler.class, "SHOWING online state change toast [" + online + "] !", new Object[0]);

                                    R66Application app = R66Application.getInstance();
                                    boolean isAppInForeground = app.isAppInForeground();
                                    // In the background, the change is recorded as undisplayed
                                    // together with its status; in the foreground only the flag is
                                    // cleared.
                                    if (!isAppInForeground) {
                                        R66Application.getInstance().setHasNonDisplayedToast(true);
                                        R66Application.getInstance().setLastNonDisplayedToastStatus(online);
                                    } else {
                                        R66Application.getInstance().setHasNonDisplayedToast(false);
                                        // DO NOT SET last toast status!
                                    }
                                    // reset pending task
                                    pendingOnlineStatusToastNotificationTask = null;
                                }
                            }
                        }
                    };
                    // Posted and cleared under the same monitor that the task itself takes, so a
                    // cancel and a run cannot interleave.
                    uiHandler.postDelayed(pendingOnlineStatusToastNotificationTask,
                                                2000);
                }
            }
        }
    }

    /**
     * The request is built on the UI thread with Integer.MIN_VALUE as its listener ID, and
     * OnlineModeRequest may answer it without showing a dialog.
     */
    public final void onOnlineModeConfirmationNeeded(final TOnlineModeAction onlineModeAction,
                                                    final String message) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                final OnlineModeRequest onlineModeRequest = new OnlineModeRequest(
                    Integer.MIN_VALUE, onlineModeAction, message);
                R66Application.getInstance().getCommonUiRequestHandler().handleCommonUIRequest(onlineModeRequest);
            }
        });
    }

    /**
     * Maps E3GConnection to 0, EWifiConnection to 1 and every other constant to Integer.MIN_VALUE,
     * which connectionTypeUiToEngine turns into ENone. EUnknownConnection therefore comes back
     * from a round trip as ENone.
     */
    public static final int connectionTypeEngineToUi(TConnectionMethod eConnectionType) {

        int connectionType = Integer.MIN_VALUE;
        switch (eConnectionType) {
        case E3GConnection:
            connectionType = 0;
            break;
        case EWifiConnection:
            connectionType = 1;
            break;
        }
        return connectionType;
    }

    /**
     * Any code other than Integer.MIN_VALUE, 0 or 1, for example 7, becomes EUnknownConnection
     * rather than ENone.
     */
    public static final TConnectionMethod connectionTypeUiToEngine(int uiConnectionType) {
    	TConnectionMethod eConnectionType = TConnectionMethod.ENone;
        switch (uiConnectionType) {
        case Integer.MIN_VALUE:
            eConnectionType = TConnectionMethod.ENone;
            break;
        case 0:
            eConnectionType = TConnectionMethod.E3GConnection;
            break;
        case 1:
            eConnectionType = TConnectionMethod.EWifiConnection;
            break;
        default:
            eConnectionType = TConnectionMethod.EUnknownConnection;
        }
        return eConnectionType;
    }
}
