package com.zenrelor.maps5.settings;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.zenrelor.maps5.mvc.EngineScreens;
import com.zenrelor.maps5.standin.EngineStandIn;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test host for the settings screens: the program at the map, a settings screen started by its
 * intent, a user's tap on a preference, and the engine's byte lists (count, then items).
 */
public class SettingsHost extends EngineScreens {

    public SettingsHost startToMap() throws Exception {
        super.startToMap();
        // The engine's volume range.
        EngineStandIn.answer("JNIGetMinMaxVolumeValues", new int[] { 0, 10 });
        return this;
    }

    /** The program's own start of a settings screen. */
    public EditSettingsActivity openSettings(int xmlId) {
        EditSettingsActivity.showPreferences(map, xmlId);
        return next(EditSettingsActivity.class);
    }

    public static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("deprecation")
    public static <T extends Preference> T preference(PreferenceActivity screen, int keyId) {
        @SuppressWarnings("unchecked")
        T preference = (T) screen.findPreference(key(keyId));
        assertNotNull(key(keyId), preference);
        return preference;
    }

    /** The user taps the preference on its screen; returns the dialog it opened, if any. */
    @SuppressWarnings("deprecation")
    public static Dialog tap(PreferenceActivity screen, Preference preference) {
        Dialog before = ShadowDialog.getLatestDialog();
        preference.performClick(screen.getPreferenceScreen());
        idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != before ? latest : null;
    }

    /** The user picks row `index` in the list dialog the tap opened. */
    public static void pick(Dialog dialog, int index) {
        shadowOf((AlertDialog) dialog).clickOnItem(index);
        idle();
    }

    public static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static Object lastArg(String nativeName, int index) {
        EngineStandIn.Call call = EngineStandIn.lastCall(nativeName);
        assertNotNull(nativeName, call);
        return call.args[index];
    }

    /** A list in the engine's byte form: an int count, then each item as `items` writes it. */
    public static byte[] list(Object[][] items) {
        ByteBuffer buff = ByteBuffer.allocate(4096).order(ByteOrder.nativeOrder());
        buff.putInt(items.length);
        for (Object[] item : items) {
            for (Object field : item) {
                if (field instanceof Long) {
                    buff.putLong((Long) field);
                } else if (field instanceof Integer) {
                    buff.putInt((Integer) field);
                } else {
                    byte[] text = ((String) field).getBytes(Charset.forName(
                            ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ? "UTF-16LE" : "UTF-16BE"));
                    buff.putInt(text.length);
                    buff.put(text);
                }
            }
        }
        byte[] data = new byte[buff.position()];
        buff.flip();
        buff.get(data);
        return data;
    }
}
