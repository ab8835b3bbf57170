/*
 * Builds a group of check box preferences plus an "All" box on a preference screen, and keeps the
 * "All" box in step with the others. loadValues must run first: it creates the boxes, registers
 * this object as their change listener, and counts those already checked. onPreferenceChange then
 * either sets every box from the "All" box, or adjusts the checked count. It ticks or clears "All"
 * when the count reaches or leaves the full size, with the settings manager's change notifications
 * suppressed meanwhile.
 */
package com.zenrelor.maps5.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zenrelor.maps5.R;

public class CheckPreferenceManager implements Preference.OnPreferenceChangeListener {
	
	private SettingsManager settingsManager;
	private PreferenceScreen prefScreen;
	private CheckBoxPreference cbAll;
	private CheckBoxPreference[] cbPrefs;
	
	/**
	 * Number of boxes in cbPrefs that are currently checked, kept current by onPreferenceChange
	 * and setAllChecked.
	 */
	private int			cbPrefsCheckedCount;
	private boolean 	invalidateListener = false;
	
	public CheckPreferenceManager(SettingsManager settingsManager, PreferenceScreen prefScreen) {
		this.settingsManager = settingsManager;
		this.prefScreen = prefScreen;
	}
	
	
	/* (non-Javadoc)
	 * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// Notifications stay suppressed during the programmatic setChecked calls below and are
		// re-enabled before returning.
		settingsManager.setIgnorePreferenceChangeNotification(true);
		boolean value = (Boolean)newValue;
		//  check if is one of the all list
        if ( preference.equals(cbAll) ) {
        	setAllChecked(value);
        }   
        else {
        	//true, onCheck
        	if(value){
        		// With 5 boxes and 4 checked, checking one makes the count 5 and ticks "All".
        		cbPrefsCheckedCount++;
        		if (cbPrefsCheckedCount == cbPrefs.length)
        			cbAll.setChecked(true);
        	}
            else 
        	//false, onuncheck --> remove flag, set check all false
            if ( cbPrefsCheckedCount-- == cbPrefs.length){
            	// The post-decrement compares the old count: with 5 of 5 checked, unchecking one
            	// matches 5 == 5, clears "All", and leaves the count at 4.
            	cbAll.setChecked(false);
            }
        }      

        settingsManager.setIgnorePreferenceChangeNotification(false);
		// Returning true lets the framework apply and persist the new checked state.
		return true;
	}
	
	
	/** load values in the CheckBoxPreference, and set them onPreferenceChangeListener */
	public void loadValues(String keyPrefix, CharSequence[] values, CharSequence[] titles) {
		
		// Null or empty input adds nothing to the screen, not even the "All" box.
		if (values == null || values.length == 0 || titles == null || titles.length == 0)
			return;
		
    	//create first an CheckPreference All based on this preference..
        cbAll = new R66CheckBoxPreference(prefScreen.getContext());
        cbAll.setTitle(R.string.eStrAll);
        // The "All" box key is keyPrefix + "ALL", and each item key is keyPrefix + its value.
        cbAll.setKey(keyPrefix + "ALL");
        cbAll.setOnPreferenceChangeListener(this);

        prefScreen.addPreference(cbAll);
                
		// Entries beyond the length of the shorter array are ignored.
		final int NUMBER = Math.min(values.length, titles.length);
		cbPrefs = new CheckBoxPreference[NUMBER];
		for ( int i = 0; i < NUMBER; i++ ) {
			CheckBoxPreference cbp;
			cbPrefs[i] = cbp = new R66CheckBoxPreference(prefScreen.getContext());
			cbp.setTitle(titles[i]);
			cbp.setKey(keyPrefix + values[i]);
			cbp.setOnPreferenceChangeListener(this);
			prefScreen.addPreference(cbp);
            // The checked state is read only after the box has been added to the screen.
            if ( cbp.isChecked() )
            	cbPrefsCheckedCount++;
		}
	}
	
	
	private void setAllChecked(boolean checkState) {
		for ( CheckBoxPreference cbp: cbPrefs ) {
			cbp.setChecked(checkState);
		}
		// The count is set outright rather than recounted.
		cbPrefsCheckedCount = ( checkState ) ? cbPrefs.length : 0;
	}	
       
        
    /** Returns TRUE is all CheckBoxPreference is checked (excepting the given one)
     * @param pref check all, except this pref
     */
    private boolean areAllChecked(CheckBoxPreference pref) {
        // Skips pref by identity; returns true for an empty array, or when pref is the only
        // unchecked box.
        for ( CheckBoxPreference cbp: cbPrefs ) {
        	if ( cbp == pref )
        		continue;
        	if ( !cbp.isChecked() )
        		return false;
        }
        return true;
	}

	
    /**
     * Lets long titles wrap to at most three lines instead of one.
     */
    private static final class R66CheckBoxPreference extends CheckBoxPreference {

		public R66CheckBoxPreference(Context context) {
			super(context);
		}
		
		public R66CheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
 
		
		@Override
		protected void onBindView(View view) {
			super.onBindView(view);
			
			final TextView titleView = (TextView) view.findViewById(android.R.id.title);
			if (titleView != null) {
				titleView.setSingleLine(false);
				titleView.setMaxLines(3);
			}
		}
    }
}
