/*
 * Checks the two mails the engine asks the Java side to send. The feedback mail takes its subject
 * from the engine and attaches the engine log, read from the path the engine was given at
 * start-up. The native crash mail attaches the report file at its own location. Each test starts
 * the map first, so JNISetLogFilePath has already been called. It then triggers the mail through a
 * Java method called as native code would, and reads the ACTION_SEND intent carried as
 * EXTRA_INTENT in the started activity's intent.
 */
package com.zenrelor.maps5.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.DeviceHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Feedback e-mail with the log attached, and the e-mail of a native crash report. */
@RunWith(DeviceRunner.class)
public class FeedbackMailTest {

    /**
     * This is the class whose methods callJava invokes in the way native code would.
     */
    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";

    @Before
    public void setUp() throws Exception {
        EngineStandIn.reset();
        DeviceHost.startToMap();
    }

    @Test
    public void feedbackMailCarriesTheLog() throws Exception {
        // The engine writes its log where it was told to.
        String log = "engine log: route computed\n";
        // The path comes from the last JNISetLogFilePath call, so the log is written exactly where
        // the app was told it lives. mkdirs is needed because the folder may not exist yet.
        File logFile = new File((String) EngineStandIn.lastCall("JNISetLogFilePath").args[0]);
        logFile.getParentFile().mkdirs();
        Files.write(logFile.toPath(), log.getBytes(StandardCharsets.UTF_8));
        EngineStandIn.answer("JNIGetEmailSubject", "Feedback 7.1.17");

        // The feedback view type is passed as its enum ordinal, the int form native code uses for
        // view types.
        EngineStandIn.callJava(NATIVE, "createUnmanagedView", Native.UnmanagedViewType.EUVTSendFeedback.ordinal());

        Intent mail = DeviceHost.awaitStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] { "support@maker.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback 7.1.17", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is named phoneLog.txt and must hold exactly the log text written above,
        // byte for byte in UTF-8.
        assertEquals("phoneLog.txt", attachment.getLastPathSegment());
        assertEquals(log, new String(Files.readAllBytes(new File(attachment.getPath()).toPath()), StandardCharsets.UTF_8));
        // The subject must be asked for with 0 as the second argument.
        assertEquals(0, EngineStandIn.lastCall("JNIGetEmailSubject").args[1]);
    }

    @Test
    public void nativeCrashReportIsMailed() throws Exception {
        File report = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "native_crash.txt");
        Files.write(report.toPath(), "signal 11".getBytes(StandardCharsets.UTF_8));

        // The report goes in by absolute path, and the mail must attach that same file as a file
        // URI, with the subject NativeCrash.
        EngineStandIn.callJava(NATIVE, "sendReportByMail", report.getAbsolutePath());

        Intent mail = DeviceHost.awaitStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "developer@maker.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("NativeCrash", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.fromFile(report), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
