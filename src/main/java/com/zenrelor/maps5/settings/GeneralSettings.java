/*
 * Holds general settings (volume, backlight flags, units) as TSettingItem fields, each with a
 * string resource key and a default, and exposes getters and setters for them. The backlight level
 * shown to the user is not read from a single stored item. It is rebuilt from three boolean flags
 * into a bit mask, which getBacklightSummary maps to a display string resource.
 */
package com.zenrelor.maps5.settings;

import android.content.Context;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;

public class GeneralSettings {

	public static final int BACKLIGHT_DURING_NAVIGATION = 3;
	public static final int BACKLIGHT_ALWAYS_ON = 7;
	public static final int BACKLIGHT_WHILE_DRIVING = 2;
	public static final int BACKLIGHT_WHILE_WALKING = 1;
	public static final int BACKLIGHT_ALWAYS_OFF = 0;

	private TSettingItem<Integer> volume = new TSettingItem<Integer>(
			R.string.settings_volume, 5);
	private TSettingItem<Integer> backlight = new TSettingItem<Integer>(
			R.string.eStrBacklight, 7);
	private TSettingItem<Boolean> backlightAlwaysOn = new TSettingItem<Boolean>(
			R.string.settings_backlightAlwaysOn, false);
	private TSettingItem<Boolean> backlightWhenDriving = new TSettingItem<Boolean>(
			R.string.settings_backlightWhenDriving, true);
	private TSettingItem<Boolean> backlightWhenWalking = new TSettingItem<Boolean>(
			R.string.settings_backlightWhenWalking, true);
	/**
	 * The units default is looked up from resources while the object is constructed, so the
	 * application context is needed then; without it the default is null and an error is logged.
	 */
	private TSettingItem<String> units = new TSettingItem<String>(
			R.string.settings_units,
			getStringRes(R.string.setting_unit_metric));

	// Volume
	public void setVolume(int newValue) {
		volume.setValue(newValue);
	}

	public int getVolume() {
		return volume.getValue();
	}

	public int getDefaultVolume() {
		return volume.getDefaultValue();
	}

	public void setDefaultVolume() {
		volume.setValue(volume.getDefaultValue());
	}

	// Backlight
	public void setBacklight(int value) {
		backlight.setValue(value);
	}

	/**
	 * Combines the flags by OR: walking gives 1, driving gives 2, both give 3
	 * (BACKLIGHT_DURING_NAVIGATION), and always-on forces 7 whatever the other two flags are.
	 */
	public int getBacklight() {
		boolean bl_AlwaysOn = getBacklightAlwaysOn();
		boolean bl_whenDriving = getBacklightWhenDriving();
		boolean bl_whenWalking = getBacklightwhenWalking();

		int iBacklight = 0;

		if (bl_AlwaysOn)
			iBacklight |= BACKLIGHT_ALWAYS_ON;
		if (bl_whenDriving)
			iBacklight |= BACKLIGHT_WHILE_DRIVING;
		if (bl_whenWalking)
			iBacklight |= BACKLIGHT_WHILE_WALKING;

		return iBacklight;
	}

	// get the stringID according to the current setting
	public int getBacklightSummary() {
		int summaryID = -1;

		int iBacklight = getBacklight();
		// Every flag combination from getBacklight yields 0, 1, 2, 3 or 7, and each has a case, so
		// the -1 fallback is not reached for those values.
		switch (iBacklight) {

		case BACKLIGHT_ALWAYS_OFF:
			summaryID = R.string.eStrAlwaysOff;
			break;
		case BACKLIGHT_WHILE_WALKING:
			summaryID = R.string.eStrWhenWalking;
			break;

		case BACKLIGHT_WHILE_DRIVING:
			summaryID = R.string.eStrWhenDriving;
			break;

		case BACKLIGHT_DURING_NAVIGATION:
			summaryID = R.string.eStrDuringNav;
			break;
		case BACKLIGHT_ALWAYS_ON:
			summaryID = R.string.eStrAlwaysOn;
			break;
		}

		return summaryID;
	}

	public boolean getBacklightAlwaysOn() {
		return backlightAlwaysOn.getValue();
	}

	public boolean getBacklightWhenDriving() {
		return backlightWhenDriving.getValue();
	}

	public boolean getBacklightwhenWalking() {
		return backlightWhenWalking.getValue();
	}

	public String getUnits() {
		return units.getValue();
	}

	public void setUnits(String value) {
		units.setValue(value);
	}

	/**
	 * Returns null after logging if the application context is unavailable, so callers get a null
	 * string rather than an exception.
	 */
	private String getStringRes(int id) {
		Context context = R66Application.getInstance()
				.getApplicationContext();
		if (context == null) {
			R66Log.error(this,
					"TSettingsItem: the context is null");
			return null;
		}

		return context.getResources().getString(id);
	}
}
