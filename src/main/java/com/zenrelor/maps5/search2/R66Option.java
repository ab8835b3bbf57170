/*
 * Holds a list entry's display text, icon resource and typed id, plus an Intent that can be set
 * after construction; toString returns the text.
 */
package com.zenrelor.maps5.search2;

import android.content.Intent;

/**
 * Represents static action list entry. 
 */
public class R66Option<T> {
	private Intent intent;
	private int iconRes;
	private String nameRes;
	private T id;
	
	public R66Option(final String nameResP, final int iconResP, final T idP) {
		nameRes = nameResP;
		iconRes = iconResP;
		id = idP;
	}
	
	/**
	 * Converts the text to a String at once, so any styling spans are dropped.
	 */
	public R66Option(final CharSequence nameResP, final int iconResP, final T idP) {
		nameRes = nameResP.toString();
		iconRes = iconResP;
		id = idP;
	}
	
	public Intent getIntent() {
		return intent;
	}
	
	public void setIntent(final Intent intentP) {
		intent = intentP;
	}
	
	public T getId() {
		return id;
	}

	public int getIconRes() {
		return iconRes;
	}
	
	@Override
	public String toString() {
		return nameRes;
	}
	
}
