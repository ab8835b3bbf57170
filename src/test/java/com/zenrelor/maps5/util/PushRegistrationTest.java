/*
 * Starts the app through StartHost and watches the engine calls EngineStandIn records for the
 * registration id call. Whether the call happens depends on two device conditions the tests set
 * before start: an installed com.google.android.gms package and an active network. The positive
 * test polls until the call arrives. The negative ones idle for a fixed time and then expect no
 * such call.
 */
package com.zenrelor.maps5.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.StartHost;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Push registration: when the engine has started, the app registers with GCM (the stand-in) and
 * hands the registration id to the engine.
 */
@RunWith(DeviceRunner.class)
public class PushRegistrationTest {
    private static final String REGISTRATION = "JNISetRemoteNotificationId";

    private Application app;

    @Before
    public void setUp() {
        EngineStandIn.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void engineGetsTheRegistrationIdAtStart() throws Exception {
        installPlayServices();
        new StartHost().startToMap(60000);
        // The loop gives up after 60 s of real time. Each pass idles the main looper and sleeps,
        // so work that finishes elsewhere and posts back to that looper can run.
        long end = System.currentTimeMillis() + 60000;
        while (EngineStandIn.lastCall(REGISTRATION) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The engine gets a single argument, compared here through its Arrays.toString form.
        assertEquals("[com.zenrelor.maps5:YOUR_GCM_SENDER_ID]", Arrays.toString(EngineStandIn.lastCall(REGISTRATION).args));
    }

    @Test
    public void noRegistrationWithoutPlayServices() throws Exception {
        new StartHost().startToMap(60000);
        idleAWhile();
        assertTrue(EngineStandIn.calls(REGISTRATION).isEmpty());
    }

    @Test
    public void noRegistrationWithoutNetwork() throws Exception {
        installPlayServices();
        // A null active network info makes the device report no connection before the app starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new StartHost().startToMap(60000);
        idleAWhile();
        assertTrue(EngineStandIn.calls(REGISTRATION).isEmpty());
    }

    /** The device has the Google Play services app. */
    private void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Only the package name is set; adding this package to the package manager is what the
        // app's check has to see.
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    /** Long enough for the registration task, which takes milliseconds here. */
    private static void idleAWhile() throws Exception {
        // Fifty passes with 20 ms sleeps give about one second for a pending registration to show
        // up, so an empty call list means something.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
