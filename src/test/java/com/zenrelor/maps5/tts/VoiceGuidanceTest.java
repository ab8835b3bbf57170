/*
 * Runs the engine's prompt callbacks against Robolectric's text-to-speech, media player and audio
 * manager shadows, and checks what the engine is told back. setUp installs a text-to-speech
 * service and makes it the default before the app starts. That way the TextToSpeech the app
 * creates at start has an engine to bind to, and the test keeps that instance. Speech tests decide
 * through speechEngineStarts how that engine answers; sound-file tests register a duration or a
 * failure with ShadowMediaPlayer beforehand. Completion, cancellation and failure each end in a
 * notify call that the test waits for with DeviceHost.awaitCall.
 */
package com.zenrelor.maps5.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.DeviceHost;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/**
 * Voice guidance: the engine's prompts spoken by Android's text-to-speech (PicoPlayer) or played from
 * its sound files (Mp3Player), with audio focus and Bluetooth routing; the engine hears when each ends.
 */
@RunWith(DeviceRunner.class)
public class VoiceGuidanceTest {

    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";

    private Application app;
    private AudioManager audio;
    private TextToSpeech speech;

    @Before
    public void setUp() throws Exception {
        // Clears calls and answers from earlier tests before the app starts.
        EngineStandIn.reset();
        app = RuntimeEnvironment.getApplication();
        // The device has a text-to-speech engine, set as its default.
        ComponentName engine = new ComponentName("org.example.tts", "org.example.tts.SpeechService");
        // The service and its intent filter let the package manager resolve the text-to-speech
        // service action to this component.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(engine);
        IntentFilter service = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        service.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForService(engine, service);
        // Makes this package the default synthesizer.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, "org.example.tts");

        DeviceHost.startToMap();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The instance the app created during startup; the tests drive its init listener and read
        // what it spoke.
        speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    @Test
    public void promptsAreSpokenAndPlayedAndTheEngineHearsTheirEnd() throws Exception {
        speechEngineStarts(TextToSpeech.SUCCESS);

        // Playback is switched on before the prompt, and the focus request checked below follows
        // from it.
        EngineStandIn.callJava(NATIVE, "onPlaySound", true);
        EngineStandIn.callJava(NATIVE, "JNICallback_TTS_OnPlayerSpeak", "Turn left", 10, 0);
        DeviceHost.idle();
        // Outside Bluetooth call mode, the focus request lets other audio duck.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        assertEquals("Turn left", shadowOf(speech).getLastSpokenText());
        // Blocks until the engine is told that the spoken prompt ended.
        DeviceHost.awaitCall("JNITTSPlayerNotifyFinished");

        String prompt = soundFile("prompt.mp3");
        // A 1200 ms duration with no preparation delay, so the shadow player completes after that
        // much clock time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(prompt), new ShadowMediaPlayer.MediaInfo(1200, 0));
        EngineStandIn.callJava(NATIVE, "JNICallback_Mp3_OnPlayerPlay", prompt, 5, 0);
        DeviceHost.idle();
        assertTrue((Boolean) EngineStandIn.callJava(NATIVE, "JNICallback_Mp3_IsPlaying"));
        // Advancing 1200 ms brings the player to its end, which sends the finished notice and
        // makes IsPlaying false.
        DeviceHost.idleFor(1200);
        DeviceHost.awaitCall("JNIMp3PlayerNotifyFinished");
        assertFalse((Boolean) EngineStandIn.callJava(NATIVE, "JNICallback_Mp3_IsPlaying"));
    }

    @Test
    public void withoutASpeechEngineThePromptEndsAtOnce() throws Exception {
        // An ERROR init result means there is no usable speech engine.
        speechEngineStarts(TextToSpeech.ERROR);

        EngineStandIn.callJava(NATIVE, "JNICallback_TTS_OnPlayerSpeak", "Turn left", 10, 0);
        DeviceHost.idle();

        // The engine still hears that the prompt finished, so it is not left waiting, yet nothing
        // is spoken.
        DeviceHost.awaitCall("JNITTSPlayerNotifyFinished");
        assertNull(shadowOf(speech).getLastSpokenText());
    }

    @Test
    public void soundFilePromptIsCancelledOrEndsWhenItCannotPlay() throws Exception {
        String prompt = soundFile("prompt.mp3");
        // 5000 ms keeps the prompt playing when the cancel arrives.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(prompt), new ShadowMediaPlayer.MediaInfo(5000, 0));
        EngineStandIn.callJava(NATIVE, "JNICallback_Mp3_OnPlayerPlay", prompt, 5, 0);
        EngineStandIn.callJava(NATIVE, "JNICallback_Mp3_OnPlayerCancel");
        DeviceHost.idle();
        // A cancel is reported as a cancel, not as a finish.
        DeviceHost.awaitCall("JNIMp3PlayerNotifyCancel");

        // Opening this path throws IOException in the shadow player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(soundFile("broken.mp3")), new java.io.IOException("not a sound file"));
        EngineStandIn.callJava(NATIVE, "JNICallback_Mp3_OnPlayerPlay", soundFile("broken.mp3"), 5, 0);
        DeviceHost.idle();
        // A file that cannot be played still ends with a finished notice.
        DeviceHost.awaitCall("JNIMp3PlayerNotifyFinished");
    }

    @Test
    public void bluetoothPromptGoesAsACall() throws Exception {
        // A Bluetooth audio device is connected and plays no music.
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        // With Bluetooth SCO available, A2DP on and call mode enabled, the prompt goes out as a
        // call.
        audio.setBluetoothA2dpOn(true);
        EngineStandIn.callJava(NATIVE, "EnablePlayAsBluetoothCall", true);

        EngineStandIn.callJava(NATIVE, "onPlaySound", true);
        DeviceHost.idle();
        // In call mode the audio mode switches to in-communication and SCO is turned on.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isBluetoothScoOn());
        // In call mode the focus request is plain transient, without ducking.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().durationHint);

        EngineStandIn.callJava(NATIVE, "onPlaySound", false);
        // 50 ms of clock time lets the teardown run.
        DeviceHost.idleFor(50);
        assertFalse(audio.isBluetoothScoOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    /** The text-to-speech service answers the app's connection. */
    private void speechEngineStarts(int status) {
        // Calls the init listener the app registered, with the given status, as the service would
        // when it connects.
        shadowOf(speech).getOnInitListener().onInit(status);
        DeviceHost.idle();
    }

    /**
     * Builds a path under the app cache directory; the shadow player answers for it from what was
     * registered for that data source.
     */
    private String soundFile(String name) {
        return new File(app.getCacheDir(), name).getAbsolutePath();
    }
}
