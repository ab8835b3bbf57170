package com.zenrelor.maps5.settings;

import android.content.Context;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;

/**
 * Holds the extras settings. No setting items are defined yet.
 */
public class ExtrasSettings {

	public ExtrasSettings() {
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
