/*
 * Shows the application's settings in a PreferenceActivity that runs in one of two modes chosen by
 * its launch intent: an inflated preference XML named by XML_EXTRA, or a generated checkbox screen
 * of landmark categories named by CHECK_SCREEN_EXTRA. In XML mode onCreate inflates the file, and
 * a loader chosen by file id syncs list values with SettingsManager, fills in summaries and
 * installs change listeners. In check mode a delayed runnable builds the screen through
 * CheckPreferenceManager behind a progress dialog. Clicks on keyed preferences start a fresh
 * instance of this activity through showPreferences, after the key is resolved through the
 * SettingsScreens and CHECK_SCREEN enums. onResume refreshes summaries that other screens may
 * change and restarts the activity when the applicable theme differs from the one applied in
 * onCreate, while volume keys are routed to the app's own audio manager.
 */
package com.zenrelor.maps5.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.audio.R66AudioManager;
import com.zenrelor.maps5.audio.R66VolumePanel;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.licenses.extras.augmented.ARCarExtrasItem;
import com.zenrelor.maps5.licenses.extras.augmented.ARCarsManager;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66LandmarkCategory;
import com.zenrelor.maps5.map.landmark.LandmarkStoreManager;
import com.zenrelor.maps5.settings.voices.VoicesManager;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.weather.WeatherManager;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * The activity to edit the application settings.
 */
public class EditSettingsActivity extends PreferenceActivity 
{
	/**
	 * Root screen of the backlight settings, set by loadBacklightPreferences; it stays null on
	 * every other screen.
	 */
	PreferenceScreen backlight = null;
	/**
	 * Fills the generated checkbox screen in check mode; created by loadDinamicScreens.
	 */
	private CheckPreferenceManager settCheckPreferenceScreen = null;

	/**
	 * Resource id of the preference XML read from the intent, or -1 when the activity was opened
	 * for a check screen.
	 */
	private int prefFileId;
	/**
	 * Which generated screen to build; NONE when the intent carries no check-screen name.
	 */
	private CHECK_SCREEN checkScreenType;
	/**
	 * Shown while the check screen loads and dismissed by the same delayed runnable that builds
	 * it.
	 */
	private ProgressDialog progressDlg;
	
	/**
	 * Created with the activity on the main thread, so the runnables posted to it run on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Theme resource id returned by ThemeManager.applyTheme in onCreate; onResume restarts the
	 * activity when the applicable theme no longer matches it.
	 */
	private int themeResourceId = Integer.MIN_VALUE;
	
	/**
	 * Intent extra holding the preference XML resource id; onCreate reads it with -1 as the
	 * default.
	 */
	public static final String XML_EXTRA = "pref_xml";
	/**
	 * Intent extra holding a CHECK_SCREEN constant name, written with toString() and read back
	 * with valueOf().
	 */
	public static final String CHECK_SCREEN_EXTRA = "CHECK_SCREEN";

	
	/**
	 * Called when the activity is first created.
	 * The bundle parameter is used for the instance state restore.
	 * */
    @Override    
    protected void onCreate(Bundle savedInstanceState)
    {
    	// apply theme
    	themeResourceId = ThemeManager.applyTheme(this, themeResourceId);
    	
        // The theme is applied before super.onCreate so the activity's views are built with it.
        super.onCreate(savedInstanceState);
   
        // retrieve the xml for the preferences to be shown 
        setTitle(R.string.eStrSettings);
        this.prefFileId = getIntent().getIntExtra(XML_EXTRA, -1);
        String chechname = getIntent().getStringExtra(CHECK_SCREEN_EXTRA);
        // A name that is not a CHECK_SCREEN constant makes valueOf throw IllegalArgumentException;
        // showPreferences writes the enum constant's own name, which converts back.
        this.checkScreenType = chechname == null ? CHECK_SCREEN.NONE : CHECK_SCREEN.valueOf(chechname);
        
        // load the xml for the preferences to be show
        if(this.prefFileId != -1)
        {        	
        	// When both extras are present the XML file wins and the check screen is ignored. XML
        	// ids without a title case keep the generic settings title set above.
        	setSettingsTitle(prefFileId);
        	addPreferencesFromResource(this.prefFileId);
        	// Has to run after addPreferencesFromResource, because the loaders look preferences up
        	// by key in the inflated hierarchy.
        	loadDinamicPreferences(this.prefFileId);
        }
        
        // load dynamically the preferences to be shown
        else if(CHECK_SCREEN.NONE != this.checkScreenType)
        {
        	// Indeterminate and cancelable; cancelling only hides the dialog, and the load still
        	// runs.
        	progressDlg = ProgressDialog.show(this, "", this.getText(R.string.eStrProcessing), true, true);

    	    // The 500 ms delay lets the dialog draw before the load, which runs on the UI thread
    	    // and holds it while the categories are read.
    	    handler.postDelayed(new Runnable()
    	    {
    	                public void run()
    	                {
    	                	loadDinamicScreens(checkScreenType);
    	                	progressDlg.dismiss();
    	                }
    	          }
    	          ,500);
        }
    }
    
