package com.zenrelor.maps5.settings;

import static com.zenrelor.maps5.settings.SettingsHost.confirm;
import static com.zenrelor.maps5.settings.SettingsHost.key;
import static com.zenrelor.maps5.settings.SettingsHost.lastArg;
import static com.zenrelor.maps5.settings.SettingsHost.pick;
import static com.zenrelor.maps5.settings.SettingsHost.preference;
import static com.zenrelor.maps5.settings.SettingsHost.preferences;
import static com.zenrelor.maps5.settings.SettingsHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The tests use Robolectric shadows, the looper and the runtime environment, so they run under
 * DeviceRunner.
 */
@RunWith(DeviceRunner.class)
public class EditSettingsActivityTest {

    @Test
    public void eachSettingGroupIsStoredAndHandedToTheEngine() throws Exception {
        SettingsHost host = new SettingsHost().startToMap();

        // General: the volume slider.
        EditSettingsActivity general = host.openSettings(R.xml.settings_general);
        SliderPreference volume = preference(general, R.string.settings_volume);
        // The slider is the second child of the preference's row view, which is built here with no
        // convert view and the screen's list as parent.
        SeekBar slider = (SeekBar) ((ViewGroup) volume.getView(null, general.getListView())).getChildAt(1);
        // The maximum follows the engine range answered in startToMap: 10 for 0..10.
        assertEquals(10, slider.getMax());
        // Setting the progress in code is enough for the value to be stored and sent to the
        // engine; no drag or confirm follows.
        slider.setProgress(8);
        assertEquals(8, preferences().getInt(key(R.string.settings_volume), -1));
        // lastArg fails the test if JNISetVolume was never called, and otherwise reads its first
        // argument.
        assertEquals(8, lastArg("JNISetVolume", 0));

        // General -> Backlight: "always on" switches the screen light on for good.
        tap(general, preference(general, R.string.eStrBacklight));
        // The Backlight entry starts a further settings screen, taken from the host here.
        EditSettingsActivity backlight = host.next(EditSettingsActivity.class);
        tap(backlight, preference(backlight, R.string.settings_backlightAlwaysOn));
        assertTrue(preferences().getBoolean(key(R.string.settings_backlightAlwaysOn), false));
        // Turning on "always on" also sets the "when walking" flag.
        assertTrue(preferences().getBoolean(key(R.string.settings_backlightWhenWalking), false));
        assertEquals(SettingsManager.BACKLIGHT_ALWAYS_ON, lastArg("JNISetBacklight", 0));
        // The application's wake lock reports the light on, so the choice reaches the device as
        // well as the engine.
        assertTrue(R66Application.getInstance().getR66WakeLock().isBacklightOn());

        // Map: night colours on.
        EditSettingsActivity map = host.openSettings(R.xml.settings_map);
        ListPreference night = preference(map, R.string.settings_nightColors);
        // The row is found by its value, not a fixed index, so a change in the entries' order does
        // not break the pick.
        pick(tap(map, night), night.findIndexOfValue(key(R.string.setting_on)));
        assertEquals(key(R.string.setting_on), preferences().getString(key(R.string.settings_nightColors), null));
        // The cast matters because lastArg returns the boxed argument, which equals only an
        // Integer of the same value.
        assertEquals((int) SettingsManager.EUMCNight, lastArg("JNISetMapColors", 0));
        // The screen restarts in the new colours.
        assertTrue(map.isFinishing());
        // Takes the restarted settings screen off the host before the next screen is opened.
        host.next(EditSettingsActivity.class);

        // Navigation: the traffic update interval, an int list.
        EditSettingsActivity navigation = host.openSettings(R.xml.settings_navigation);
        ListPreferenceInt traffic = preference(navigation, R.string.settings_trafficInterval);
        // Row 2 stores the int 2, while the summary below reads 20 minutes for it.
        pick(tap(navigation, traffic), 2);
        assertEquals(2, preferences().getInt(key(R.string.settings_trafficInterval), -1));
        assertEquals(2, lastArg("JNISetTrafficInterval", 0));
        // The expected summary fills the resource's format with 20.
        assertEquals(String.format(navigation.getString(R.string.eStrMultipleMinutes), 20), traffic.getSummary());

        // Alarm: the warning distance.
        EditSettingsActivity alarm = host.openSettings(R.xml.settings_alarm);
        EditTextPreference distance = preference(alarm, R.string.settings_warningDistance);
        Dialog dialog = tap(alarm, distance);
        // The text goes into the preference's own edit field while its dialog is open; confirm
        // then presses the positive button.
        distance.getEditText().setText("300");
        confirm(dialog);
        assertEquals("300", preferences().getString(key(R.string.settings_warningDistance), null));
        // The value is stored as the string "300" but reaches the engine as the int 300.
        assertEquals(300, lastArg("JNIAlarmsSetDistance", 0));
    }

    @Test
    public void warningDistanceOutOfRangeOrNotANumberIsRefused() throws Exception {
        SettingsHost host = new SettingsHost().startToMap();
        EditSettingsActivity alarm = host.openSettings(R.xml.settings_alarm);
        EditTextPreference distance = preference(alarm, R.string.settings_warningDistance);

        // Three refused inputs: one above the range, zero, and text that is not a number, each
        // typed into a fresh dialog from a new tap.
        for (String typed : new String[] { "1001", "0", "far" }) {
            Dialog dialog = tap(alarm, distance);
            distance.getEditText().setText(typed);
            confirm(dialog);
            // The default is the expected value, so the check passes while nothing is stored or
            // "500" is; the typed text is the message that names a failing input.
            assertEquals(typed, "500", preferences().getString(key(R.string.settings_warningDistance), "500"));
        }
        // lastCall is used because lastArg would fail on the missing call; null means no refused
        // value reached the engine.
        assertNull(EngineStandIn.lastCall("JNIAlarmsSetDistance"));
    }

