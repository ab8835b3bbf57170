/*
 * Starts the app, then plays the engine: it calls AudioAndroidNative.Initialize and then the
 * recorder's prepare, start and stop methods in that order. The MediaRecorder is read from
 * AudioRecorder's static field, so its shadow shows the source, format, encoder and path chosen
 * and the state after each step.
 */
package r66.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;

import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.StartHost;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The engine records audio through the recorder AudioAndroidNative.Initialize gives it.
 */
@RunWith(DeviceRunner.class)
public class AudioRecorderTest {
    @Before
    public void startApp() throws Exception {
        EngineStandIn.reset();
        new StartHost().startToMap(60000);
    }

    @Test
    public void engineRecordsFromTheMicrophone() {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.3gp").getPath();
        // The returned object is the recorder that the later calls go through.
        Object recorder = EngineStandIn.callJava("r66.logger.AudioAndroidNative", "Initialize");

        assertEquals(true, EngineStandIn.callJavaOn(recorder, "prepareAudioRecorder", path));
        assertEquals(true, EngineStandIn.callJavaOn(recorder, "startAudioRecorder"));

        // Reached by reflection; the static field holds the MediaRecorder that prepare configured.
        MediaRecorder mediaRecorder = ReflectionHelpers.getStaticField(AudioRecorder.class, "mAudioRecorder");
        ShadowMediaRecorder shadow = shadowOf(mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, shadow.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadow.getAudioEncoder());
        assertEquals(path, shadow.getOutputPath());

        assertTrue((Boolean) EngineStandIn.callJavaOn(recorder, "stopAudioRecorder"));
        // Stopping must also release the MediaRecorder, not only end the recording.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
    }
}