    /**
     * Called when the activity is paused.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        // Tells the application's lifecycle observers that this activity left the foreground;
        // onResume sends true.
        R66Application.getInstance().notifyLifeCycleObservers(false);
    }

    /**
     * Called when the activity is being resumed.
     */
    @Override
    protected void onResume()
    {
        // called to restart all activities to apply new theme
    	if (ThemeManager.getApplicableThemeResourceId() != this.themeResourceId) 
    	{
    		// restart() finishes this instance and relaunches the same intent, so the same screen
    		// is rebuilt under the new theme; the rest of onResume still runs on this instance.
    		restart();
    	}
    	// Registers this activity with the engine as the top one before the lifecycle
    	// notifications below.
    	Native.setTopActivity(this);    	
    	
        super.onResume();
        R66Application.getInstance().notifyLifeCycleObservers(true);
        // Processes the UI requests queued in the common handler now that this activity is in
        // front.
        R66Application.getInstance().getCommonUiRequestHandler().handleCommonUIRequestFromQueue();
        
    	
        // Voice, car model and color scheme summaries are refreshed on every resume because their
        // sub-screens change them; each lookup returns null when the current screen lacks that
        // preference.
        ListPreference voice = (ListPreference)findPreference(getText(R.string.settings_voiceLanguage));
        
        if(voice != null)
            loadVoiceLanguage(voice);
        ListPreference carModel = (ListPreference)findPreference(getText(R.string.settings_carModel));
        if(carModel != null)
        	loadCarModelSummary(carModel);
        Preference camera = (CameraElevationDialogPreference)findPreference(getText(R.string.settings_cameraElevation));
        Preference fieldOfView = (FieldOfViewDialogPreference)findPreference(getText(R.string.settings_cameraFov));
        // The result is passed to loadColorSchemesSummary, which takes a ListPreference, so
        // CustomActivityPreference is one.
        CustomActivityPreference colorSchemes = (CustomActivityPreference)findPreference(getText(R.string.settings_colorScheme));
        if(colorSchemes != null)
        	loadColorSchemesSummary(colorSchemes);
		// Set summaries for backlight preferences
        
		PreferenceScreen pScreen = getPreferenceScreen();
		// The backlight summary is refreshed here only while the General screen is shown. A check
		// screen has none until its delayed load sets it.
		if(pScreen != null && pScreen.getKey() != null && pScreen.getKey().equals(getText(R.string.eStrGeneral))) {
		
	    	final PreferenceScreen backL = (PreferenceScreen) findPreference(getText(R.string.eStrBacklight));
	    		    	
	    	SettingsManager settManager = ((R66Application) getApplication()).getSettingsManger();
			// The summary is read from SettingsManager, so it reflects changes made on the
			// backlight screen before returning here.
			backL.setSummary(settManager.general.getBacklightSummary());
		}
    }
    
    /**
     * The activity has been finished.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    /**
     * The method is invoked when a preference has been clicked.
	 * Opens the settings screen or the check screen matching the preference key.
     */
    @Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

    	// A preference without a key yields null, which matches no constant in either enum, so
    	// nothing is started.
    	String key = preference.getKey();	// the key value
    	    	
    	// Settings screens are checked first; only a key that matches none of them falls through
    	// to the check screens.
    	SettingsScreens ss = SettingsScreens.getValueOf(key);

    	if(ss != SettingsScreens.NoScreen)
    	{
    		// Each matching click starts a new instance of this activity on top of the current
    		// one.
    		showPreferences(this, ss.xmlID);
    	}    		   
    	else
    	{
    		CHECK_SCREEN cs = CHECK_SCREEN.getValueOf(key);
    		if(cs != CHECK_SCREEN.NONE)
    			showPreferences(this, cs);
    	}    		
    	
