/*
 * Immutable pair of a title string resource and a URL id, shown and opened by the legal list.
 */
package com.zenrelor.maps5.tools;

public class LegalItem {
	private int titleId;
	private int urlId;
	
	public LegalItem(int titleId, int urlId) {
		this.titleId = titleId;
		this.urlId = urlId;
	}

	public int getTitleId() {
		return titleId;
	}
	
	public int getUrlId() {
		return urlId;
	}
	
}
