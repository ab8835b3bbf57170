/*
 * Holds child setting items under one key and passes -1 as its default.
 */
package com.zenrelor.maps5.settings;

public class TComplexSettingItem extends TSettingItem{

	private TSettingItem items[] = null;
	
	public TComplexSettingItem(int settingKey, TSettingItem[] items) {
		super(settingKey, -1);
		this.items = items;
	}
}
