/*
 * Runs the engine's audio capture and device-log save against the app and checks their effects on
 * the device. Each test resets the engine record, brings the app to its map screen and uses the
 * external files directory for output. Capture is verified through the application's private
 * MediaRecorder field, read by reflection: recording from the microphone as 3GP with AMR_NB into
 * the given path, then released and cleared after the stop call.
 */
package com.zenrelor.maps5.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;

import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.DeviceHost;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

/** The engine's audio capture (microphone to a 3GP/AMR file) and its device-log save. */
@RunWith(DeviceRunner.class)
public class AudioCaptureTest {

    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";

    private File dir;

    @Before
    public void setUp() throws Exception {
        EngineStandIn.reset();
        DeviceHost.startToMap();
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    @Test
    public void microphoneIsRecordedUntilTheEngineStopsIt() throws Exception {
        String path = new File(dir, "capture.3gp").getAbsolutePath();

        // The engine passes the output path; the recorder must write exactly there.
        EngineStandIn.callJava(NATIVE, "StartAudioCapture", path);
        DeviceHost.idle();

        MediaRecorder recorder = recorder();
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, shadow.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadow.getAudioEncoder());
        assertEquals(path, shadow.getOutputPath());

        EngineStandIn.callJava(NATIVE, "StopAudioCapture");
        DeviceHost.idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        // After the stop the application no longer holds a recorder.
        assertNull(recorder());
    }

    @Test
    public void deviceLogIsSavedWhereTheEngineAsks() throws Exception {
        // The log path is the one the engine was given through JNISetLogFilePath during startup.
        File log = new File((String) EngineStandIn.lastCall("JNISetLogFilePath").args[0]);
        // The directory may not exist yet, and the write fails without it.
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "engine log line\n".getBytes(StandardCharsets.UTF_8));
        File saved = new File(dir, "device-log.txt");

        // The saved file must hold the log's contents byte for byte.
        EngineStandIn.callJava(NATIVE, "SaveDeviceLog", saved.getAbsolutePath());
        DeviceHost.idle();

        assertEquals("engine log line\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    /** The recorder the app holds (the device's microphone recorder). */
    private static MediaRecorder recorder() throws Exception {
        // mRecorder is private to R66Application, so it is read by reflection.
        Field field = R66Application.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(R66Application.getInstance());
    }
}
