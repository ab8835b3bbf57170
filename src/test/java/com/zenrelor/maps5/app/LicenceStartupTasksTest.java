/*
 * Runs the older licence start-up tasks after a map start. In the first test, both sync task
 * variants must report not executed during start-up, and the first must still call the engine's
 * key sync once. Two later synchronization requests must then reach the engine twice in all. The
 * second test checks that CheckLicensesTask asks for expiring licences only after the GPS service
 * has had a location fix, and passes the fix's time and the drive-and-walk extras type.
 */
package com.zenrelor.maps5.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.zenrelor.maps5.licenses.LicensesHelper;
import com.zenrelor.maps5.licenses.SyncLicensesTaskCommonUi;
import com.zenrelor.maps5.mvc.EngineScreens;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The older generation's start-up licence tasks, run as StartUpRoutine runs a task. */
@RunWith(DeviceRunner.class)
public class LicenceStartupTasksTest {

    @Before
    public void startToMap() throws Exception {
        new EngineScreens().startToMap();
    }

    @Test
    public void keySyncIsRefusedAndTriedOnceMoreAfterTheStartupRun() throws Exception {
        SyncLicensesTask sync = new SyncLicensesTask();
        sync.execute();
        assertFalse(sync.isExecuted());
        assertEquals(1, EngineStandIn.calls("JNISynchronizeKeysWithObserver").size());

        SyncLicensesTaskCommonUi commonUi = new SyncLicensesTaskCommonUi();
        // execute runs on another thread while this thread keeps idling the main looper, joining
        // for 10 ms at a time. This way any work execute posts to the main thread can run until
        // execute returns.
        Thread routine = new Thread(commonUi::execute);
        routine.start();
        while (routine.isAlive()) {
            EngineScreens.idle();
            routine.join(10);
        }
        assertFalse(commonUi.isExecuted());

        // Two requests made after the start-up run must give two JNILicensesSynchronizeLicenseKeys
        // calls. The idle between them lets the first request's main-thread work run.
        SyncLicensesTaskCommonUi.doLicenseSynchronizationIfNeeded();
        EngineScreens.idle();
        SyncLicensesTaskCommonUi.doLicenseSynchronizationIfNeeded();
        assertEquals(2, EngineStandIn.calls("JNILicensesSynchronizeLicenseKeys").size());
    }

    @Test
    public void expiringLicencesAreAskedForOnlyWithAGpsFix() throws Exception {
        R66Application app = R66Application.getInstance();
        // JNIIsGpsValid answers true, yet with no fix from the GPS service the task must not ask
        // the engine at all.
        EngineStandIn.answer("JNIIsGpsValid", true);
        new CheckLicensesTask().execute();
        assertNull(EngineStandIn.lastCall("JNIGetExpiringLicensesNumber"));

        app.getGPSService().startGps(app.getMainLooper());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // This fix time is the value the task must pass on as the first argument of
        // JNIGetExpiringLicensesNumber.
        fix.setTime(1420070400000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        EngineScreens.idle();
        CheckLicensesTask check = new CheckLicensesTask();
        check.execute();

        assertTrue(check.isExecuted());
        Object[] asked = EngineStandIn.lastCall("JNIGetExpiringLicensesNumber").args;
        assertEquals(1420070400000L, asked[0]);
        assertEquals(LicensesHelper.TExtrasType.EDriveAndWalk.ordinal(), asked[1]);
    }
}
