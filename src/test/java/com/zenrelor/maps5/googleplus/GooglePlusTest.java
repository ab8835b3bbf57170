package com.zenrelor.maps5.googleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.StartHost;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Google+ sign-in as the engine asks for it (RequestSocialNetworkConfirmation), through the Plus
 * stand-in, which signs in with the device's Google account.
 */
@RunWith(DeviceRunner.class)
public class GooglePlusTest {
    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";
    private static final int GOOGLE_PLUS = 2;
    private static final String CONFIRMATION = "JNISendSocialNetworkConfirmation";

    private Application app;

    @Before
    public void setUp() {
        EngineStandIn.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void engineGetsTheProfileOfTheSignedInAccount() throws Exception {
        installPlayServices();
        shadowOf(AccountManager.get(app)).addAccount(new Account("jane@example.com", "com.google"));
        Activity map = new StartHost().startToMap(60000);

        EngineStandIn.callJava(NATIVE, "RequestSocialNetworkConfirmation", GOOGLE_PLUS, false);
        userAnswersAccountsPermission(map, true);
        waitFor(() -> EngineStandIn.lastCall(CONFIRMATION) != null);
        assertEquals("[true, 2, jane@example.com, null, jane@example.com, jane@example.com]", Arrays.toString(EngineStandIn.lastCall(CONFIRMATION).args));
    }

    @Test
    public void engineIsToldNoWhenNoOneCanBeSignedIn() throws Exception {
        Activity map = new StartHost().startToMap(60000);

        // Google Play services unavailable: one answer, no.
        EngineStandIn.callJava(NATIVE, "RequestSocialNetworkConfirmation", GOOGLE_PLUS, false);
        waitFor(() -> EngineStandIn.calls(CONFIRMATION).size() >= 1);
        idleBriefly();
        assertEquals(1, EngineStandIn.calls(CONFIRMATION).size());
        assertEquals(false, EngineStandIn.lastCall(CONFIRMATION).args[0]);

        // Play services there, but no Google account on the device: not signed in.
        installPlayServices();
        EngineStandIn.callJava(NATIVE, "RequestSocialNetworkConfirmation", GOOGLE_PLUS, false);
        waitFor(() -> EngineStandIn.calls(CONFIRMATION).size() == 2);
        assertEquals(false, EngineStandIn.lastCall(CONFIRMATION).args[0]);

        // Signed in, but the user does not let the app read the account.
        shadowOf(AccountManager.get(app)).addAccount(new Account("jane@example.com", "com.google"));
        EngineStandIn.callJava(NATIVE, "RequestSocialNetworkConfirmation", GOOGLE_PLUS, false);
        userAnswersAccountsPermission(map, false);
        waitFor(() -> EngineStandIn.calls(CONFIRMATION).size() == 3);
        assertEquals("[false, 2, , , , ]", Arrays.toString(EngineStandIn.lastCall(CONFIRMATION).args));
    }

    /** The device has the Google Play services app. */
    private void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    /** Waits for the app to ask for GET_ACCOUNTS, and answers as the user. */
    private void userAnswersAccountsPermission(final Activity activity, boolean allow) throws Exception {
        waitFor(() -> {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            return request != null && Arrays.asList(request.requestedPermissions).contains(Manifest.permission.GET_ACCOUNTS);
        });
        StartHost.answerPermissionPrompt(activity, allow);
    }

    private static void idleBriefly() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (the engine's calls arrive on its own thread). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
