/*
 * Stores one value in the app's default shared preferences under the string that a resource id
 * resolves to, and uses the runtime class of the default to choose String, Integer, Float or
 * Boolean storage. The context and preferences are static and are read once when the class loads,
 * so the application instance must exist before the first item is created. The constructor calls
 * load, which writes the default when nothing is stored, and then getValue and setValue read and
 * write through the same key. Each type has its own sign that a value is missing: null, -1, 0.0f,
 * or a two-way boolean check.
 */
package com.zenrelor.maps5.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;

public class TSettingItem<T> {

    private static Context context = R66Application.getInstance().getApplicationContext();
    static SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	
	private T defaultValue;
	private int settingKey;
	
	public TSettingItem(int settingKey, T defaultValue)
	{
		this.settingKey = settingKey;
        this.defaultValue = defaultValue;

		load();
	}
	
	public void load()
	{

		// With a null default there is no type to choose by, so nothing is written.
		if(defaultValue == null) return;
		
		if(defaultValue.getClass().equals(String.class))
		{
			String storedValue = getString(settingKey);
			
			if(storedValue == null)
			{
				SharedPreferences.Editor ed = sharedPref.edit();
				ed.putString (getStringRes(settingKey), (String)defaultValue);
				ed.commit ();
			}
		}
		
		if(defaultValue.getClass().equals(Integer.class))
		{
			int storedValue = getInteger(settingKey);
			
			// -1 also means missing, so a stored -1 is replaced with the default on the next load.
			if(storedValue == -1)
			{
				SharedPreferences.Editor ed = sharedPref.edit();
				ed.putInt (getStringRes(settingKey), (Integer)defaultValue);
                ed.commit ();
			}
		}
		
		if(defaultValue.getClass().equals(Float.class))
		{
			float storedValue = getFloat (settingKey);
			
			// In the same way, a stored 0.0f counts as missing and is replaced with the default.
			if(storedValue == 0.0f)
			{
				SharedPreferences.Editor ed = sharedPref.edit();
				ed.putFloat (getStringRes(settingKey), (Float)defaultValue);
                ed.commit ();
			}
		}

		if(defaultValue.getClass().equals(Boolean.class))
		{
            // differing results for both fallbacks mean the key is not stored yet
            boolean storedValue = getBoolean(settingKey, true);
            boolean storedValueTest = getBoolean(settingKey, false);

            // A missing key returns the fallback, giving true and then false, so the results
            // differ; a stored false returns false both times and is kept.
            if(storedValue != storedValueTest)
			{
				SharedPreferences.Editor ed = sharedPref.edit();
				ed.putBoolean (getStringRes(settingKey), (Boolean)defaultValue);
                ed.commit();
			}
		}
	}
	
	/**
	 * Reads the stored value first and commits only when it changes, so setting the same value
	 * again writes nothing.
	 */
	public void setValue(T newValue)
	{
		SharedPreferences.Editor editor = sharedPref.edit();
		
		if(defaultValue.getClass().equals(String.class))
		{
			String storedValue = getString(settingKey);
			if(storedValue.equals(newValue) == false)
			{
				editor.putString (getStringRes(settingKey), (String)newValue);
				editor.commit ();
			}
		}
		
		if(defaultValue.getClass().equals(Integer.class))
		{
			Integer storedValue = getInteger(settingKey);
			if(storedValue.equals(newValue) == false)
			{
				editor.putInt (getStringRes(settingKey), (Integer)newValue);
				editor.commit();
			}
		}
		
		if(defaultValue.getClass().equals(Float.class))
		{
			float newValueF = (Float)newValue;
			float storedValue = getFloat (settingKey);
			// A float within 0.01 of the stored value counts as equal, so changing 1.2 to 1.205 is
			// not saved.
			if(Math.abs(storedValue - newValueF) > 0.01)
			{
				editor.putFloat (getStringRes(settingKey), newValueF);
				editor.commit();
			}
		}

		if(defaultValue.getClass().equals(Boolean.class))
		{
			Boolean storedValue = getBoolean(settingKey, false);
			if(storedValue.equals(newValue) == false)
			{
				editor.putBoolean (getStringRes(settingKey), (Boolean)newValue);
				editor.commit();
			}
		}
	}
	
	private String getStringRes(int id)
	{
		if(context == null)
		{
			R66Log.error(this, "TSettingsItem: the context is null");
			return null;
		}
		
		return context.getResources().getString(id);
	}
	
	
	private String getString (int settingID)
	{
		String key = getStringRes(settingID);
		return sharedPref.getString (key, null);
	}
	
	private int getInteger (int settingID)
	{
		String key = getStringRes(settingID);
		return sharedPref.getInt (key, -1);
	}
	
	private float getFloat (int settingID)
	{
		String key = getStringRes(settingID);
		return sharedPref.getFloat(key, 0);
	}
	
	private boolean getBoolean (int settingID, boolean defValueToReturn)
	{
		String key = getStringRes(settingID);
		return sharedPref.getBoolean (key, defValueToReturn);
	}
	
	/**
	 * Uses the same fallbacks as load (null, -1, 0.0f, false) when a key is missing; a default of
	 * any other type is returned as it is, and storage is never read for it.
	 */
	public T getValue() {

		return (defaultValue.getClass().equals(String.class)) ? (T) sharedPref.getString(getStringRes(settingKey), null) :
               (defaultValue.getClass().equals(Integer.class)) ? (T)Integer.valueOf(sharedPref.getInt(getStringRes(settingKey), -1)) :
               (defaultValue.getClass().equals(Float.class)) ? (T)Float.valueOf(sharedPref.getFloat(getStringRes(settingKey), 0.0f)) :
               (defaultValue.getClass().equals(Boolean.class)) ? (T)Boolean.valueOf(sharedPref.getBoolean(getStringRes(settingKey), false)) :
                defaultValue;
	}

    public T getDefaultValue() { return defaultValue; }
}
