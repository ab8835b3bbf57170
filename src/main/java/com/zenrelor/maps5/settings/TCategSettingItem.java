/*
 * Adds a byte array to an integer setting, with one entry per category and every entry starting at
 * 1; setCategory ignores calls made before initialization and any index out of range.
 */
package com.zenrelor.maps5.settings;

public class TCategSettingItem extends TSettingItem {

	private byte categories[];

	public void initCategories(int numCategorie) {

		if(numCategorie < 0) return;

		categories = new byte[numCategorie];

		for(int i = 0; i < numCategorie;i++)
		{
			categories[i] = 1;
		}
	}
	public void setCategory(int idx, int value) {

		if(categories == null) return;
		if(idx < 0 || idx >= categories.length) return;
		categories[idx] = (byte) value;
	}

	public TCategSettingItem(int settingKey, int defaultValue, int numCategories) {
		super(settingKey, defaultValue);
		initCategories (numCategories);
	}
}
