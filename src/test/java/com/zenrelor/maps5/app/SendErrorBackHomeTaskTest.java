/*
 * Checks SendErrorBackHomeTask against a local HTTP server whose URL is saved in the default
 * shared preferences under the task's report-server setting. A report must go out as a
 * form-encoded POST with content and target fields, and the user must see a dialog saying it was
 * sent. A 500 answer, or no server listening at all, must end in the could-not-be-sent dialog
 * instead. assertShown polls for the dialog because the task reports back later, not within
 * execute.
 */
package com.zenrelor.maps5.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.mvc.EngineScreens;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.HttpServerStandIn;
import com.zenrelor.maps5.start.StartHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(DeviceRunner.class)
public class SendErrorBackHomeTaskTest {
    private EngineScreens host;
    private HttpServerStandIn server;

    @Before
    public void startToMap() throws Exception {
        host = new EngineScreens().startToMap();
        // The server starts before the setting is written, because the setting needs the server's
        // URL.
        server = new HttpServerStandIn();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SendErrorBackHomeTask.REPORT_SERVER_SETTING, server.url("/error/error.php")).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void reportIsPostedAndTheUserToldItWasSent() throws Exception {
        server.answer("/error/error.php", 200, "");

        send("Engine stopped");

        assertShown(R.string.eNStrMessageSent);
        HttpServerStandIn.Request report = server.requests().get(0);
        assertEquals("POST", report.method);
        // content=Engine+stopped shows the body is form-URL-encoded, with the space in the message
        // becoming a plus.
        assertTrue(report.body, report.body.contains("content=Engine+stopped"));
        assertTrue(report.body, report.body.contains("target=" + SendErrorBackHomeTask.TARGET));
    }

    @Test
    public void serverRefusalAndNoServerAreNotSent() throws Exception {
        server.answer("/error/error.php", 500, "");
        send("first");
        assertShown(R.string.eNStrMessageCouldNotBeSent);

        server.stop();
        // Resetting ShadowDialog drops the first could-not-be-sent dialog, so the second check can
        // only pass on a new one.
        ShadowDialog.reset();
        send("second");
        assertShown(R.string.eNStrMessageCouldNotBeSent);
        // Only the first send reached the server; the second found nothing listening and sent no
        // request.
        assertEquals(1, server.requests().size());
    }

    private void send(String message) {
        SendErrorBackHomeTask task = new SendErrorBackHomeTask(host.map);
        task.setFeedbackMessage(message);
        task.execute();
    }

    private static void assertShown(int text) throws InterruptedException {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        // Waits up to 5 s of wall time, idling the main looper and sleeping 10 ms between tries.
        // It passes once the latest showing dialog has the expected text anywhere in its view
        // tree.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            EngineScreens.idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing()
                    && StartHost.visibleTexts(latest.getWindow().getDecorView()).contains(expected)) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not shown: " + expected);
    }
}
