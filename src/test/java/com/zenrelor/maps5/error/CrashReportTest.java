/*
 * Checks the crash path from an uncaught exception on a worker thread to the report screen and the
 * mail it offers. Before each test the app's handler is made the default, and it is cleared after,
 * so the worker's crash reaches that handler. The handler writes a gzipped report and starts
 * CrashReportActivity with the report's path, and the exit status is read from DeviceRunner. One
 * test reads the report back and follows the send button to an ACTION_SEND intent carrying the
 * file. The other blocks the report file and checks that only exit remains.
 */
package com.zenrelor.maps5.error;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Crash report: an uncaught exception -> the gzipped report -> CrashReportActivity -> e-mail. The
 * app ends its process on the way (DeviceRunner records it).
 */
@RunWith(DeviceRunner.class)
public class CrashReportTest {

    private Application app;

    @Before
    public void setUp() {
        EngineStandIn.reset();
        app = RuntimeEnvironment.getApplication();
        // As in a fresh process, the handler the app attached at its start is the JVM's.
        Thread.setDefaultUncaughtExceptionHandler(ApplicationUncaughtExceptionHandler.INSTANCE);
    }

    /** The app's handler would outlive this sandbox's app: the JVM gets its own back. */
    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void uncaughtExceptionIsReportedAndMailed() throws Exception {
        // Joining the worker means the handler has finished with the crash before the started
        // activity is read.
        crashOnAThread();

        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), show.getComponent().getClassName());
        // The extra holds the path of the written report; the second test shows it is null when
        // the report could not be written.
        String reportPath = show.getStringExtra(CrashReportActivity.EXTRA_CRASH_REPORT_FILE);
        String report = gunzip(new File(reportPath));
        // Passing the report as the message prints its whole text when a check fails. The three
        // checks look for the exception's class, its message and the name of the thread it was
        // thrown on.
        assertTrue(report, report.contains("IllegalStateException"));
        assertTrue(report, report.contains("route table broken"));
        assertTrue(report, report.contains("worker"));

        CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class, show).setup().get();
        Button send = activity.findViewById(R.id.error_report_send);
        assertTrue(send.isEnabled());
        send.performClick();
        // Exit status 0 is already recorded once send is clicked, before the mail intent is read.
        assertEquals(Integer.valueOf(0), DeviceRunner.exitStatus);

        // The mail is read from the EXTRA_INTENT extra of the next started intent, not from that
        // intent itself.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "crash-reports@maker.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(Uri.fromFile(new File(reportPath)), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void unwritableReportLeavesOnlyExit() throws Exception {
        // A folder that is not empty holds the report's name, so the report cannot be written.
        new File(app.getExternalFilesDir(null), "crash_report.txt.gz/other").mkdirs();

        crashOnAThread();

        Intent show = shadowOf(app).getNextStartedActivity();
        // A null path tells the activity that no report exists, and it then leaves send disabled.
        assertNull(show.getStringExtra(CrashReportActivity.EXTRA_CRASH_REPORT_FILE));
        CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class, show).setup().get();
        assertFalse(((Button) activity.findViewById(R.id.error_report_send)).isEnabled());
        Button exit = activity.findViewById(R.id.error_report_exit);
        exit.performClick();
        assertEquals(Integer.valueOf(0), DeviceRunner.exitStatus);
        // Exit both records status 0 and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    private static void crashOnAThread() throws InterruptedException {
        // The thread is named "worker" so that the report can be checked for the thread's name.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("route table broken");
            }
        }, "worker");
        worker.start();
        worker.join();
    }

    private static String gunzip(File file) throws Exception {
        try (InputStream in = new GZIPInputStream(new FileInputStream(file))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream. It returns 0 only for a zero-length buffer, so
            // with this 4096-byte buffer the loop ends only at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoding only after all bytes are collected keeps a character split across two reads
            // whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
