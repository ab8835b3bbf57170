/*
 * Checks how the app answers the engine's startup network request. The request arrives as
 * OnStartupNetworkConnectionRequest with an id and is answered through JNIConfirmCommonUIOperation
 * with that id and a positive or negative confirmation ordinal. network sets the device's active
 * network before each startToMap. With Wi-Fi the answer is expected at once and positive. Without
 * a network a dialog appears: its positive button opens the wireless settings, and its negative
 * button answers negatively. The long test also follows a connectivity broadcast back to a
 * positive answer and a Wi-Fi JNIConnectionStatusChanged report, then a second offline request
 * that gets its own dialog and its own id.
 */
package com.zenrelor.maps5.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.DeviceHost;
import com.zenrelor.maps5.util.CommonUIConstants.TConfirmationType;
import com.zenrelor.maps5.util.CommonUIConstants.TConnectionMethod;

import java.net.Proxy;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Online mode and network prompts: the startup network request, the wireless settings dialog, the connection status. */
@RunWith(DeviceRunner.class)
public class NetworkPromptsTest {

    /**
     * The class name on which the engine's callbacks are invoked through EngineStandIn.callJava.
     */
    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";

    private Application app;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() {
        // Runs before any startToMap in each test, so the calls awaited and looked up later are
        // made after this point.
        EngineStandIn.reset();
        app = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void connectedStartupRequestIsAnsweredAtOnce() throws Exception {
        // The network is set before startup so the app's first view of connectivity already has
        // Wi-Fi.
        network(ConnectivityManager.TYPE_WIFI);
        DeviceHost.startToMap();

        EngineStandIn.callJava(NATIVE, "OnStartupNetworkConnectionRequest", 77);

        // The expected arguments are the request id 77 and the positive ordinal, with no dialog
        // shown.
        assertEquals(Arrays.asList((Object) 77, TConfirmationType.ECTPositive.ordinal()),
                Arrays.asList(DeviceHost.awaitCall("JNIConfirmCommonUIOperation").args));
    }

    @Test
    public void withoutNetworkTheUserIsSentToTheWirelessSettings() throws Exception {
        network(-1);
        DeviceHost.startToMap();
        // Without a network, startup reports ENone as the connection method.
        assertEquals(TConnectionMethod.ENone.VALUE, DeviceHost.awaitCall("JNIConnectionStatusChanged").args[0]);

        EngineStandIn.callJava(NATIVE, "OnStartupNetworkConnectionRequest", 78);
        DeviceHost.idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DeviceHost.idle();
        // The positive button starts an activity with the system wireless settings action.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // In the settings the user turns Wi-Fi on, then comes back.
        DeviceHost.front().pause();
        network(ConnectivityManager.TYPE_WIFI);
        // The app learns of the new Wi-Fi through this connectivity broadcast, sent while the
        // screen is paused.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        DeviceHost.idle();
        DeviceHost.front().resume();
        DeviceHost.idle();

        assertEquals(Arrays.asList((Object) 78, TConfirmationType.ECTPositive.ordinal()),
                Arrays.asList(DeviceHost.awaitCall("JNIConfirmCommonUIOperation").args));
        // The last status report lists Wi-Fi, the DIRECT proxy ordinal, null and -1 as its four
        // arguments.
        assertEquals(Arrays.asList((Object) TConnectionMethod.EWifiConnection.VALUE, Proxy.Type.DIRECT.ordinal(), null, -1),
                Arrays.asList(EngineStandIn.lastCall("JNIConnectionStatusChanged").args));

        // Offline again on the same screen, a second request shows its own prompt and is answered with its own id.
        network(-1);
        // The offline broadcast goes out before request 80, so that request meets no network and
        // shows a prompt.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        EngineStandIn.callJava(NATIVE, "OnStartupNetworkConnectionRequest", 80);
        DeviceHost.idle();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        // A new dialog, not the first one reused, is expected for request 80.
        assertTrue(second != prompt && second.isShowing());
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // awaitCalls waits for two confirmations; the one at index 1 answers request 80, following
        // the positive answer to 78.
        assertEquals(Arrays.asList((Object) 80, TConfirmationType.ECTNegative.ordinal()),
                Arrays.asList(DeviceHost.awaitCalls("JNIConfirmCommonUIOperation", 2).get(1).args));
    }

    @Test
    public void withoutNetworkTheUserMayCancel() throws Exception {
        network(-1);
        DeviceHost.startToMap();

        EngineStandIn.callJava(NATIVE, "OnStartupNetworkConnectionRequest", 79);
        DeviceHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(Arrays.asList((Object) 79, TConfirmationType.ECTNegative.ordinal()),
                Arrays.asList(DeviceHost.awaitCall("JNIConfirmCommonUIOperation").args));
    }

    /** The device's active network: a connected one of this type, or none for -1. */
    private void network(int type) {
        // A negative type clears the active network to null; any other type gives a connected,
        // available network of that type with subtype 0.
        NetworkInfo info = type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(info);
    }
}