    	// Returning false leaves the click unconsumed, so the preference's default click handling
    	// still runs.
    	return false;
    }
    
    /**
     * Sets a title based on the preference file id value.
     * 
     * @param prefFileID the preference file id value.
     */
    private void setSettingsTitle(int prefFileID)                                                           
    {
        // Backlight and any unlisted id fall through to default and keep the eStrSettings title
        // set in onCreate; the extras file is titled with the internet text.
        switch (prefFileID)                                                                         
        {                                                                                           
            case R.xml.settings_alarm:
                setTitle(R.string.eStrAlarm);                                                       
                break;                                                                              
            
            case R.xml.settings_extras:
                setTitle(R.string.eNStrInternet);                                                   
                break;                                                                              
            
            case R.xml.settings_general:                                                                
                setTitle(R.string.eStrGeneral);                                                     
                break;                                                                              
            
            case R.xml.settings_map: 
                setTitle(R.string.eStrMap);                                                         
                break;                                                                              
            
            case R.xml.settings_navigation:                                                                
                setTitle(R.string.eStrNavigation);                            
                break;                                                                              

            default:
                break;
        }
    }
    	
    /**
     * A method to load dinamically a preference file
     * according to the input value
     *     
     * @param prefFileID the preference file id value
     */    
    private void loadDinamicPreferences(int prefFileID)
    {
        // Each case finishes one inflated XML file; the extras loader does nothing, and other ids
        // are ignored.
        switch (prefFileID)                                                                         
        {                                                                                           
            case R.xml.settings_alarm:
            	loadAlarmPreference();
                break;                                                                              
            case R.xml.settings_backlight:
            	loadBacklightPreferences();
                break;                                                                              
            case R.xml.settings_extras:
            	loadExtrasPreferences();
                break;                                                                              
            case R.xml.settings_general: 
            	loadGeneralPreferences();
                break;                                                                              
            case R.xml.settings_map:
            	loadMapPreferences();
                break;
            case R.xml.settings_navigation: 
            	loadNavigationPreferences();
                break;                                                                              
            default:
            	;                                                                                      
        }
    }
    
    /**
     * A method to load dinamically a preference screen
     * according to the input value
     *     
     * @param check_screen the preference screen type
     */ 
    private void loadDinamicScreens(CHECK_SCREEN check_screen)
    {
    	((R66Application) getApplication()).getSettingsManger();

    	// A fresh, empty screen replaces the current one, and CheckPreferenceManager adds the
    	// checkboxes to it.
    	PreferenceScreen prefScreen  = getPreferenceManager().createPreferenceScreen(this);
    	setPreferenceScreen(prefScreen);
    	LandmarkStoreManager lmStoreManager = LandmarkStoreManager.getInstance();
    	
  	 	List<R66LandmarkCategory> lmCategories;
  	 	SettingsManager sm = ((R66Application)getApplication()).getSettingsManger();
  	 	
        settCheckPreferenceScreen = new CheckPreferenceManager(sm, prefScreen);

        // The show and alarm variants of each store read the same categories and differ only in
        // the groupKeyPrefix handed to CheckPreferenceManager; NONE leaves the screen empty under
        // the generic title.
        switch(check_screen)
        {
        	case SHOW_POI:
        	case ALARM_POI:
            	lmCategories = lmStoreManager.getLandmarkStoreCategories(LandmarkStoreManager.TLandmarkStoreType.MAP_POI, true);
            	loadLandmarkCategories(lmCategories, settCheckPreferenceScreen, check_screen.groupKeyPrefix);
            	setTitle(R.string.eStrPOI);
            	
        	break;
        	
        	case SHOW_SAFETY:
        	case ALARM_SAFETY:
            	lmCategories = lmStoreManager.getLandmarkStoreCategories(LandmarkStoreManager.TLandmarkStoreType.SAFETY, true);
            	loadLandmarkCategories(lmCategories, settCheckPreferenceScreen, check_screen.groupKeyPrefix);
            	setTitle(R.string.eStrSafetyCams);
        	break;
        	
        	default:
        }
    }
    
	/**
	 * Managing preferences that require to be loaded dynamically for "General" section.
	 */
	private void loadGeneralPreferences()
	{
		SettingsManager settManager = ((R66Application) getApplication()).getSettingsManger();

		// Range of the volume slider is taken from the engine.
		SliderPreference volumePreference = (SliderPreference)findPreference(getText(R.string.settings_volume));
		// The engine returns the range as an array with the minimum first, so the slider bounds
		// are interval[0] and interval[1].
		int[] interval = Native.getMinMaxVolumeValues();
		
		volumePreference.setMinValue(interval[0]);
		volumePreference.setMaxValue(interval[1]);
		
		// Units selector.
		final ListPreference listPreferenceUnits = (ListPreference) findPreference(getText(R.string.settings_units));
		String valueUnits = settManager.general.getUnits();
		
		// The list is overwritten when it disagrees with SettingsManager, so it shows the value
		// held there.
		if(!listPreferenceUnits.getValue().equals(valueUnits))
			listPreferenceUnits.setValue(valueUnits);
		
		// A summary is set only for the imperial and metric values; any other value keeps the
		// summary from the XML.
		if(getStringRes(R.string.setting_unit_imperial).equals(valueUnits))
			listPreferenceUnits.setSummary(R.string.eStrImperial);
		if(getStringRes(R.string.setting_unit_metric).equals(valueUnits))
			listPreferenceUnits.setSummary(R.string.eStrMetric);
		
		// Listener for unit preference to force the summary change.
		listPreferenceUnits.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			// Runs before the new value is stored; returning true lets the ListPreference persist
			// it.
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				String newUnitValue = (String)newValue;
	
				if(newUnitValue.equals(getStringRes(R.string.setting_unit_imperial)))
					listPreferenceUnits.setSummary(R.string.eStrImperial);
				if(newUnitValue.equals(getStringRes(R.string.setting_unit_metric)))
					listPreferenceUnits.setSummary(R.string.eStrMetric);
				
				//force to request new forecast when change units type
				WeatherManager.getInstance().invalidateCurrentLocation();
				
				return true;
			}
		});
	}
	
	/**
	 * Managing preferences that require to be loaded dynamically for "Map" section.
	 */
	private void loadMapPreferences()
	{
		final SettingsManager sm = R66Application.getInstance().getSettingsManger();
				
		// Night colors selector.
		final ListPreference nightColoursList = (ListPreference) findPreference(getText(R.string.settings_nightColors));
		
		// The list is synced to SettingsManager before its summary is chosen.
		if(!nightColoursList.getValue().equals(sm.map.getNightColours()))
			nightColoursList.setValue(sm.map.getNightColours());
		
		// A result of -1 is treated as no summary, which leaves the XML summary in place.
		int iResource = sm.map.getNightColoursSummary(null);
		if(iResource != -1)
			nightColoursList.setSummary(iResource);
		
		// Update summary and restart the activity on night colour change.
		nightColoursList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{

			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				String key = (String)newValue;
				nightColoursList.setSummary(sm.map.getNightColoursSummary(key));
				
				// Rebuilds the activity from the same intent after the night colour change, so the
				// map screen is shown again.
				restart();
				return true;
			}
		});
		
		// 3D perspective selector.
		final ListPreference threeDPerspectiveList = (ListPreference) findPreference(getText(R.string.settings_threeDPerspective));
		
		// Same pattern as night colours: sync the value, set the summary unless the id is -1, and
		// update it on change.
		if(!threeDPerspectiveList.getValue().equals(sm.map.get3DPerspective()))
			threeDPerspectiveList.setValue(sm.map.get3DPerspective());
		
		int nDefaultKey = sm.map.get3DPerspectiveSummary(null);
		if(nDefaultKey != -1)
		{
			threeDPerspectiveList.setSummary(nDefaultKey);
		}
				
		threeDPerspectiveList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{			
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				String key = (String)newValue;
				threeDPerspectiveList.setSummary(sm.map.get3DPerspectiveSummary(key));
								
				return true;
			}
		});
		
		// Language map selector.
		final ListPreference mapLanguageList = (ListPreference) findPreference(getText(R.string.settings_mapLanguage));
		
		if(!mapLanguageList.getValue().equals(sm.map.getMapLanguage()))
			mapLanguageList.setValue(sm.map.getMapLanguage());
		
		// nDefaultKey is reused for the language summary id, under the same -1 rule.
		nDefaultKey = sm.map.getMapLanguageSummary(null);
		if(nDefaultKey != -1)
		{
			mapLanguageList.setSummary(nDefaultKey);
		}
		
		// Update summary map language.
		mapLanguageList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{			
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				String key = (String)newValue;
				mapLanguageList.setSummary(sm.map.getMapLanguageSummary(key));
								
				return true;
			}
		});

		// The color scheme summary is set once here while the screen is built and again on every
		// resume.
		final CustomActivityPreference colorSchemesList = (CustomActivityPreference)findPreference(getText(R.string.settings_colorScheme));
		
		// Update summary of color schemes.
		loadColorSchemesSummary(colorSchemesList);
	}
	
	/**
	 * Managing preferences that require to be loaded dynamically for "Extras" section.
	 */
	private void loadExtrasPreferences()
	{
		
	}
	
	/**
	 * Managing preferences that require to be loaded dynamically for "Navigation" section.
	 */
	private void loadNavigationPreferences()
	{
		// The lane information and dynamic volume checkboxes are removed whenever they are
		// present, so this screen never shows either.
		CheckBoxPreference checkboxPreferenceLaneInfo = (CheckBoxPreference)findPreference(getText(R.string.settings_laneInformation));;
		if(checkboxPreferenceLaneInfo != null)
		{
			getPreferenceScreen().removePreference(checkboxPreferenceLaneInfo);
		}

		// Voice and car model summaries are set here at build time and again in onResume.
		ListPreference voice = (ListPreference)findPreference(getText(R.string.settings_voiceLanguage));
		loadVoiceLanguage(voice);		
		
		ListPreference carModel = (ListPreference)findPreference(getText(R.string.settings_carModel));
        if(carModel != null)
        	loadCarModelSummary(carModel);
        
        CameraElevationDialogPreference camera = (CameraElevationDialogPreference)findPreference(getText(R.string.settings_cameraElevation));
		
		final SettingsManager sm = R66Application.getInstance().getSettingsManger();
		
		// Update summary of traffic interval.
		final ListPreferenceInt preferenceListInt = (ListPreferenceInt)findPreference(getText(R.string.settings_trafficInterval));
		// Entries are filled in before the stored interval is selected and summarised below.
		if(preferenceListInt != null)
		{
			loadTrafficIntervals(preferenceListInt);
		}
		
		// The stored interval is written back when the list disagrees with it.
		if(preferenceListInt.getIntValue() != sm.navigation.getTrafficInterval())
        	preferenceListInt.setValue(sm.navigation.getTrafficInterval());
		
		// Null summary text leaves the XML summary in place.
		String summaryString = sm.navigation.getTrafficIntervalSummary(this, null);
		if(summaryString != null)
		{
			preferenceListInt.setSummary(summaryString);
		}
		
		preferenceListInt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				// The list reports its new value as an Integer, one of the positions 0 to 3 set in
				// loadTrafficIntervals.
				Integer value = (Integer)newValue;
				preferenceListInt.setSummary(sm.navigation.getTrafficIntervalSummary(EditSettingsActivity.this, value));

				return true;
			}
		});
		
		// Travel mode.
		ListPreference preferenceList = (ListPreference)findPreference(getText(R.string.settings_travelMode));
		// Entries come from the car travel-mode arrays; the summary is the string id that the
		// navigation settings give for the stored mode.
		loadTravelModeEntries(preferenceList);
		
		final ListPreference travelMode = (ListPreference)findPreference(getText(R.string.settings_travelMode));
		travelMode.setSummary(getStringRes(sm.navigation.getTravelModeSummary()));

		travelMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				String newValueString = (String)newValue;
				// the preferences strings
				String[] prefItems = {getString(R.string.setting_travelMode_fastCar), getString(R.string.setting_travelMode_shortCar), getString(R.string.setting_travelMode_ask_always)};
				// the corresponding ids resources
				int[] ids = {R.string.eStrFastest, R.string.eStrShortest, R.string.eStrAskAlways};
				// find out the new value
				for(int i=0; i<prefItems.length; i++)
				{
					if(newValueString.equals(prefItems[i]))
					{
						travelMode.setSummary(ids[i]);	// set the summary to the corresponding travel mode value
					}
				}
				return true;
			}
		});		

		CheckBoxPreference dynamicVolumePreference = (CheckBoxPreference)findPreference(getText(R.string.settings_dinamicVolume));
		if(dynamicVolumePreference != null)
		{
			getPreferenceScreen().removePreference(dynamicVolumePreference);
		}
		
		SliderDialogPreference naviBarTPreference = (SliderDialogPreference)findPreference(getText(R.string.settings_naviBarTransparency));
		
		// The navigation bar transparency slider stops at 50.
		naviBarTPreference.setMaxValue(50);
	}

	private static final String removeExtension(String s) {

	    // Keep the part before the first dot.
	    int dotIndex = s.indexOf(".");
	    // Keeps the text before the first dot, so "a.b.c" becomes "a"; a string with no dot makes
	    // indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
	    return s.substring(0, dotIndex);
	}
	
	private void loadTravelModeEntries(ListPreference preferenceList)
    {
    	((R66Application) getApplication()).getSettingsManger();
    	
        // Labels and stored values are read as parallel arrays: the label at each position is
        // stored as the value at the same position.
        preferenceList.setEntries(getResources().getStringArray(R.array.entries_travelMode_car));
        preferenceList.setEntryValues(getResources().getStringArray(R.array.values_travelModeCar));
    }
    
    /**
     * Add entries and entryValues to traffic interval preference
     * @param preferenceList
     * 				The preference to which entries and entryValues will be added
     * */
    private void loadTrafficIntervals(ListPreferenceInt preferenceList)
    {
    	// Four entries: Off, then 10, 20 and 30 minutes. The stored values are the positions 0 to
    	// 3, not minute counts, so choosing 20 minutes stores 2.
    	final CharSequence[] trafficIntervalEntries = new String[4];
    	final int[] trafficIntervalEntryValues = {0, 1, 2, 3};
    	
    	trafficIntervalEntries[0] = getText(R.string.eStrOff);

		// eStrMultipleMinutes is used as a format string that takes one integer, producing for
		// example the 10-minute label.
		String sValue = getText(R.string.eStrMultipleMinutes).toString();
		trafficIntervalEntries[1] = String.format(sValue, new Integer(10));
		trafficIntervalEntries[2] = String.format(sValue, new Integer(20));
		trafficIntervalEntries[3] = String.format(sValue, new Integer(30));
		
		preferenceList.setEntries(trafficIntervalEntries);
		preferenceList.setEntryValues(trafficIntervalEntryValues);
    }
	
	/**
	 * Managing preferences that require to be loaded dynamically for Voice Language.
	 */
	private void loadVoiceLanguage(ListPreference preferenceList) {
		
		String currentVoiceFile = VoicesManager.getInstance().getCurrentVoiceFileName();
		// The automatic key is compared ignoring case. A match shows the localized automatic text,
		// and any other file name is turned into a display name by the engine.
		if (currentVoiceFile.equalsIgnoreCase(R66Application.getInstance().getSettingsManger().getAutomaticSettingKey()))
				currentVoiceFile = getStringRes(R.string.eStrAutomatic);
		else 
			currentVoiceFile = Native.getVoiceNameByFileName(currentVoiceFile);			
	
		preferenceList.setSummary(currentVoiceFile);
	}
	
	private void loadCarModelSummary(ListPreference carModelPreference)
	{
    	try {
			ARCarExtrasItem activeModel = ARCarsManager.getInstance().getActiveCarModel();
			
			// No active model gives an empty summary rather than keeping the previous one.
			String summary = activeModel != null ? activeModel.getName() : "";
			
			carModelPreference.setSummary(summary);
		} 
		catch (UnsupportedEncodingException e) {
			// On an encoding failure only a log entry is written, and the previous summary stays.
			R66Log.error(EditSettingsActivity.class, "ERROR! Unable to set active augmented navigation car model summary.", e);
		}
	}

	/**
     * Sets the current color scheme name, without its extension, as summary.
     * @param list the preference to which summary will be added
     */
	private void loadColorSchemesSummary(ListPreference list) {

		String colorSchemeSummary = Native.getCurrentColorSchemeName();
		if(colorSchemeSummary != null)
		{			
			// Only a ".lgd" suffix is cut, at its last occurrence, so "Night.lgd" shows "Night".
			// iExt has to be above 0, so a name that is just ".lgd" is shown whole.
			int iExt = colorSchemeSummary.lastIndexOf(".lgd");
			if(iExt > 0)
			{
				colorSchemeSummary = colorSchemeSummary.substring(0, iExt);
			}				
			list.setSummary(colorSchemeSummary);
		}
		else
		{
			// A null name from the engine shows the default text from the application resources.
			list.setSummary(R66Application.getInstance().getResources().getText(R.string.eStrDefault));
		}
	}
 
    /**
     * Sets a category list as preference values into a list.                                                           
     * 
     * @param list a list of categories
     * @param cbpManager checkbox preference manager
     * @param GroupkeyPrefix groupKeyPrefix prefix
     */
    private void loadLandmarkCategories(List<R66LandmarkCategory> list, CheckPreferenceManager cbpManager, String GroupkeyPrefix) 
    {                                                                                        
        
        // Keys and labels are filled at the same index, so catKeys[i] is the id of the category
        // named catLabelValues[i]; an empty list passes two empty arrays.
        int indx = 0;
        // Keys are the category ids, label values the category names
        CharSequence[] catKeys = new String[list.size()];
        CharSequence[] catLabelValues = new String[list.size()];
        
        for (R66LandmarkCategory category : list) 
        {                                                                                    
            // Category ids become strings, so id 7 becomes key "7".
            catKeys[indx] 		= String.valueOf(category.id); 
            catLabelValues[indx] = category.name;              
            ++indx;                                                                          
        }

        // CheckPreferenceManager receives the group prefix together with the keys and labels it
        // builds the checkboxes from.
        cbpManager.loadValues(GroupkeyPrefix, catKeys, catLabelValues);                                           
    }                                                                                        

    /**
     * Load the preferences for the alarm screen
     */
    public void loadAlarmPreference() 
    {
        final SettingsManager sm = R66Application.getInstance().getSettingsManger();
        
        String sUnit;
        	
        // The unit text follows the current metric setting and is only used for the initial
        // summary; the listener reads the setting again.
        if(sm.isMetric()){
        	sUnit = getString(R.string.eStrMeter);
        }
        else{
        	sUnit = getString(R.string.eStrYd);
        }
        
        // Warning distance
        final EditTextPreference warningDistance = (EditTextPreference) findPreference(getText(R.string.settings_warningDistance));
        try 
        {
			// A stored distance that is not a number is logged, and the summary from the XML is
			// kept.
			int iDistance = Integer.parseInt(sm.alarm.getWarningDistance());
			
			warningDistance.setSummary(iDistance + " " + sUnit);
		} 
        catch (NumberFormatException nfe) 
		{
			R66Log.error(EditSettingsActivity.class, "ERROR! Warning distance preference is not a number!", nfe);
		}
        
        warningDistance.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
        {
        	public boolean onPreferenceChange(Preference preference, Object newValue) 
        	{
        		int iDistance;
        		try
        		{
        			// Non-numeric text, including a number too large for an int, is logged and
        			// rejected; returning false keeps the old value.
        			iDistance = Integer.parseInt((String)newValue);
        		}
        		catch(NumberFormatException nfe)
        		{
        			R66Log.error(EditSettingsActivity.class, "ERROR! Warning distance preference is not a number!", nfe);
        			
        			return false;
        		}
        		
        		boolean currentUnit = sm.isMetric();	// true - meters, false - yards
        		
        		// the allowed range is checked in meters
        		int iDistanceMeters = Math.round(currentUnit ? iDistance : iDistance * 0.9144f);
        		
        		// The accepted range is 1 to 1000 metres, so zero and negative input are rejected.
        		if(iDistanceMeters > 0 && iDistanceMeters <= 1000)
        		{
        			String sUnit1 = " " + (currentUnit ? getString(R.string.eStrMeter) : getString(R.string.eStrYd));
        			
        			warningDistance.setSummary(iDistance + sUnit1);
        			// The raw number in the current unit is stored, not the metre value, and
        			// returning true lets the EditTextPreference persist it as well.
        			sm.alarm.setWarningDistance(String.valueOf(iDistance));
        			return true;
        		}
        		
        		return false;
            }
        });
    }
    
	/**
	 * Load the preferences for the backlight screen
	 */
	public void loadBacklightPreferences()
	{
    	// Keeps the inflated backlight screen and wraps it in a SimplePreferenceListener that is
    	// held in a field.
    	backlight = getPreferenceScreen();

    	simplePreferenceListener = new SimplePreferenceListener(backlight, this);
    	((R66Application) getApplication()).getSettingsManger();
	}
    
    /**
     * Displays a preference screen.
     * 
     * @param c the activity context.
     * @param prefFileId the preference file to be shown.
     */
    public static void showPreferences(Context c, int prefFileId)
    {

        // Each call starts a new instance carrying only the XML extra, so onCreate takes the XML
        // path.
        Intent prefIntent = new Intent(c, EditSettingsActivity.class);
        prefIntent.putExtra(XML_EXTRA, prefFileId);
        c.startActivity(prefIntent);
    }

    public static void showPreferences(Context c, CHECK_SCREEN prefCheckScreen)
    {

        Intent prefIntent = new Intent(c, EditSettingsActivity.class);
        // The toString() of an enum constant is its name, which onCreate converts back with
        // valueOf.
        prefIntent.putExtra(CHECK_SCREEN_EXTRA, prefCheckScreen.toString());
        c.startActivity(prefIntent);
    }
    
    /**
    * Returns the string corresponding to the id value
    * 
    */
    private String getStringRes(int id)
    {	
    	String str = null;
    	// Strings are read from the application context's resources; when that context is null,
    	// the error is logged and null is returned.
    	Context context = R66Application.getInstance().getApplicationContext();
    	if(context == null) 
    	{
    		R66Log.error(this, "TSettingsItem: the context is null");
    	}
    	else
    	{
    		str = context.getResources().getString(id);
    	}

    	return str;
    }
    
    /**
     * Handles process volume up / down
     * 
     * @param keyCode the volume key code
     * @param event the key event 
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {	
    	// Volume keys are consumed here, so the default key handling does not run for them; the
    	// app's audio manager changes its own level instead.
    	boolean handled = true;
	   	R66AudioManager audioManager = R66AudioManager.getInstance();
	   	SliderPreference volumeUiPreference = (SliderPreference)findPreference(getText(R.string.settings_volume));
	   	
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) 
        {
        	audioManager.onVolumeDown();
        	// The volume slider exists only on the General screen. There it is moved to the new
        	// level, and on other screens the volume panel shows the level.
        	if(volumeUiPreference != null)
        	{
        		volumeUiPreference.setValue(audioManager.getVolume());
        	}
        	else
        	{
        		R66VolumePanel.getInstance().showVolumeAdjustment(R66AudioManager.getInstance().getVolume());
        	}
        }
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) 
		{
			audioManager.onVolumeUp();
			if(volumeUiPreference != null)
			{
				volumeUiPreference.setValue(audioManager.getVolume());
			}
			else
			{
				R66VolumePanel.getInstance().showVolumeAdjustment(R66AudioManager.getInstance().getVolume());
			}
		}
        else
        {
        	handled = super.onKeyDown(keyCode, event);
        }
        
		return handled;
    }
    
    /**
     * Consumes the release of the volume keys.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	// Releases of the volume keys are consumed as well, to match onKeyDown; other keys go to
    	// the default handling.
    	boolean handled = true;
    	
    	if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { 		}
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {}
    	
        else
        {
        	handled = super.onKeyUp(keyCode, event);
        }
        
		return handled;
    }	
    
	public final void restart() 
	{
		// Relaunches with the same intent and extras so the same screen is rebuilt. The
		// no-animation flag and the zero transitions around finish and start suppress the switch
		// animations.
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		overridePendingTransition(0, 0);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}
	
	/**
	 * Created by loadBacklightPreferences and kept here for as long as the activity lives.
	 */
	private SimplePreferenceListener simplePreferenceListener = null;
	
    /**
     * Each constant pairs a string resource, whose text is compared with clicked preference keys,
     * with the XML file opened for it. NoScreen uses -1 for both, the same -1 that onCreate treats
     * as no XML.
     */
    public enum SettingsScreens
    {
    	NoScreen(-1, -1), 
    	General(R.string.eStrGeneral, R.xml.settings_general), 
    	Backlight(R.string.eStrBacklight, R.xml.settings_backlight), 
    	Map(R.string.eStrMap, R.xml.settings_map), 
    	Naviagtion(R.string.eStrNavigation, R.xml.settings_navigation), 
    	Alarm(R.string.eStrAlarm, R.xml.settings_alarm), 
    	Extras(R.string.eStrExtras, R.xml.settings_extras);
    	
    	String key;
    	int keyID;
    	int xmlID;
    	
    	SettingsScreens(int keyID, int xml_ID) 
    	{
       	    this.keyID = keyID;
       	    // The key text is read through the application's resources when the constants are
       	    // created.
       	    this.key = keyID == -1 ? "" : R66Application.getInstance().getResources().getText(keyID).toString();
       	    this.xmlID = xml_ID; 
    	}
    	
        static public final SettingsScreens getValueOf(String key)
        {
            SettingsScreens[] allScreens = SettingsScreens.values();
            String keyScreen;
            
            for(SettingsScreens k : allScreens) 
            {
            	// Each key text is recomputed instead of using the key field. NoScreen compares as
            	// the empty string, so an empty key returns NoScreen, and a null key matches
            	// nothing and also ends at NoScreen.
            	if(k.keyID == -1)
            	{
            		keyScreen = "";
            	}else
            	{
            		keyScreen = R66Application.getInstance().getResources().getText(k.keyID).toString();
            	}
            	if(keyScreen.equals(key))
                    return k;
            }
            return NoScreen;
        }
        
        /**
         * Matches on the resource id, so -1 and unknown ids both give NoScreen.
         */
        static public final SettingsScreens getValueOf(int keyID)
        {
            SettingsScreens[] allScreens = SettingsScreens.values();

            for(SettingsScreens k : allScreens) 
            {
                if (k.keyID == keyID)
                    return k;
            }
            return NoScreen;
        }

    }
    
    /**
     * Generated check screens, with a show and an alarm variant for each of the POI and safety
     * camera stores. groupKeyPrefix goes to CheckPreferenceManager, and the constant's name
     * travels in the intent.
     */
    public enum CHECK_SCREEN
    {
    	NONE(-1, ""), 
    	SHOW_POI(R.string.eStrUnknown, "SHOW_POI_"), 
    	SHOW_SAFETY(R.string.eStrUnknown, "SHOW_SAFETY_"), 
    	ALARM_POI(R.string.eStrUnknown, "ALARM_POI_"), 
    	ALARM_SAFETY(R.string.eStrUnknown, "ALARM_SAFETY_");
    	
        String key;
       	int keyID;
       	String groupKeyPrefix;
       	
       	CHECK_SCREEN(int keyID, String groupKeyPrefix) 
       	{
       		this.keyID = keyID;
       	    // All four constants other than NONE use the eStrUnknown resource, so their key texts
       	    // are equal.
       	    this.key = keyID == -1 ? "" : R66Application.getInstance().getResources().getText(keyID).toString();
       	    this.groupKeyPrefix = groupKeyPrefix;
       	}
       	
        static public final CHECK_SCREEN getValueOf(String key)
        {
        	CHECK_SCREEN[] allScreens = CHECK_SCREEN.values();

            for(CHECK_SCREEN k : allScreens) 
            {
                // Returns the first match in declaration order; null matches nothing and gives
                // NONE.
                if (k.key.equals(key))
                    return k;
            }
            return CHECK_SCREEN.NONE;
        }
        
        static public final CHECK_SCREEN getValueOf(int keyID)
        {
        	CHECK_SCREEN[] allScreens = CHECK_SCREEN.values();

            for(CHECK_SCREEN k : allScreens) 
            {
                // -1 returns NONE, the first constant, and unknown ids also end at NONE.
                if (k.keyID == keyID)
                    return k;
            }
            return CHECK_SCREEN.NONE;
        }
    };
}
