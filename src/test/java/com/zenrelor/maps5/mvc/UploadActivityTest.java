/*
 * Opens the upload screen from the map after registering engine answers for the name, the email
 * and the button label, then checks the arguments the upload button hands the engine through
 * jniDidPushUploadButton. With a log file present, the description is expected to carry a log-path
 * suffix and the log is expected at phoneLog.txt under the public files path. With the log deleted
 * and the fields cleared, empty strings are expected, and releaseUploadView then finishes the
 * screen.
 */
package com.zenrelor.maps5.mvc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;
import com.zenrelor.maps5.util.AppUtils;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(DeviceRunner.class)
public class UploadActivityTest {
    private EngineScreens host;
    private UploadActivity upload;

    @Before
    public void openUpload() throws Exception {
        host = new EngineScreens().startToMap();
        // The answers are registered before host.open so the screen shows Ann, her email and the
        // label as it is created.
        EngineStandIn.answer("UploadViewData.jniGetName", "Ann");
        EngineStandIn.answer("UploadViewData.jniGetEmail", "ann@mail.example");
        EngineStandIn.answer("UploadViewData.jniGetUploadString", "Upload");
        upload = host.open("mvc.UploadViewData", new ScreenModel("Report an issue"), UploadActivity.class);
    }

    @Test
    public void nameEmailAndDescriptionWithTheLogPathGoToTheEngine() throws Exception {
        // A log with one line is written at the app's log path; after the click, a file at the
        // public phoneLog.txt path is expected to exist.
        File log = new File(R66Application.getInstance().getLogFilePath());
        log.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(log)) {
            out.write("log line\n");
        }
        assertEquals("Ann", field(R.id.upload_name));
        ((EditText) upload.findViewById(R.id.upload_issue_description)).setText("The route ends early");
        upload.findViewById(R.id.upload_button).performClick();

        String path = AppUtils.getApplicationPublicFilesAbsolutePath("phoneLog.txt");
        // The description goes out as typed with "### appLogPath = " and the public copy's path
        // appended, so the first argument after the view id and contact fields reads "The route
        // ends early### appLogPath = …/phoneLog.txt".
        assertArrayEquals(new Object[] { host.viewId, "Ann", "ann@mail.example", "The route ends early### appLogPath = " + path },
                EngineStandIn.lastCall("jniDidPushUploadButton").args);
        assertTrue(new File(path).exists());
    }

    @Test
    public void emptyFieldsAndNoLogGoAsTheyAre() throws Exception {
        // With no log and nothing typed, the description is the bare empty string, without the
        // log-path suffix.
        new File(R66Application.getInstance().getLogFilePath()).delete();
        ((EditText) upload.findViewById(R.id.upload_name)).setText("");
        ((EditText) upload.findViewById(R.id.upload_email)).setText("");
        upload.findViewById(R.id.upload_button).performClick();

        assertArrayEquals(new Object[] { host.viewId, "", "", "" }, EngineStandIn.lastCall("jniDidPushUploadButton").args);

        // The engine's releaseUploadView for this screen's viewId is expected to finish it.
        EngineStandIn.callJava("com.zenrelor.maps5.mvc.UploadViewData", "releaseUploadView", host.viewId);
        assertTrue(upload.isFinishing());
    }

    private String field(int id) {
        return ((EditText) upload.findViewById(id)).getText().toString();
    }
}
