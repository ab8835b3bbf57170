/*
 * Holds a text resource id, an icon resource id, an intent and an enabled flag (true by default)
 * for one row of ActivityListAdapter, which reads the flag to gray out and disable the row.
 */
package com.zenrelor.maps5.widgets;

import android.content.Intent;

public class ActivityListOption {

	private int textId;
	private int iconId;
	private boolean enabled = true;
	private Intent searchIntent;

	public ActivityListOption(int textId, int iconId, Intent searchIntent) {
		this.textId = textId;
		this.iconId = iconId;
        this.searchIntent=searchIntent;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getTextId() {
		return textId;
	}

	public int getIconId() {
		return iconId;
	}

	public Intent getIntent() {
		return searchIntent;
	}
}
