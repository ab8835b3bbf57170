package com.zenrelor.maps5.util;

/**
 * Maps a search type to an int title. REQUESTED_TITLE is a string key.
 */
public interface ITitleReceiver {
	// Constants
	public static final String REQUESTED_TITLE="com.R66.android.search.title";
	
	// Functions
	/* Get the title based on searchType */
	public int getTitle (int searchType);
}