    @Test
    public void cameraElevationAndFieldOfViewReachTheEngine() throws Exception {
        SettingsHost host = new SettingsHost().startToMap();

        // Elevation: 0.5 .. 4.0 m on a 70-step slider; step 35 is 2.25 m.
        EditSettingsActivity navigation = host.openSettings(R.xml.settings_navigation);
        CameraElevationDialogPreference elevation = preference(navigation, R.string.settings_cameraElevation);
        Dialog dialog = tap(navigation, elevation);
        // Worked: 0.5 + 35 × (4.0 − 0.5) / 70 = 0.5 + 1.75 = 2.25.
        drag((SeekBar) dialog.findViewById(R.id.cameraElevationSeekBar), 35);
        confirm(dialog);
        // Floats are compared within 0.001.
        assertEquals(2.25f, preferences().getFloat(key(R.string.settings_cameraElevation), 0f), 0.001f);
        assertEquals(2.25f, (Float) lastArg("JNISetARCameraElevation", 0), 0.001f);
        assertEquals("2.25 " + navigation.getString(R.string.eStrMeter), elevation.getSummary());

        // Field of view: kept by the engine, automatic at first; the user sets it by hand.
        EngineStandIn.answer("JNISettingsIsCameraFieldOfViewAutomatic", true);
        EngineStandIn.answer("JNISettingsGetCameraHorizontalFieldOfView", 60.0);
        EngineStandIn.answer("JNISettingsGetCameraVerticalFieldOfView", 45.0);
        EditSettingsActivity map = host.openSettings(R.xml.settings_map);
        FieldOfViewDialogPreference fov = preference(map, R.string.settings_cameraFov);
        dialog = tap(map, fov);
        ((CheckBox) dialog.findViewById(R.id.fov_mode_checkbox)).performClick();
        // Step 20 on the horizontal slider reaches the engine as 50.
        drag((SeekBar) dialog.findViewById(R.id.fov_horizontal_slider), 20);
        confirm(dialog);
        assertEquals(false, lastArg("JNISettingsSetCameraFieldOfViewAutomatic", 0));
        // Both angles go in one call, horizontal first, then the vertical 45 the engine gave; both
        // are compared as ints, though the engine answered doubles.
        assertEquals(50, lastArg("JNISettingsSetCameraFieldsOfView", 0));
        assertEquals(45, lastArg("JNISettingsSetCameraFieldsOfView", 1));
        assertEquals(map.getString(R.string.eStrManual), fov.getSummary());
    }

    /** A check screen (the map's POI categories) opens, and its boxes come once the progress dialog is done. */
    @Test
    public void poiCheckScreenOpensAndListsTheCategories() throws Exception {
        SettingsHost host = new SettingsHost().startToMap();
        // A list of two categories, each an int id, a UTF-16 name with its byte length, and
        // another int.
        EngineStandIn.answer("JNIGetLandmarkStoreCategories", SettingsHost.list(new Object[][] { { 7, "Restaurants", -1 }, { 3, "Fuel", -1 } }));
        // Opens the check screen by its enum value instead of an XML id.
        EditSettingsActivity.showPreferences(host.map, EditSettingsActivity.CHECK_SCREEN.SHOW_POI);
        EditSettingsActivity poi = host.next(EditSettingsActivity.class);
        // Half a second on the main looper lets the progress dialog finish and the boxes be added
        // before they are counted.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(poi.getString(R.string.eStrPOI), poi.getTitle().toString());
        // Two categories give three preferences, so the screen holds one besides the category
        // boxes.
        assertEquals(3, poi.getPreferenceScreen().getPreferenceCount());
        // Each box's key is SHOW_POI_ and the category id, here 3 for Fuel, not its place in the
        // list.
        assertEquals("Fuel", poi.findPreference("SHOW_POI_3").getTitle().toString());
    }

    @Test
    public void volumeKeysChangeTheVolumeWithinItsRange() throws Exception {
        SettingsHost host = new SettingsHost().startToMap();
        EditSettingsActivity general = host.openSettings(R.xml.settings_general);
        SliderPreference volume = preference(general, R.string.settings_volume);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The stream's own maximum, used to scale the engine's 0..10 value.
        int streamMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Each press moves the volume by one (five calls cover 6 to 10 below), so one press from
        // the start value 5 gives 6.
        general.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, volume.getValue());
        assertEquals(6, preferences().getInt(key(R.string.settings_volume), -1));
        assertEquals(6, lastArg("JNISetVolume", 0));
        // Worked: on a stream with 15 steps, 6 × 15 / 10 = 9.0, which rounds to 9.
        assertEquals(Math.round(6 * streamMax / 10f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // At the engine's top (10) a further press changes nothing.
        for (int i = 0; i < 6; i++) {
            // Four of these six presses take the volume from 6 to 10; the last two find it at the
            // top.
            general.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        }
        assertEquals(10, preferences().getInt(key(R.string.settings_volume), -1));
        // Five calls in all: the first press and the four that reached 10; presses at the top send
        // nothing.
        assertEquals(5, EngineStandIn.calls("JNISetVolume").size());
        assertEquals(streamMax, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Volume down from the top lowers it by one, and the screen stays open after the key.
        general.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(9, lastArg("JNISetVolume", 0));
        assertFalse(general.isFinishing());
    }

    /** The user drags a slider to `progress`. */
    private static void drag(SeekBar bar, int progress) {
        // SeekBar.setProgress tells its listener the change did not come from the user, so the
        // listener is then called by hand with fromUser true.
        bar.setProgress(progress);
        // shadowOf exposes the listener the dialog registered on the bar.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }
}
