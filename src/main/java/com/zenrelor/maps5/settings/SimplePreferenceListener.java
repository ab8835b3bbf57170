/*
 * Keeps a screen of checkbox preferences consistent: the item at order 0 works as an always-on
 * master switch and the other items are separate options. The constructor registers this listener
 * on every preference of the screen. onPreferenceChange sets the checked states itself and returns
 * false. Changing the master checks or clears every box and stores an always-on or always-off
 * resource id in summary. Changing another box sets that box and clears the master if it was on.
 */
package com.zenrelor.maps5.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.zenrelor.maps5.R;

public class SimplePreferenceListener implements Preference.OnPreferenceChangeListener{

    private Context context;
    private PreferenceScreen prefScreen;

    SimplePreferenceListener(PreferenceScreen sc,Context c) {
        prefScreen = sc;
        context = c;
        for(int i = 0;i<prefScreen.getPreferenceCount();i++) {
            prefScreen.getPreference(i).setOnPreferenceChangeListener(this);
        }
    }

    public int summary;
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // The cast assumes every preference on the screen is a checkbox, so newValue is always a
        // Boolean.
        boolean value = (Boolean)newValue;
        if(preference.getOrder() == 0){
            setAllChecked(value);
            if(value) summary = R.string.eStrAlwaysOn;
            else summary = R.string.eStrAlwaysOff;
        }
        else {
            CheckBoxPreference drivingPref = (CheckBoxPreference) prefScreen.findPreference(context.getText(R.string.settings_backlightWhenDriving));
            CheckBoxPreference walkingPref = (CheckBoxPreference) prefScreen.findPreference(context.getText(R.string.settings_backlightWhenWalking));
            CheckBoxPreference alwaysOn = (CheckBoxPreference) prefScreen.findPreference(context.getText(R.string.settings_backlightAlwaysOn));
            if(alwaysOn.isChecked()){
                // Finds the box by calling getPreference with its order, which assumes each
                // preference's order equals its index on the screen.
                CheckBoxPreference checkBox = (CheckBoxPreference) prefScreen.getPreference(preference.getOrder());
                checkBox.setChecked(value);
                alwaysOn.setChecked(false);
            } else {
                CheckBoxPreference checkBox = (CheckBoxPreference) prefScreen.getPreference(preference.getOrder());
                checkBox.setChecked(value);
            }
        }
        // Returning false tells the framework not to apply the new value itself, because the
        // setChecked calls above already did.
        return false;
    }

    private void setAllChecked(boolean checked){
        for(int i = 0;i<prefScreen.getPreferenceCount();i++) {
            CheckBoxPreference cb = (CheckBoxPreference)prefScreen.getPreference(i);
            cb.setChecked(checked);
        }
    }
}
