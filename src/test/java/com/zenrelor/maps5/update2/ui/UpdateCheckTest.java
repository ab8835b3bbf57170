package com.zenrelor.maps5.update2.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.mvc.EngineScreens;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.HttpServerStandIn;
import com.zenrelor.maps5.start.DeviceHost;
import com.zenrelor.maps5.start.StartHost;
import com.zenrelor.maps5.update2.model.UpdateChecker;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(DeviceRunner.class)
public class UpdateCheckTest {
    /**
     * Bytes the server hands out as the package; the test only compares them.
     */
    private static final byte[] PACKAGE = "PK package bytes".getBytes();

    private EngineScreens host;
    private HttpServerStandIn server;

    @Before
    public void startToMap() throws Exception {
        host = new EngineScreens().startToMap();
        server = new HttpServerStandIn();
        // commit writes synchronously, so the setting is in place before any check runs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(UpdateChecker.UPDATE_SERVER_SETTING, server.url("/update/")).commit();
    }

    @After
    public void stopServer() {
        // Runs even when a test fails, so no server outlives its test.
        server.stop();
    }

    @Test
    public void offeredUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        // After the status word, the answer carries space-separated key=value pairs; the size
        // matches the package length.
        server.answer("/update/", 200, "OK ver=2015010101 url=" + server.url("/package.apk") + " size=" + PACKAGE.length);
        server.answer("/package.apk", 200, PACKAGE);

        UpdateHelper.getInstance().checkForApplicationUpdate(host.map, false);
        Dialog offer = awaitDialog(null);
        // The first request asks for an apk resource.
        assertTrue(server.requests().get(0).query.contains("res_type=apk"));
        ((android.support.v7.app.AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits for the started intent, because the download runs before the installer is asked.
        Intent install = EngineScreens.awaitStartedIntent();
        assertNotNull("installer not asked", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("/package.apk", server.requests().get(1).path);
        // The file the installer gets holds exactly the served bytes, read back from the intent's
        // data path.
        assertArrayEquals(PACKAGE, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    /** The offered package is gone from the server: the user is told the download failed, nothing is installed. */
    @Test
    public void missingPackageIsReportedAsAFailedDownloadAndNotHandedToTheInstaller() throws Exception {
        server.answer("/update/", 200, "OK ver=2015010101 url=" + server.url("/package.apk") + " size=" + PACKAGE.length);
        server.answer("/package.apk", 404, "<html><body>404 Not Found</body></html>");

        UpdateHelper.getInstance().checkForApplicationUpdate(host.map, false);
        Dialog offer = awaitDialog(null);
        ((android.support.v7.app.AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Passing the offer makes awaitDialog skip it and wait for the failure dialog.
        Dialog failed = awaitDialog(offer);
        assertShows(failed, R.string.eStrConnectionErr);
        // A 404 body must not be saved and offered as the package.
        assertNull("error page handed to the installer", EngineScreens.startedIntent());
        assertEquals("/package.apk", server.requests().get(1).path);
    }

    @Test
    public void malformedAnswerServerErrorAndNoServer() throws Exception {
        // A non-numeric version makes the answer unusable, and it is shown as a connection error.
        server.answer("/update/", 200, "OK ver=soon");
        UpdateHelper.getInstance().checkForApplicationUpdate(host.map, false);
        Dialog shown = awaitDialog(null);
        assertShows(shown, R.string.eStrConnectionErr);

        // An ERR status is shown as no update available.
        server.answer("/update/", 200, "ERR errmsg=0x4e6f");
        UpdateHelper.getInstance().checkForApplicationUpdate(host.map, false);
        shown = awaitDialog(shown);
        assertShows(shown, R.string.eStrNoAppUpdateAvailable);

        // With the server down, the request fails before it reaches anything.
        server.stop();
        UpdateHelper.getInstance().checkForApplicationUpdate(host.map, false);
        shown = awaitDialog(shown);
        assertShows(shown, R.string.eStrConnectionErr);
        // Only the two answered checks reached the server; the third never arrived.
        assertEquals(2, server.requests().size());
    }

    /** Waits, letting the clock run, for a dialog other than `previous` (and than a progress dialog) to be shown. */
    private static Dialog awaitDialog(Dialog previous) throws InterruptedException {
        // Allows five seconds of wall time; each round advances the device clock by 10 ms, then
        // sleeps 10 ms so worker threads can progress.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            DeviceHost.idleFor(10);
            Dialog latest = ShadowDialog.getLatestDialog();
            // Skips progress dialogs shown during the check or the download, and skips the dialog
            // seen before.
            if (latest != null && latest != previous && latest.isShowing() && !(latest instanceof ProgressDialog)) {
                return latest;
            }
            Thread.sleep(10);
        }
        // Reached only when nothing new showed within five seconds.
        throw new AssertionError("no dialog shown");
    }

    private static void assertShows(Dialog dialog, int text) {
        // Looks for the string among all the visible texts under the dialog's decor view.
        assertTrue(StartHost.visibleTexts(dialog.getWindow().getDecorView())
                .contains(RuntimeEnvironment.getApplication().getString(text)));
    }
}
