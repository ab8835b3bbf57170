/*
 * Stores whether list rows are expanded and where the list is scrolled, in the default shared
 * preferences. Each key is a list name with a row index, "position" or "top" appended.
 */
package com.zenrelor.maps5.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenrelor.maps5.app.R66Application;

/**Keeps the info for the expandable list groups, if are expanded or collapsed,
 * and the scroll position of the list */
public class ExpandableListState {
	
	public static final String MAP_SHOW = "map_show_";
	public static final String POSITION = "position";
	public static final String TOP = "top";
	
	public static final int COLLAPSED = 0;
	public static final int EXPANDED = 1;
	
	/**
	 * Initialized when the class loads, so the application instance must exist before first use;
	 * every setter shares the one editor below.
	 */
	private static Context context = R66Application.getInstance().getApplicationContext(); 
	
	static SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	static SharedPreferences.Editor edit = sharedPref.edit();
	
	public static int getListRowState(String list, int pos) {
		String s = list + pos;
		// -1 means nothing is stored, which is distinct from COLLAPSED and EXPANDED.
		return sharedPref.getInt(s, -1);
	}
	
	public static void setListRowState(String list, int pos, int state) {
		
		String s = list + pos;
		edit.putInt(s, state);
    	// commit writes synchronously on every call.
    	edit.commit();
	}
	
	public static int getFirstVisiblePosition(String list) {
		// Row keys end in digits, so list + "position" cannot clash with them.
		String s = list + POSITION;
		return sharedPref.getInt(s, -1);
	}
	
	public static void setFirstVisiblePosition(String list, int pos) {
		
		String s = list + POSITION;
		edit.putInt(s, pos);
    	edit.commit();
	}
	
	public static int getTop(String list) {
		String s = list + TOP;
		return sharedPref.getInt(s, -1);
	}
	
	public static void setTop(String list, int top) {
		String s = list + TOP;
		edit.putInt(s, top);
    	edit.commit();
	}
	
}
