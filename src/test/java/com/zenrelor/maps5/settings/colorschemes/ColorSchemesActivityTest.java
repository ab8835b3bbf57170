/*
 * Checks that the map settings show the current colour scheme and that choosing another installed
 * scheme stores it and sends it to the engine. Engine answers give the current name and the
 * installed list; the test taps the settings entry, takes the started schemes screen and clicks
 * its second row.
 */
package com.zenrelor.maps5.settings.colorschemes;

import static com.zenrelor.maps5.settings.SettingsHost.key;
import static com.zenrelor.maps5.settings.SettingsHost.lastArg;
import static com.zenrelor.maps5.settings.SettingsHost.list;
import static com.zenrelor.maps5.settings.SettingsHost.preference;
import static com.zenrelor.maps5.settings.SettingsHost.preferences;
import static com.zenrelor.maps5.settings.SettingsHost.tap;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.settings.CustomActivityPreference;
import com.zenrelor.maps5.settings.EditSettingsActivity;
import com.zenrelor.maps5.settings.SettingsHost;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(DeviceRunner.class)
public class ColorSchemesActivityTest {

    @Test
    public void chooseAnInstalledColourScheme() throws Exception {
        SettingsHost host = new SettingsHost().startToMap();
        EngineStandIn.answer("JNIGetCurrentColorSchemeName", "Default.lgd");
        // Each scheme is a long id, two names and an int, in SettingsHost.list's byte form.
        EngineStandIn.answer("JNIGetDownloadedActiveColorSchemes", list(new Object[][] {
                { 0L, "Default.lgd", "Default.lgd", 1 }, { 7L, "Night.lgd", "Night.lgd", 1 } }));

        // The map settings show the current scheme and open the schemes screen.
        EditSettingsActivity map = host.openSettings(R.xml.settings_map);
        CustomActivityPreference schemes = preference(map, R.string.settings_colorScheme);
        // The summary drops the file ending: "Default.lgd" shows as "Default".
        assertEquals("Default", schemes.getSummary());
        tap(map, schemes);
        ColorSchemesActivity colorSchemes = host.next(ColorSchemesActivity.class);

        ListView installed = (ListView) colorSchemes.findViewById(android.R.id.list);
        assertEquals(2, installed.getAdapter().getCount());
        assertEquals("Night", ((ColorSchemeItem) installed.getAdapter().getItem(1)).displayName);

        // The click does not idle the looper, so the test does it next.
        installed.performItemClick(null, 1, installed.getItemIdAtPosition(1));
        SettingsHost.idle();
        // The preference keeps the full file name, not the display name.
        assertEquals("Night.lgd", preferences().getString(key(R.string.settings_colorScheme), null));
        assertEquals("Night.lgd", lastArg("JNISetColorScheme", 0));
    }
}
