/*
 * Chooses between the dark and light app themes from the native map color setting and the last
 * light condition reported. A setting of 1 always gives night colors. A setting of 2 gives night
 * colors only after setCurrentLightConditions(false) has stored night. Until a light condition is
 * reported, the state stays unknown, so setting 2 behaves like day. applyTheme calls setTheme only
 * when the computed theme differs from the activity's current one, and returns the chosen resource
 * id.
 */
package com.zenrelor.maps5.util;

import android.app.Activity;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.engine.Native;

public class ThemeManager {

    private static final byte kNight = 0;
    private static final byte kDay = 1;
    private static final byte kUnknown = -1;

    /**
     * Holds kUnknown until setCurrentLightConditions first runs, and after that always kDay or
     * kNight.
     */
    private static byte nCurrentLightConditions = kUnknown;

    public static int applyTheme(Activity act, int activityCurrentTheme) {

        int nApplicableThemeResourceId = getApplicableThemeResourceId();

        if (activityCurrentTheme != nApplicableThemeResourceId) {
                // set the new theme only if it differs from the current one
                act.setTheme(nApplicableThemeResourceId);
        }

        return nApplicableThemeResourceId;
    }

    public static int getApplicableThemeResourceId() {
        // Checks if current theme (light vs dark) corresponds to night setting
        boolean bNightColors = areNightColorsSet();

        return (bNightColors == true) ? (R.style.Theme_R66_Dark) : (R.style.Theme_R66_Light);
    }

    public static boolean areNightColorsSet() {
        int mapColorSetting = Native.getMapColorSetting();

        // 1: night colours, 2: automatic night colours
        if ((mapColorSetting == 1) ||
                ((mapColorSetting == 2) && (nCurrentLightConditions == kNight)))
            return true;

        return false;
    }

    /**
     * Also switches the side menu to night style when it is not light, if a map activity exists.
     */
    public static void setCurrentLightConditions(boolean bIsLight) {
        nCurrentLightConditions = (bIsLight == true) ? (kDay) : (kNight);
        // the side menu should change its color accordingly
        if (Native.getMapActivity() != null) {
            Native.getMapActivity().setMenuListNightStyle(bIsLight != true);
        }
    }

    /**
     * Compares the reported light state with the theme computed from the stored condition. For
     * example, with setting 2 and night stored, the theme is dark, so bIsLight = true returns
     * true. Calling it after setCurrentLightConditions makes it compare against the new state.
     */
    public static boolean themeSwitchIsRequired(boolean bIsLight) {
        int nCurrentThemeId = getApplicableThemeResourceId();

        return (
                ((bIsLight == true) && (nCurrentThemeId == R.style.Theme_R66_Dark)) ||
                ((bIsLight == false) && (nCurrentThemeId == R.style.Theme_R66_Light))
        ) ? (true) : (false);
    }
}
