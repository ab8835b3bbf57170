/*
 * Holds map display settings (night colors, 3D perspective and objects, scale, map language,
 * overlays, style) as TSettingItem fields with resource keys and defaults, and exposes getters and
 * setters for them. Several choices are stored as localized strings taken from resources. The
 * summary methods therefore compare a value against those same resource strings to pick a display
 * string ID, and return -1 when nothing matches. mapControlsUpdated pulls the current 3D
 * perspective state from the native engine into the stored setting.
 */
package com.zenrelor.maps5.settings;

import android.content.Context;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;

public class MapSettings {

	/**
	 * These defaults are fetched from resources during construction; if the application context is
	 * missing, getStringRes logs an error and the default becomes null.
	 */
	private TSettingItem<String> nightColors = new TSettingItem<String>(R.string.settings_nightColors, getStringRes(R.string.setting_off));
	private TSettingItem<String> colorScheme = new TSettingItem<String>(R.string.settings_colorScheme, "Default");
	private TSettingItem<String> threeDPerspective = new TSettingItem<String>(R.string.settings_threeDPerspective, getStringRes(R.string.setting_off));
	private TSettingItem<Boolean> showScale = new TSettingItem<Boolean>(R.string.settings_showScale, false);
	private TSettingItem<String> mapLanguage = new TSettingItem<String>(R.string.settings_mapLanguage, getStringRes(R.string.setting_automatic));
	private TSettingItem<Integer> threeDObjectsTransp = new TSettingItem<Integer>(R.string.settings_3DObjectsTransp, 30);
	private TSettingItem<Integer> viewingAngle = new TSettingItem<Integer>(R.string.settings_viewAngle, 30);
	private TSettingItem<Boolean> threeDObjects = new TSettingItem<Boolean>(R.string.settings_3DObjects, true);
	private TSettingItem<Boolean> traffic = new TSettingItem<Boolean>(R.string.settings_traffic, true);
	private TSettingItem<Boolean> wiki = new TSettingItem<Boolean>(R.string.settings_wiki, true);
	private TSettingItem<Boolean> weather = new TSettingItem<Boolean>(R.string.settings_weather, true);
	private TSettingItem<Boolean> safetyCameras = new TSettingItem<Boolean>(R.string.settings_showSafetyCameras, true);
	private TSettingItem<Integer> mapStyle = new TSettingItem<Integer>(R.string.settings_mapStyle, 1);


	/**
	 * Stores the localized on or off text rather than a boolean, the same form that
	 * setNightColours writes and getNightColoursSummary compares against.
	 */
	public void setNightColors(boolean bNightColors){
		if(bNightColors)
			nightColors.setValue(R66Application.getInstance().getApplicationContext().getText(R.string.setting_on).toString());
		else
			nightColors.setValue(R66Application.getInstance().getApplicationContext().getText(R.string.setting_off).toString());
	}

	public void mapControlsUpdated() {
		// A compass-sensitive setting is left as it is; otherwise the stored value is overwritten
		// with on or off to match the engine's current 3D state.
		if (!threeDPerspective.getValue().equals(
				getStringRes(R.string.setting_compass_sensitive))) {
			boolean actual3DPerspectiveStatus = Native.is3DPerspective();

			if (actual3DPerspectiveStatus)
				set3DPerspective(getStringRes(R.string.setting_on));
			else
				set3DPerspective(getStringRes(R.string.setting_off));
		}

	}

	public String getColorScheme() {
		return colorScheme.getValue();
	}

	public void setColorScheme(String colorSchemeFile) {
		colorScheme.setValue(colorSchemeFile);
	}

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

	// Night Colors
	public void setNightColours(String value) {
		nightColors.setValue(value);
	}

	public String getNightColours() {
		return nightColors.getValue();
	}

	/**
	 * A null argument means the stored value is used. The value is compared with the localized
	 * automatic, on and off strings and mapped to a display resource; an unrecognized value, or a
	 * resource string that came back null, leaves -1.
	 */
	public int getNightColoursSummary(String value) {
		int summaryID = -1;

		if (value == null)
			value = getNightColours();

		if (value.equals(getStringRes(R.string.setting_automatic)))
			summaryID = R.string.eStrAutomatic;

		else if (value.equals(getStringRes(R.string.setting_on)))
			summaryID = R.string.eStrOn;

		else if (value.equals(getStringRes(R.string.setting_off)))
			summaryID = R.string.eStrOff;

		return summaryID;
	}

	// 3D Perspective
	public String get3DPerspective() {
		return threeDPerspective.getValue();
	}

	public void set3DPerspective(String value) {
		threeDPerspective.setValue(value);
	}

	/**
	 * Follows the same pattern as getNightColoursSummary: compass-sensitive, on or off each map to
	 * a display string, and anything else gives -1.
	 */
	public int get3DPerspectiveSummary(String value) {
		int summaryID = -1;

		if (value == null)
			value = get3DPerspective();

		if (value.equals(getStringRes(R.string.setting_compass_sensitive)))
			summaryID = R.string.eStrCompassSensitive2d3dSwitch;

		else if (value.equals(getStringRes(R.string.setting_on)))
			summaryID = R.string.eStrOn;

		else if (value.equals(getStringRes(R.string.setting_off)))
			summaryID = R.string.eStrOff;

		return summaryID;

	}

	// Map Language
	public String getMapLanguage() {
		return mapLanguage.getValue();
	}

	public void setMapLanguage(String value) {
		mapLanguage.setValue(value);
	}

	/**
	 * Only the automatic and native choices are recognized; any other stored language returns -1.
	 */
	public int getMapLanguageSummary(String value) {
		int summaryID = -1;

		if (value == null)
			value = getMapLanguage();

		if (value.equals(getStringRes(R.string.setting_automatic)))
			summaryID = R.string.eStrAutomatic;

		else if (value.equals(getStringRes(R.string.setting_native)))
			summaryID = R.string.eStrNativeLangNames;

		return summaryID;

	}

	// 3D Objects transparency
	public int get3DObjectsTransparency() {
		return threeDObjectsTransp.getValue();
	}

	public void set3DObjectsTransparency(int value) {
		threeDObjectsTransp.setValue(value);
	}

	// Scale
	public boolean getShowScale() {
		return showScale.getValue();
	}

	public void setShowScale(boolean value) {
		showScale.setValue(value);
	}

	// Safety Cameras
	public boolean getSafetyCameras(){
		return safetyCameras.getValue();
	}

	public void setSafetyCameras(boolean bSafetyCameras){
		safetyCameras.setValue(bSafetyCameras);
	}
	// Traffic
	public boolean getTraffic() {
		return traffic.getValue();
	}

	public void setTraffic(boolean bTraffic) {
		traffic.setValue(bTraffic);
	}

	public boolean getWikipedia() {
		return wiki.getValue();
	}

	public void setWikipedia(boolean bWiki) {
		wiki.setValue(bWiki);
	}

	public boolean getWeather() {
		return weather.getValue();
	}

	public void setWeather(boolean bWeather) {
		weather.setValue(bWeather);
	}

	// 3D Buildings
	public boolean getThreeDBuildings() {
		return threeDObjects.getValue();
	}

	public void setThreeDBuildings(boolean bThreeDBuildings) {
		threeDObjects.setValue(bThreeDBuildings);
	}

	public int getMapStyle() {
		return mapStyle.getValue();
	}

	public void setMapStyle(int mapStyle) {
		this.mapStyle.setValue(mapStyle);
	}
}
