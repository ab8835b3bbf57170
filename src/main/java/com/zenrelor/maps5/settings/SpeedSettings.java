/*
 * Declares the speed profile: a percentage that defaults to 100, a flag for the advanced profile
 * that defaults to off, and one integer speed for each road or transport class. The fields are
 * private and have no accessors. Creating an instance runs each item's load, which writes these
 * defaults to shared preferences for any key that is not stored yet.
 */
package com.zenrelor.maps5.settings;

import com.zenrelor.maps5.R;

public class SpeedSettings {

	//speed profile
	private TSettingItem<Integer> speedPercent = new TSettingItem<Integer>(R.string.settings_speedPercent, 100);
	//advanced speed profile
	private TSettingItem<Boolean> speedAdvanced = new TSettingItem<Boolean>(R.string.settings_speedAdvanced, false);

	/**
	 * Integer items treat a stored -1 as missing, so -1 can never be kept as a speed, because load
	 * replaces it with the default.
	 */
	private TSettingItem<Integer> speedMotorway = new TSettingItem<Integer>(R.string.settings_speedMotorways, 110);
	private TSettingItem<Integer> speedSubMotorway = new TSettingItem<Integer>(R.string.settings_speedSubMotorway, 110);
	private TSettingItem<Integer> speedMainRoad = new TSettingItem<Integer>(R.string.settings_speedMainRoad, 90);
	private TSettingItem<Integer> speedLinkRoad = new TSettingItem<Integer>(R.string.settings_speedLinkRoad, 60);
	private TSettingItem<Integer> speedImportantRoad = new TSettingItem<Integer>(R.string.settings_speedImportantRoad, 40);
	private TSettingItem<Integer> speedLocalRoad = new TSettingItem<Integer>(R.string.settings_speedLocalRoad, 30);
	private TSettingItem<Integer> speedSmallStreet = new TSettingItem<Integer>(R.string.settings_speedSmallStreet, 20);
	private TSettingItem<Integer> speedUnpavedRoad = new TSettingItem<Integer>(R.string.settings_speedUnpavedRoad, 8);
	private TSettingItem<Integer> speedPath = new TSettingItem<Integer>(R.string.settings_speedPath, 5);
	private TSettingItem<Integer> speedPedestrianArea = new TSettingItem<Integer>(R.string.settings_speedPedestrianArea, 5);
	private TSettingItem<Integer> speedFerryService = new TSettingItem<Integer>(R.string.settings_speedFerryService, 20);
	private TSettingItem<Integer> speedTransportByTrain = new TSettingItem<Integer>(R.string.settings_speedTransportByTrain, 30);
}
