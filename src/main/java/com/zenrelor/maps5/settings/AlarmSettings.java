package com.zenrelor.maps5.settings;

import android.content.Context;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;

/**
 * Holds the alarm-related settings, each paired with its string resource id and a default value.
 */
public class AlarmSettings {
	
	private TSettingItem<Boolean>	safetyCameras = new TSettingItem<Boolean>(R.string.settings_safetyCameras, true);
	/**
	 * The distance is kept as a String, defaulting to "500", and getWarningDistance returns it
	 * unparsed.
	 */
	private TSettingItem<String>	warningDistance = new TSettingItem<String>(R.string.settings_warningDistance, "500");
	private TSettingItem<Boolean>	warningAlongRoute = new TSettingItem<Boolean>(R.string.settings_warningOnlyAlongRoute, false);
	private TSettingItem<Boolean>	alarmSpeed = new TSettingItem<Boolean>(R.string.settings_alarmSpeed, true);

	public AlarmSettings() {
	}
	
	public String getWarningDistance() {
		return warningDistance.getValue();
	}
	

	public void setWarningDistance(String distance) {
		warningDistance.setValue( distance);
	}

	/**
	 * Get the string from resource file based on the given id
	 * If no context is available, null value is returned
	 * @param id String id from resource file
	 * @return string for the given id
	 */
	private String getStringRes(int id) {

		// Without an application context no resource can be read, so the error is logged and null
		// is returned.
		Context ctx = R66Application.getInstance().getApplicationContext();
		if (ctx == null) {
			R66Log.error(	this, "TSettingsItem: the context is null");
			return null;
		} else { 
			return ctx.getResources().getString(id);
		}			
	}
}
