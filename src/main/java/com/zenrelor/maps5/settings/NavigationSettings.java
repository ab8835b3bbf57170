/*
 * Groups the navigation preferences as TSettingItem fields, each keyed by a string resource and
 * created with a default that the item writes to shared preferences if nothing is stored yet.
 * Travel mode is stored as one of three localized strings, and getTravelModeOrdinal,
 * setTravelModeOrdinal and getTravelModeSummary convert between that string, an index 0 to 2 and a
 * label resource id by using the same three strings in the same order. Traffic interval is an int
 * code 0 to 3 that is turned into readable text. Localized strings come from the application
 * context through getStringRes, which logs and returns null when there is no context.
 */
package com.zenrelor.maps5.settings;

import android.content.Context;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;

public class NavigationSettings {

	//travel mode
    private TSettingItem<String> travelMode = new TSettingItem<String>(R.string.settings_travelMode, getStringRes(R.string.setting_travelMode_fastCar));
	//dynamic volume
	private TSettingItem<Boolean> dynamicVolume = new TSettingItem<Boolean>(R.string.settings_dinamicVolume, true);
	//voice language
	private TSettingItem<String> voiceLanguage = new TSettingItem<String>(R.string.settings_voiceLanguage, getStringRes(R.string.setting_automatic));
	//traffic Interval
    private TSettingItem<Integer> trafficInterval = new TSettingItem<Integer>(R.string.settings_trafficInterval, 0);
	//lane information
	private TSettingItem<Boolean> laneInformation = new TSettingItem<Boolean>(R.string.settings_laneInformation, true);
	//navigation Bar Transparency
	private TSettingItem<Integer> navigationBarTransparency = new TSettingItem<Integer>(R.string.settings_naviBarTransparency, 15);
	//avoid motorways
	private TSettingItem<Boolean> avoidMotorways = new TSettingItem<Boolean>(R.string.settings_avoidMotorways, false);
	//avoid toll roads
	private TSettingItem<Boolean> avoidTollRoads = new TSettingItem<Boolean>(R.string.settings_avoidTollRoads, false);
	//avoid ferries
	private TSettingItem<Boolean> avoidFerries = new TSettingItem<Boolean>(R.string.settings_avoidFerries, false);
	//automatic zooming
	private TSettingItem<Boolean> automaticZooming = new TSettingItem<Boolean>(R.string.settings_autoZoom, true);
	//camera elevation
	private TSettingItem<Float> cameraElevation = new TSettingItem<Float>(R.string.settings_cameraElevation, 1.2f);

	/**
	 * Treats the int as an index and passes it to setTravelModeOrdinal, while the String overload
	 * stores whatever text it gets without checking it against the three modes.
	 */
	public void setTravelMode(int mode) {
		setTravelModeOrdinal (mode);
	}

    /**
     * Compares the stored text with the strings of the current locale and returns its position, so
     * a value that matches none of them gives 0, the same result as the fast car mode.
     */
    public int getTravelModeOrdinal() {

		String[] travel = {getStringRes(R.string.setting_travelMode_fastCar),
				getStringRes(R.string.setting_travelMode_shortCar),
				getStringRes(R.string.setting_travelMode_ask_always)};

		String currentValue = travelMode.getValue();

		int index = 0;
		for(int i = 0; i < travel.length;i++)
		{
			if(currentValue.equals(travel[i]))
			{
				index = i;
			}
		}
		return index;
	}

	/**
	 * Only 0, 1 and 2 are accepted, in the same order as getTravelModeOrdinal, so
	 * setTravelModeOrdinal(1) stores the shortest-car string and setTravelModeOrdinal(5) changes
	 * nothing.
	 */
	public void setTravelModeOrdinal(int newValue) {
		String[] travelCar = {getStringRes(R.string.setting_travelMode_fastCar),
				getStringRes(R.string.setting_travelMode_shortCar),
				getStringRes(R.string.setting_travelMode_ask_always)};

		if(newValue >= 0 && newValue <= 2)
			travelMode.setValue(travelCar[newValue]);
	}

    public void setTravelMode(String newValue) { travelMode.setValue(newValue); }
	public String getTravelMode() { return travelMode.getValue(); }

    /**
     * Uses two parallel arrays to map the stored text to a label resource id, and returns -1 when
     * no mode matches, so callers must check for -1 before resolving it.
     */
    public int getTravelModeSummary() {

		String travelModeValue = getTravelMode();
		String[] values = {getStringRes(R.string.setting_travelMode_fastCar),
				getStringRes(R.string.setting_travelMode_shortCar),
				getStringRes(R.string.setting_travelMode_ask_always)};

		int id [] = {R.string.eStrFastest, R.string.eStrShortest, R.string.eStrAskAlways};

        for(int idx = 0; idx < values.length; idx++) {

            if(travelModeValue.equals(values[idx])) return id[idx];
        }

        return -1;
    }

	public boolean getLaneInformation() { return laneInformation.getValue(); }
	public void setLaneInformation(boolean active) { laneInformation.setValue(active); }

	public String getVoiceLanguage() { return voiceLanguage.getValue(); }
	public void setVoiceLanguage(String voice) { voiceLanguage.setValue(voice); }

    public int getTrafficInterval() { return trafficInterval.getValue(); }
    public void setTrafficInterval(int value) { trafficInterval.setValue(value); }

    /**
     * A null argument means the stored interval is used; code 0 gives the off text, codes 1, 2 and
     * 3 put 10, 20 and 30 into the minutes string (value 2 gives 20), and any other code returns
     * null.
     */
    public String getTrafficIntervalSummary(Context ctx, Integer value) {

        if(value == null)  value = getTrafficInterval();

        return value == 0 ? getStringRes(R.string.eStrOff) : value == 1 ? String.format(ctx.getString(R.string.eStrMultipleMinutes), 10) :
        		value == 2 ? String.format(ctx.getString(R.string.eStrMultipleMinutes), 20) : value == 3 ?
        				String.format(ctx.getString(R.string.eStrMultipleMinutes), 30) : null;
    }

	/**
	 * The field initializers call this while the object is being built, so the application
	 * instance must already exist.
	 */
	private String getStringRes(int id)
	{
		Context context = R66Application.getInstance().getApplicationContext();
		if(context == null)
		{
			R66Log.error(this, "TSettingsItem: the context is null");
			return null;
		}

		return context.getResources().getString(id);
	}

	/**
	 * The voice counts as automatic only when the stored language equals the localized automatic
	 * string, which is also the default.
	 */
	public boolean isAutomaticVoice() {

		return getVoiceLanguage().equals(getStringRes(R.string.setting_automatic));
	}

	public float getCameraElevation() {

		return cameraElevation.getValue();
	}
}
