package com.zenrelor.maps5.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.GpuConfigActivity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.StartHost;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.R66Error;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(DeviceRunner.class)
public class StartupTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own host and its own list
     * of started activities.
     */
    private final StartHost host = new StartHost();

    @Before
    public void setUp() {
        EngineStandIn.reset();
    }

    @Test
    public void firstRunGoesThroughGpuConfigToTheMap() throws Exception {
        Activity front = host.startToMap(60000);

        assertTrue(StartHost.mapShown(front));
        // The host keeps the started activities in order: the first is the launcher entry, checked
        // here to be MapActivity labelled "Navigate".
        assertEquals(MapActivity.class, host.started.get(0).get().getClass());
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        assertEquals("Navigate", packages.getActivityInfo(host.started.get(0).get().getComponentName(), 0).loadLabel(packages).toString());
        assertEquals(GpuConfigActivity.class, host.started.get(1).get().getClass());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("r66.preferences", Context.MODE_PRIVATE).contains("r66.egl.attribute"));
        assertTrue(R66Application.getInstance().isEngineInitialized());
        // Exactly one init call: nothing here needs a retry.
        assertEquals(1, EngineStandIn.calls("JNIInitializePlatform").size());
        // The device id stored in private preferences must be the one the engine reports.
        assertEquals(EngineStandIn.ENGINE_UUID, RuntimeEnvironment.getApplication().getSharedPreferences("private_prefs", Context.MODE_PRIVATE).getString("DEVICE_ID", null));
    }

    @Test
    public void missingResourcesAreUnpackedAndInitIsRetriedOnce() throws Exception {
        // Two results are queued: the first init reports missing resources and the second gets 0.
        EngineStandIn.setInitResult(R66Error.KResourcesMissing.intValue, 0);

        assertTrue(StartHost.mapShown(host.startToMap(60000)));
        // Two calls prove the init was retried after unpacking, and only once.
        assertEquals(2, EngineStandIn.calls("JNIInitializePlatform").size());
        // The resource folder is the phone path when it is set, otherwise the memory-card path; a
        // README.txt there shows the resources were unpacked.
        String resources = AppUtils.APP_RES_PATH_PHONE != null ? AppUtils.APP_RES_PATH_PHONE : AppUtils.APP_RES_PATH_MMC;
        assertTrue(new File(resources, "README.txt").exists());
    }

    @Test
    public void initFailureShowsTheErrorAndEndsTheApp() throws Exception {
        // A single failing result, so the first init fails with an I/O error.
        EngineStandIn.setInitResult(R66Error.KIo.intValue);

        // Runs startup only until a dialog appears, since on failure the map is never reached.
        assertFalse(StartHost.mapShown(host.startUntil(60000, () -> !ShadowDialog.getShownDialogs().isEmpty())));
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.eStrErrMsgKIo), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While the error dialog is up the program has not exited yet; it waits for the user.
        assertNull(DeviceRunner.exitStatus);

        // The negative button ends the app, and idleUntilExit runs the looper until the exit
        // status is set.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntilExit();
        assertEquals(Integer.valueOf(0), DeviceRunner.exitStatus);
    }

    @Test
    public void cancelledInitEndsQuietly() throws Exception {
        EngineStandIn.setInitResult(R66Error.KCancel.intValue);

        // On a cancelled init the program exits by itself with status 0, so the wait ends on the
        // exit status and no dialog is ever shown.
        assertFalse(StartHost.mapShown(host.startUntil(60000, () -> DeviceRunner.exitStatus != null)));
        assertEquals(Integer.valueOf(0), DeviceRunner.exitStatus);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void withoutStorageTheAppTellsTheCardIsMissingAndEnds() throws Exception {
        // The host reports the storage as removed, and write permission is granted, so the only
        // thing missing is the card.
        host.storageState = Environment.MEDIA_REMOVED;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        assertFalse(StartHost.mapShown(host.startUntil(60000, () -> !ShadowDialog.getShownDialogs().isEmpty())));
        AlertDialog dialog = latestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.eStrStorageCardRemovedExitApp), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The engine init is never called when there is no storage.
        assertTrue(EngineStandIn.calls("JNIInitializePlatform").isEmpty());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntilExit();
        assertEquals(Integer.valueOf(0), DeviceRunner.exitStatus);
    }

    /**
     * Returns the most recent of the shown dialogs; callers only use it after waiting for at least
     * one, since an empty list would throw.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
    }

    private static void idleUntilExit() throws Exception {
        // Runs the main looper up to 200 times with 10 ms sleeps, about two seconds, and stops
        // early once an exit status is set; it does not assert, so callers check the status
        // afterwards.
        for (int i = 0; i < 200 && DeviceRunner.exitStatus == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
