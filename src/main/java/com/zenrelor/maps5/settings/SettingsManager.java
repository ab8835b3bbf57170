/*
 * Keeps the app's Android shared preferences and the native map engine (the Native class) in step,
 * in both directions. load() binds the context and registers this object as the preference
 * listener. onSharedPreferenceChanged then turns each changed key into an engine call or a call on
 * another manager. applySettings does the reverse: it decodes a binary block of engine values and
 * writes only the ones that differ, and each commit fires the listener for the keys it changed. It
 * then calls applyMapSettings to sync POI category visibility. The ignore flag can mute the
 * listener. Registering as a map view observer defers the 3D-buildings switch until the map
 * surface is ready.
 */
package com.zenrelor.maps5.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.audio.R66AudioManager;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.licenses.extras.augmented.ARCarsManager;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.IMapViewObserver;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.map.data.R66LandmarkCategory;
import com.zenrelor.maps5.map.landmark.LandmarkStoreManager;
import com.zenrelor.maps5.map.landmark.LandmarkStoreManager.TLandmarkStoreType;
import com.zenrelor.maps5.settings.voices.VoicesManager;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.ByteBufferUtils;
import com.zenrelor.maps5.util.R66WakeLock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SettingsManager implements SharedPreferences.OnSharedPreferenceChangeListener, IMapViewObserver
{
	private static boolean allowedToGoOnline = true;

	//MAP COLORS
	public static final byte EUMCDay = 0;
	/**
	 * Night is 1 and Auto is 2, the same numbers the night-colors branch of the listener passes to
	 * Native.setMapColors.
	 */
	public static final byte EUMCNight = 1;
	public static final byte EUMCAuto = 2;

	public static final byte ASK_ALWAYS    = 1;
	public static final byte ALLOW_ALWAYS  = 0;
	public static final byte ALLOW_NEVER   = 2;

	public static final byte ROUTE_OVERVIEW_ALWAYS = 0;
	public static final byte ROUTE_OVERVIEW_NEVER = 2;
	public static final byte ROUTE_OVERVIEW_ASK_ALWAYS = 1;

	public static final byte EMVP_2D = 0;
	public static final byte EMVP_3D = 1;
	public static final byte EMVP_COMPASS_SENSITIVE = 2;

	public static final String POSTFIX_KEY_ALL = "ALL";
	public static final String PREFIX_KEY_SHOW_POIS = "SHOW_POI_";
	public static final String PREFIX_KEY_ALARM_POIS = "ALARM_POI_";
	public static final String PREFIX_KEY_ALARM_SAFETY = "ALARM_SAFETY_";
	public static final String PREFIX_KEY_SHOW_SAFETY = "SHOW_SAFETY_";
	public static final String PREFIX_KEY_SHOW_LANDMARKS = "SHOW_LANDMARKS_";

	public static final int ALARM_TYPE_NONE = 0;
	public static final int ALARM_TYPE_VISUAL = 1;
	public static final int ALARM_TYPE_ACUSTIC = 2;
	public static final int ALARM_TYPE_BOTH = 3;

	/**
	 * Bit flags: driving is bit 0 and walking is bit 1, so 3 means both. Always-on sets all three
	 * low bits, and getBacklightValue builds these values.
	 */
	public static final int BACKLIGHT_ALWAYS_OFF = 0x0;
	public static final int BACKLIGHT_WHILE_DRIVING = 0x1;
	public static final int BACKLIGHT_WHILE_WALKING = 0x2;
	public static final int BACKLIGHT_WHILE_DRIVING_OR_WALKING = 0x3;
	public static final int BACKLIGHT_ALWAYS_ON = 0x7;

	/**
	 * The ordinal order matters: getTravelModeInt returns 0, 1 or 2, and applySettings maps 0 to
	 * fast, 1 to short and anything else to ask-always.
	 */
	public   enum TravelMode {FASTEST, SHORTEST, ASK_ALWAYS};

	public  GeneralSettings general = new GeneralSettings();
	public  MapSettings map = new MapSettings();
	public  NavigationSettings navigation = new NavigationSettings();
	public  AlarmSettings alarm = new AlarmSettings();

	private Context context;

	private SharedPreferences settings;
	/**
	 * Emptiness marks these caches as not loaded. The getters query LandmarkStoreManager again on
	 * every call while a list is still empty.
	 */
	private List<R66LandmarkCategory> landmarkCatList = Collections.emptyList();
	private List<R66LandmarkCategory> poiCatList = Collections.emptyList();
	private List<R66LandmarkCategory> safetyCatList = Collections.emptyList();

	/**
	 * When true, onSharedPreferenceChanged returns at once, so preference writes are stored
	 * without being pushed to the engine.
	 */
	private boolean ignorePreferenceChangeNotification = false;

	private boolean doNotChangeBacklight = false;

	public static String USER_SPEED_ALARM = "USER_SPEED_ALARM";

	public SettingsManager(){}

	/**
	 * Must run before anything that reads preferences or keys. getSettingKey returns null while
	 * the context is unset, and getSettings needs the context to open the default preferences.
	 */
	public void load(R66Application context)
	{
		this.context = (R66Application)context;
		getSettings();
	}
	/**
	 * Opens the default shared preferences lazily and registers this object as listener exactly
	 * once, on first use. Later calls return the cached instance.
	 */
	private  final SharedPreferences getSettings()
	{
		if (settings == null)
		{
			settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.registerOnSharedPreferenceChangeListener(this);
		}
		return settings;
	}

	/**
	 * Maps a string resource id to its preference key. With no context it logs and returns null,
	 * and key.equals(null) is false, so every branch of the listener that compares against it is
	 * skipped.
	 */
	public  final String getSettingKey(int id)
    {
		if (context == null)
		{
			R66Log.error(this, "SettingsManger: the context is null");
			return null;
		}

	    return context.getResources().getString(id);
    }

	/**
	 * Dispatches one changed key. The first if-chain (show POIs, show safety cameras, map style)
	 * is separate from the second chain that starts with the alarm prefixes, so every key is
	 * tested against both chains. Within each chain only the first matching branch runs.
	 */
	@Override
	synchronized public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if(isIgnorePreferenceChangeNotification())
		{
			return;
		}

		boolean  bParam;
		int   nParam;
		String sParam;
		// For a key such as SHOW_POI_12 the suffix is "12", so category 12 of the global landmark
		// set gets the stored visibility. The suffix ALL toggles the whole MAP_POI store instead.
		// Any other non-numeric suffix makes Integer.parseInt throw out of the listener.
		if(key.startsWith(PREFIX_KEY_SHOW_POIS))
		{
			String poiToShow = key.substring(PREFIX_KEY_SHOW_POIS.length(),  key.length());

			bParam = sharedPreferences.getBoolean(key, false);

			LandmarkStoreManager lmStoreManager = LandmarkStoreManager.getInstance();

			if(poiToShow.equals(POSTFIX_KEY_ALL))
			{
				lmStoreManager.setLandmarkStoreVisibility(TLandmarkStoreType.MAP_POI, bParam);
			}
			else
			{
				nParam = Integer.parseInt(poiToShow);
				lmStoreManager.setGlobalLandmarkCategoryVisibility(nParam, bParam);
			}
		}
		else if(key.equals(getSettingKey(R.string.settings_showSafetyCameras)))
		{
			bParam = sharedPreferences.getBoolean(key, false);
			Native.showSafetyCameras(bParam);
		}
		else if(key.equals(getSettingKey(R.string.settings_mapStyle)))
		{
			nParam = sharedPreferences.getInt(key, 1);
			Native.setMapStyle(nParam);
		}

		// Same suffix handling as the show-POI branch, but it sets proximity alarms on the MAP_POI
		// store or one of its categories. The safety branch below does the same for the SAFETY
		// store.
		if(key.startsWith(PREFIX_KEY_ALARM_POIS))
		{
			String poiToShow = key.substring(PREFIX_KEY_ALARM_POIS.length(),  key.length());

			bParam = sharedPreferences.getBoolean(key, false);

			if(poiToShow.equals(POSTFIX_KEY_ALL))
			{
				Native.alarmsSetForLandmarksStore(TLandmarkStoreType.MAP_POI.value, bParam);
			}
			else
			{
				nParam = Integer.parseInt(poiToShow);
				Native.alarmsSetForLandmarkCategory(TLandmarkStoreType.MAP_POI.value, nParam, bParam);
			}
		}
		else if	(key.startsWith(PREFIX_KEY_ALARM_SAFETY))
		{
			String poiToShow = key.substring(PREFIX_KEY_ALARM_SAFETY.length(),  key.length());

			bParam = sharedPreferences.getBoolean(key, false);

			if(poiToShow.equals(POSTFIX_KEY_ALL))
			{
				Native.alarmsSetForLandmarksStore(TLandmarkStoreType.SAFETY.value, bParam);
			}
			else
			{
				nParam = Integer.parseInt(poiToShow);
				Native.alarmsSetForLandmarkCategory(TLandmarkStoreType.SAFETY.value, nParam, bParam);
			}
		}
		else if (key.equals(getSettingKey(R.string.settings_volume)))
		{
			nParam = sharedPreferences.getInt(key, 5);
			Native.setVolume(nParam);
			// The engine volume is set first, so the audio manager can then align the Android
			// stream volume with it.
			R66AudioManager.getInstance().synchronizeAndroidVolume();
		}
		else if (key.equals(getSettingKey(R.string.settings_colorScheme)))
		{
			String colorSchemePath = sharedPreferences.getString(key, "Default");
			R66Log.info(this, "Selected color scheme: " + colorSchemePath);

			//remove path if it's included
			int pos = colorSchemePath.lastIndexOf('/');
			// pos > 0 strips everything up to the last slash, so "schemes/Night.lgd" becomes
			// "Night.lgd". A slash at index 0 is left in place.
			if (pos > 0)
			{
				colorSchemePath = colorSchemePath.substring(pos + 1);
			}

			String colorSchemeDefault = colorSchemePath;
			// The extension is dropped only for the default check below. The engine still receives
			// colorSchemePath with its ".lgd". For example "Default.lgd" gives "Default", so the
			// localized default name is sent instead.
			pos = colorSchemeDefault.lastIndexOf(".lgd");
			//remove extension if it's included
			if (pos > 0)
			{
				colorSchemeDefault = colorSchemeDefault.substring(0, pos);
			}

			if(context.getText(R.string.eStrDefault).equals(colorSchemeDefault)
					|| colorSchemeDefault.length() == 0 || colorSchemeDefault.equals("Default"))
			{
				Native.setColorScheme(context.getText(R.string.eStrDefault).toString());
			}
			else
			{
				Native.setColorScheme(colorSchemePath);
			}
		}
		else if (key.equals(getSettingKey(R.string.settings_nightColors)))
		{
			// Unset means automatic. The "on" string maps to 1 (night), "off" to 0 (day), and
			// anything else to 2 (auto).
			sParam = sharedPreferences.getString(key, context.getText(R.string.setting_automatic).toString());
			if(sParam.equals(context.getText(R.string.setting_on).toString()))
			{
				Native.setMapColors(1);
			}
			else if(sParam.equals(context.getText(R.string.setting_off).toString()))
			{
				Native.setMapColors(0);
			}
			else
			{
				Native.setMapColors(2);
			}
		}
		else if (key.equals(getSettingKey(R.string.settings_showScale)))
		{
			bParam = sharedPreferences.getBoolean(key, false);
			Native.setShowMapScale(bParam);
		}
		else if (key.equals(getSettingKey(R.string.settings_threeDPerspective)))
		{
			sParam = sharedPreferences.getString(key, null);

			// Only the exact on and off strings change the engine perspective. Any other non-null
			// value leaves the perspective as it is, but the compass sensor's perspective is still
			// reset.
			if (sParam != null)
			{
				if (sParam.equals(getStringRes(R.string.setting_on)))
				{
					Native.set3DPerspective(true, false);
				}
				if (sParam.equals(getStringRes(R.string.setting_off)))
				{
					Native.set3DPerspective(false, false);
				}

				//reset compass perspective to default
				R66Application.getInstance().getCompassSensor().resetPerspective();
			}
		}
		else if (key.equals(getSettingKey(R.string.settings_units)))
		{
			sParam = sharedPreferences.getString(key, null);
			// A null value counts as metric. Any non-null value other than the metric string
			// counts as imperial.
			boolean metric = true;
			if (sParam != null)
			{
				if (!sParam.equals(getSettingKey(R.string.setting_unit_metric)))
				{
					metric = false;
				}
			}
			Native.setUseMetric(metric);

			//also update warning distance setting
			String warningDistanceSettingKey = getSettingKey(R.string.settings_warningDistance);
			// The stored warning distance is rescaled into the new unit, using the yard-to-metre
			// factor 0.9144 and its inverse 1.0936. Example: 500 yd becomes round(0.9144*500) =
			// 457 m when switching to metric, and 500 m becomes round(1.0936*500) = 547 yd when
			// switching to imperial.
			nParam = Integer.parseInt(sharedPreferences.getString(warningDistanceSettingKey, "500"));
			if(metric)
			{
				nParam = Math.round(0.9144f*nParam);
			}
			else
			{
				nParam = Math.round(1.0936f*nParam);
			}

			// When a committed value differs, the commit raises its own change notification. The
			// warning-distance and camera-elevation branches below then push the converted values
			// to the engine.
			SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
			preferencesEditor.putString(warningDistanceSettingKey, String.valueOf(nParam));
			preferencesEditor.commit();

			//also update camera elevation AR setting
			String cameraElevationSettingKey = getSettingKey(R.string.settings_cameraElevation);
			// The camera elevation is rescaled with the same factors as the distance. Example: the
			// 1.2 default becomes 1.2*1.0936 ≈ 1.312 in imperial.
			float cameraElevation = sharedPreferences.getFloat(cameraElevationSettingKey, 1.2f);
			if(metric)
			{
				cameraElevation = 0.9144f*cameraElevation;
			}
			else
			{
				cameraElevation = 1.0936f*cameraElevation;
			}

			float parsedElevation = cameraElevation;
			// The elevation is formatted to display precision and parsed back. If parsing fails,
			// parsedElevation keeps the raw value and the delta is 0.
			String sCameraElevation = CameraElevationDialogPreference.trimFloatValue(cameraElevation, false);
			try
			{
				parsedElevation = Float.parseFloat(sCameraElevation);
			}
			catch(Exception ex){}

			float elevationDelta = cameraElevation - parsedElevation;
			// If the formatted value lies at least 0.009 below the raw one, the stored value is
			// the formatted value plus 0.01. For example, raw 1.3095 with text "1.30" is stored as
			// 1.31. Smaller deltas keep the raw float.
			if( elevationDelta >= 0.009 )
			{
				cameraElevation = parsedElevation + 0.01f;
			}

			preferencesEditor.putFloat(cameraElevationSettingKey, cameraElevation);
			preferencesEditor.commit();
		}
		else if (key.equals(getSettingKey(R.string.settings_voiceLanguage)))
		{
			String voiceName = sharedPreferences.getString(key, null);

			// The automatic choice is passed to VoicesManager as a null voice.
			if (voiceName != null && voiceName.equals(getAutomaticSettingKey()))
			{
				voiceName = null;
			}

			VoicesManager.getInstance().setEngineVoice(voiceName);
		}
		else if (key.equals(getSettingKey(R.string.settings_carModel)))
		{
			sParam = sharedPreferences.getString(key, null);

			if (sParam != null)
			{
				ARCarsManager.getInstance().setActiveCarModelByFileName(sParam);
			}
			else
			{
				R66Log.error(SettingsManager.class, "ERROR! Trying to set NULL augmented reality car model!");
			}
		}
		else if (key.equals(getSettingKey(R.string.settings_cameraElevation)))
		{
			float cameraElevation = sharedPreferences.getFloat(key, 1.2f);
			// Stored elevations are in the user's unit, and the engine gets metres, so imperial
			// values are multiplied by 0.9144.
			if(!isMetric())
			{
				cameraElevation = 0.9144f*cameraElevation;
			}

			Native.setARCameraElevation(cameraElevation);
		}
		else if (key.equals(getSettingKey(R.string.settings_backlightWhenDriving))
				|| key.equals(getSettingKey(R.string.settings_backlightWhenWalking))
				|| key.equals(getSettingKey(R.string.settings_backlightAlwaysOn)))
		{
			// Apply the combined backlight mask only when the three flags are already consistent.
			// When checkBindedBacklightValues corrects a flag instead, its commit fires another
			// notification, and that pass applies the result.
			if(checkBindedBacklightValues(key.equals(getSettingKey(R.string.settings_backlightAlwaysOn))))
			{
				// Both the engine and the wake lock receive the same mask, for example 3 when
				// driving and walking are both on.
				nParam = getBacklightValue();
				Native.setBacklight(nParam);

				R66WakeLock wakeLock = R66Application.getInstance().getR66WakeLock();
				wakeLock.setBacklightOn(nParam);
			}
		}
		else if (key.equals(getSettingKey(R.string.settings_trafficInterval)))
		{
			nParam = sharedPreferences.getInt(key, 0);
			Native.setTrafficInterval(nParam);
		}
		else if (key.equals(getSettingKey(R.string.settings_3DObjects)))
		{
			MainMapActivity mapActivity = Native.getMapActivity();
			if(mapActivity!=null)
			{
				// The buildings switch is not applied here. This object registers as a map view
				// observer, and surfaceReady applies the switch once the surface exists. Without a
				// map activity nothing happens.
				mapActivity.getSurfaceView().addMapViewObserver(this);
			}
		}
		else if (key.equals(getSettingKey(R.string.settings_traffic)))
		{
			bParam = sharedPreferences.getBoolean(key, true);
			Native.showTraffic(bParam);
		}
		else if (key.equals(getSettingKey(R.string.settings_wiki)))
		{
			bParam = sharedPreferences.getBoolean(key, true);
			Native.showWiki(bParam);
		}
		else if (key.equals(getSettingKey(R.string.settings_weather)))
		{
			bParam = sharedPreferences.getBoolean(key, true);
			Native.showWeather(bParam);
		}
		else if (key.equals(getSettingKey(R.string.settings_travelMode)))
		{
			// triggered in case of change in travel mode setting
			sParam = sharedPreferences.getString(key, " ");
			// The engine receives the ordinal computed by the navigation settings object, not the
			// string just read.
			int mode = navigation.getTravelModeOrdinal();
			Native.setTravelMode(mode);
		}
		else if (key.equals(getSettingKey(R.string.settings_3DObjectsTransp)))
		{
			nParam  = sharedPreferences.getInt(key, 50);
			// The transparency call also receives the current surface height held by Native.
			Native.set3DObjectsTransparency(nParam, Native.surfaceHeigth);
		}
		else if (key.equals(getSettingKey(R.string.settings_laneInformation)))
		{
			bParam  = sharedPreferences.getBoolean(key, false);
			Native.displayLaneInformation(bParam);
		}
		else if (key.equals(getSettingKey(R.string.settings_dinamicVolume)))
		{
			bParam  = sharedPreferences.getBoolean(key, true);
			Native.setDynamicVolume(bParam);
			// Dynamic volume also goes to the GPS service, in addition to the engine.
			R66Application.getInstance().getGPSService().setDynamicVolume(bParam);
		}
		else if (key.equals(getSettingKey(R.string.settings_naviBarTransparency)))
		{
			nParam = sharedPreferences.getInt(key, -1);
			Native.setNavBarTransparency(nParam);
		}
		else if (key.equals(getSettingKey(R.string.settings_autoZoom)))
		{
			bParam = sharedPreferences.getBoolean(key, true);
			Native.setAutomaticZooming(bParam);
		}
		else if (key.equals(getSettingKey(R.string.settings_avoidMotorways)))
		{
			bParam = sharedPreferences.getBoolean(key, true);
			Native.setAvoidMotorways(bParam);
		}
		else if (key.equals(getSettingKey(R.string.settings_avoidTollRoads)))
		{
			bParam = sharedPreferences.getBoolean(key, true);
			Native.setAvoidTollRoads(bParam);
		}
		else if (key.equals(getSettingKey(R.string.settings_avoidFerries)))
		{
			bParam = sharedPreferences.getBoolean(key, true);
			Native.setAvoidFerries(bParam);
		}
		else if (key.equals(getSettingKey(R.string.settings_mapLanguage)))
		{
			String sNative     = getSettingKey(R.string.setting_native);
			String mapLanguage = sharedPreferences.getString(key, sNative);
			// The engine gets only a flag: true when the stored language equals the native option,
			// false for any other value.
			Native.setMapLanguage(mapLanguage.equals(sNative));
		}
		else if (key.equals(getSettingKey(R.string.settings_alarmSpeed)))
		{
			bParam = sharedPreferences.getBoolean(key, true);
			Native.setAlarmOnSpeed(bParam);
		}
		else if(key.equals(getSettingKey(R.string.settings_safetyCameras)))
		{
			bParam = settings.getBoolean(getSettingKey(R.string.settings_safetyCameras), true);
			Native.setAlarmOnSafetyCameras(bParam);
		}
		else if(key.equals(getSettingKey(R.string.settings_warningOnlyAlongRoute)))
		{
			boolean bWarningOnlyAlongRoute = sharedPreferences.getBoolean(key, false);
			Native.alarmsWarningOnlyAlongRoute(bWarningOnlyAlongRoute);
		}
		else if(key.equals(getSettingKey(R.string.settings_warningDistance)))
		{
			// The distance is stored as text in the user's unit. Imperial yards are converted to
			// metres before rounding: 547 yd * 0.9144 ≈ 500.2, which sends 500.
			float warningDistance = Integer.parseInt(sharedPreferences.getString(key, "500"));
			if(!isMetric())
			{
				warningDistance *= 0.9144f;
			}

			Native.alarmsSetDistance(Math.round(warningDistance));
		}
	}

	public  String getAutomaticSettingKey()
	{
		return  getSettingKey(R.string.setting_automatic);
	}

	/**
	 * Null or empty input is ignored. Any other input must follow the exact field order below,
	 * because every field is read sequentially from the current buffer position.
	 */
	public void applySettings(byte[] data)
	{
		if ( (data == null) || (data.length == 0) )
		{
			return;
		}

	 	try
		{
			// Layout: int fields for volume, backlight, map colors, 3D view, 3D transparency,
			// travel mode, nav bar transparency, traffic interval, an ignored int and map style.
			// Then a double for warning distance, short flags from units to weather, three strings
			// (color scheme, voice, car model), and a double for camera elevation. Reading one
			// field out of order shifts every later value.
			ByteBuffer 		buff = ByteBuffer.wrap(data);
			// The block is decoded in the device's native byte order.
			buff.order(ByteOrder.nativeOrder());

			SharedPreferences preferences = getSettings();
			SharedPreferences.Editor ed = preferences.edit();

			String  key;

			//NAVIGATION
			int nValue = buff.getInt();
			int nSetValue;
			key = getSettingKey(R.string.settings_volume);
			nSetValue = preferences.getInt(key, 5);
			if (nValue != nSetValue)
			{
				ed.putInt(key, nValue);
				ed.commit();
			}

			boolean selectedAlwaysOn      = false;
			boolean selectedWhenDriving = false;
			boolean selectedWhenWalking   = false;

			// The backlight mask is compared against the three stored flags, not against a single
			// stored value. Each case writes only the flags that must flip, and its commit fires
			// the listener's backlight branch.
			nValue = buff.getInt();
			selectedAlwaysOn 	 = preferences.getBoolean(getSettingKey(R.string.settings_backlightAlwaysOn), false);
			selectedWhenDriving = preferences.getBoolean(getSettingKey(R.string.settings_backlightWhenDriving), false);
			selectedWhenWalking  = preferences.getBoolean(getSettingKey(R.string.settings_backlightWhenWalking), false);

			if (nValue ==  BACKLIGHT_ALWAYS_ON)
			{
				if (selectedAlwaysOn == false)
				{
					ed.putBoolean(getSettingKey(R.string.settings_backlightAlwaysOn), true);
					ed.commit();

				}
				else
				{
					// When always-on is already stored, no preference changes and no notification
					// fires, so the wake lock is switched on directly.
					R66Application.getInstance().getR66WakeLock().setBacklightOn(true);
				}
			}
			else if (nValue ==  BACKLIGHT_ALWAYS_OFF)
			{
				if (selectedAlwaysOn == true)
				{
					ed.putBoolean(getSettingKey(R.string.settings_backlightAlwaysOn), false);
					ed.commit();
				}
				else
				{
					if (selectedWhenDriving == true)
					{
						ed.putBoolean(getSettingKey(R.string.settings_backlightWhenDriving), false);
						ed.commit();
					}
					if (selectedWhenWalking == true)
					{
						ed.putBoolean(getSettingKey(R.string.settings_backlightWhenWalking), false);
						ed.commit();
					}
				}
			}
			else if (nValue ==  BACKLIGHT_WHILE_DRIVING_OR_WALKING)
			{
				// Clearing always-on first also forces the local copies of both flags to false.
				// Both are then written true, even if they were already stored as true.
				if (selectedAlwaysOn == true)
				{
					ed.putBoolean(getSettingKey(R.string.settings_backlightAlwaysOn), false);
					ed.commit();
					selectedWhenDriving = false;
					selectedWhenWalking   = false;
				}
				if (selectedWhenDriving == false)
				{
					ed.putBoolean(getSettingKey(R.string.settings_backlightWhenDriving), true);
					ed.commit();
				}
				if (selectedWhenWalking == false)
				{
					ed.putBoolean(getSettingKey(R.string.settings_backlightWhenWalking), true);
					ed.commit();
				}
			}
			else if (nValue ==  BACKLIGHT_WHILE_DRIVING)
			{
				if (selectedAlwaysOn == true)
				{
					ed.putBoolean(getSettingKey(R.string.settings_backlightAlwaysOn), false);
					ed.commit();
					selectedWhenDriving = false;
					selectedWhenWalking   = false;
				}
				if (selectedWhenDriving == false)
				{
					ed.putBoolean(getSettingKey(R.string.settings_backlightWhenDriving), true);
					ed.commit();
				}
				if (selectedWhenWalking == true)
				{
					ed.putBoolean(getSettingKey(R.string.settings_backlightWhenWalking), false);
					ed.commit();
				}
			}
			else if (nValue ==  BACKLIGHT_WHILE_WALKING)
			{
				if (selectedAlwaysOn == true)
				{
					ed.putBoolean(getSettingKey(R.string.settings_backlightAlwaysOn), false);
					ed.commit();
					selectedWhenDriving = false;
					selectedWhenWalking   = false;
				}
				if (selectedWhenDriving == true)
				{
					ed.putBoolean(getSettingKey(R.string.settings_backlightWhenDriving), false);
					ed.commit();
				}
				if (selectedWhenWalking == false)
				{
					ed.putBoolean(getSettingKey(R.string.settings_backlightWhenWalking), true);
					ed.commit();
				}
			}

			//MAP SETTINGS MAP COLOR SCHEME NIGHT, DAY or Automatic
			nValue = buff.getInt();
			// The stored night-color string is translated into the EUMC numbering before
			// comparison: "on" is Night (1), "off" is Day (0), and anything else is Auto (2).
			key = getSettingKey(R.string.settings_nightColors);

			String settingValue	= preferences.getString(key, getStringRes(R.string.setting_automatic));
			if (settingValue.equals(getStringRes(R.string.setting_on)))
			{
				nSetValue = EUMCNight;
			}
			else if(settingValue.equals(getStringRes(R.string.setting_off)))
			{
				nSetValue = EUMCDay;
			}
			else
			{
				nSetValue = EUMCAuto;
			}

			if (nValue != nSetValue)
			{
				if (nValue == EUMCDay)
				{
					ed.putString(key, getStringRes(R.string.setting_off));
				}
				else if (nValue == EUMCNight)
				{
					ed.putString(key, getStringRes(R.string.setting_on));
				}
				else 
				{
					ed.putString(key, getStringRes(R.string.setting_automatic));
				}
				ed.commit();
			}

			//3D
			nValue = buff.getInt();
			// A missing perspective setting defaults to "off", which is 2D.
			key = getSettingKey(R.string.settings_threeDPerspective);
			settingValue	= preferences.getString(key, getStringRes(R.string.setting_off));

			if (settingValue.equals(getStringRes(R.string.setting_on)))
			{
				nSetValue = EMVP_3D;
			}
			else if(settingValue.equals(getStringRes(R.string.setting_off)))
			{
				nSetValue = EMVP_2D;
			}
			else
			{
				nSetValue = EMVP_COMPASS_SENSITIVE;
			}

			// After the first run, the perspective is always overwritten from the block, and a
			// compass-sensitive value of 2 is written as "on". On the first run it is written only
			// when the value differs and the stored value is not compass-sensitive, and then it is
			// forced to 2D.
			if ( (nValue != nSetValue && nSetValue != EMVP_COMPASS_SENSITIVE) || !R66Application.getInstance().isFirstRun() )
			{
				if (R66Application.getInstance().isFirstRun())
				{
					nValue = EMVP_2D;
				}
				if (nValue == EMVP_2D)
				{
					ed.putString(key, getStringRes(R.string.setting_off));
				}
				else
				{
					ed.putString(key, getStringRes(R.string.setting_on));
				}
				ed.commit();
			}

			// 3d object transparency
			nValue = buff.getInt();
			key = getSettingKey(R.string.settings_3DObjectsTransp);
			nSetValue = preferences.getInt(key, 50);
			if (nValue != nSetValue)
			{
				ed.putInt(key, nValue);
				ed.commit();
			}

			//TRAVEL MODE
			nValue = buff.getInt();
			key = getSettingKey(R.string.settings_travelMode);
			// The current value comes from getTravelModeInt, so an unset or empty string counts as
			// 0, the fastest mode.
			nSetValue = getTravelModeInt();

			if (nValue != nSetValue)
			{
				if (nValue == 0)
				{
					ed.putString(key, getStringRes(R.string.setting_travelMode_fastCar));
				}
				else if (nValue == 1)
				{
					ed.putString(key, getStringRes(R.string.setting_travelMode_shortCar));
				}
				else
				{
					ed.putString(key, getStringRes(R.string.setting_travelMode_ask_always));
				}
				ed.commit();
			}

			//NaviBar transparency
			nValue = buff.getInt();
			key = getSettingKey(R.string.settings_naviBarTransparency);
			nSetValue = getNaviBarTransparency();

			if (nValue != nSetValue)
			{
				ed.putInt(key, nValue);
				ed.commit();
			}

			//Traffic interval
			nValue = buff.getInt();
			key = getSettingKey(R.string.settings_trafficInterval);
			nSetValue = preferences.getInt(key, 0);

			// Only traffic intervals 0 to 3 are accepted. Any other value leaves the stored
			// setting as it is.
			if( (nValue!=nSetValue) && (nValue>=0) && (nValue<4) )
			{
				ed.putInt(key, nValue);
				ed.commit();
			}

			// unused value
			buff.getInt();

            // map style
            nValue = buff.getInt();
            key = getSettingKey(R.string.settings_mapStyle);
            nSetValue = preferences.getInt(key, 1);

            // Only map styles 0 to 2 are accepted. Any other value is skipped.
            if( (nValue!=nSetValue) && (nValue>=0) && (nValue<3) )
            {
                ed.putInt(key, nValue);
                ed.commit();
            }

			// The double is truncated toward zero and compared with the stored text first. Only
			// when the two differ is the value converted to yards for imperial users, for example
			// 500 becomes 547, before it is written.
			nValue = (int) buff.getDouble();
			key = getSettingKey(R.string.settings_warningDistance);
            nSetValue = Integer.parseInt(settings.getString(key, "500"));

			if(nValue != nSetValue)
			{
				if(!isMetric())
				{
					nValue = Math.round(1.0936f*nValue);
				}

				ed.putString(key, Integer.toString(nValue));
				ed.commit();
			}

			//UNITS METRIC COMMON
			short bValue = buff.getShort();
			// The unit flags are shorts in which any non-zero value means true. For units, 1
			// stands for metric.
			short bSetValue = (short) (isMetric() ? 1 : 0);
			key = getSettingKey(R.string.settings_units);

			if (bValue != bSetValue)
			{
				if (bValue != 0)
				{
					ed.putString(key, getStringRes(R.string.setting_unit_metric));
				}
				else
				{
					ed.putString(key, getStringRes(R.string.setting_unit_imperial));
				}
				ed.commit();
			}

			//LINEAR SCALE
			bValue = buff.getShort();
			key = getSettingKey(R.string.settings_showScale);
			bSetValue = (short) (preferences.getBoolean(key, false) ? 1 : 0);

			if (bValue != bSetValue)
			{
				ed.putBoolean(key, bValue != 0);
				ed.commit();
			}

			//Lane information
			bValue = buff.getShort();
			key = getSettingKey(R.string.settings_laneInformation);
			bSetValue = (short) (preferences.getBoolean(key, false) ? 1 : 0);

			if (bValue != bSetValue)
			{
				ed.putBoolean(key, bValue != 0);
				ed.commit();
			}

			//Dynamic volume
			bValue = buff.getShort();
			key = getSettingKey(R.string.settings_dinamicVolume);
			bSetValue = (short) (preferences.getBoolean(key, false) ? 1 : 0);

			if (bValue != bSetValue)
			{
				ed.putBoolean(key, bValue != 0);
				ed.commit();
			}

			//AVOID MOTORWAYS
			bValue = buff.getShort();
			key = getSettingKey(R.string.settings_avoidMotorways);
			bSetValue = (short) (preferences.getBoolean(key, false) ? 1 : 0);

			if (bValue != bSetValue)
			{
				ed.putBoolean(key, bValue != 0);
				ed.commit();
			}

			//AVOID TOLL ROADS
			bValue = buff.getShort();
			key = getSettingKey(R.string.settings_avoidTollRoads);
			bSetValue = (short) (preferences.getBoolean(key, false) ? 1 : 0);

			if (bValue != bSetValue)
			{
				ed.putBoolean(key, bValue != 0);
				ed.commit();
			}

			//AVOID FERRIES
			bValue = buff.getShort();
			key = getSettingKey(R.string.settings_avoidFerries);
			bSetValue = (short) (preferences.getBoolean(key, false) ? 1 : 0);

			if (bValue != bSetValue)
			{
				ed.putBoolean(key, bValue != 0);
				ed.commit();
			}

			//AUTO ZOOM
			bValue = buff.getShort();
			key = getSettingKey(R.string.settings_autoZoom);
			bSetValue = (short) (preferences.getBoolean(key, true) ? 1 : 0);

			if (bValue != bSetValue)
			{
				ed.putBoolean(key, bValue != 0);
				ed.commit();
			}

			//ALARM on Safety
			bValue = buff.getShort();
			key = getSettingKey(R.string.settings_safetyCameras);
			bSetValue = (short) (preferences.getBoolean(key, true) ? 1 : 0);

			if (bValue != bSetValue)
			{
				ed.putBoolean(key, bValue != 0);
				ed.commit();
			}

			//WARN ONLY ALONG ROUTE
			bValue = buff.getShort();
			key = getSettingKey(R.string.settings_warningOnlyAlongRoute);
			bSetValue = (short) (preferences.getBoolean(key, true) ? 1 : 0);

			if (bValue != bSetValue)
			{
				ed.putBoolean(key, bValue != 0);
				ed.commit();
			}

			//ALARM on speed
			bValue = buff.getShort();
			key = getSettingKey(R.string.settings_alarmSpeed);
			bSetValue = (short) (preferences.getBoolean(key, true) ? 1 : 0);
			if (bValue != bSetValue)
			{
				ed.putBoolean(key, bValue != 0);
				ed.commit();
			}

			//MAP LANGUAGE
			bValue = buff.getShort();
			key = getSettingKey(R.string.settings_mapLanguage);
			String strNative = getStringRes(R.string.setting_native);
			// 1 means the native map language. A 0 writes the automatic option instead.
			bSetValue = (short) (preferences.getString(key, strNative).equals(strNative) ? 1 : 0);
			if (bValue != bSetValue)
			{
				if(bValue == 0)
				{
					strNative = getStringRes(R.string.setting_automatic);
				}
				ed.putString(key, strNative);
				ed.commit();
			}

			//SHOW SAFETY CAMERAS ON MAP
			bValue = buff.getShort();
			key = getSettingKey(R.string.settings_showSafetyCameras);
			bSetValue = (short) (preferences.getBoolean(key, true) ? 1 : 0);
			if (bValue != bSetValue)
			{
				ed.putBoolean(key, bValue != 0);
				ed.commit();
			}

			//SHOW TRAFFIC INFORMATION
			bValue = buff.getShort();
			key = getSettingKey(R.string.settings_traffic);
			bSetValue = (short) (preferences.getBoolean(key, true) ? 1 : 0);
			if (bValue != bSetValue)
			{
				ed.putBoolean(key, bValue != 0);
				ed.commit();
			}

			//SHOW WIKI INFORMATION
			bValue = buff.getShort();
			key = getSettingKey(R.string.settings_wiki);
			bSetValue = (short) (preferences.getBoolean(key, true) ? 1 : 0);
			if (bValue != bSetValue)
			{
				ed.putBoolean(key, bValue != 0);
				ed.commit();
			}

			//SHOW 3D OBJECTS
			bValue = buff.getShort();
			key = getSettingKey(R.string.settings_3DObjects);
			bSetValue = (short) (preferences.getBoolean(key, true) ? 1 : 0);
			if (bValue != bSetValue)
			{
				ed.putBoolean(key, bValue != 0);
				ed.commit();
			}

			//SHOW WEATHER INFORMATION
			bValue = buff.getShort();
			key = getSettingKey(R.string.settings_weather);
			bSetValue = (short) (preferences.getBoolean(key, true) ? 1 : 0);
			if (bValue != bSetValue)
			{
				ed.putBoolean(key, bValue != 0);
				ed.commit();
			}

			/*******************************************/
			//COLOR SCHEME
			String sValue = ByteBufferUtils.readString(buff);

			// A null, empty or localized-default name is normalized to the literal "Default", the
			// value the listener also treats as the default scheme.
			if (sValue == null || sValue.length() == 0 || sValue.equals(context.getString(R.string.eStrDefault)))
			{
				sValue = "Default";
			}

			key = getSettingKey(R.string.settings_colorScheme);
			String colorSchemePath = preferences.getString(key, "Default");
			if(!sValue.equals(colorSchemePath))
			{
				ed.putString(key, sValue);
				ed.commit();
			}

			/*******************************************/
			//VOICES
			sValue = ByteBufferUtils.readString(buff);

			// A null voice string leaves the setting untouched. The comparison ignores case.
			if (sValue != null)
			{
				key = getSettingKey(R.string.settings_voiceLanguage);
				String voiceName = preferences.getString(key, null);

				if (voiceName == null || !sValue.equalsIgnoreCase(voiceName))
				{
					// The voice is stored only when AppUtils.isFileOnDisk accepts the string.
					// Otherwise the current voice stays.
					if (AppUtils.isFileOnDisk(sValue))
					{
						ed.putString(key, sValue);
						ed.commit();
					}
				}
			}

			/*******************************************/
			//CAR MODEL
			sValue = ByteBufferUtils.readString(buff);

			if (sValue != null)
			{
				key = getSettingKey(R.string.settings_carModel);
				String carModel = preferences.getString(key, null);

				if (carModel == null || !sValue.equalsIgnoreCase(carModel))
				{
					ed.putString(key, sValue);
					ed.commit();
				}
			}

			/*******************************************/
			//AR CAMERA ELEVATION
			double fValue = buff.getDouble();
			// The elevation arrives in metres and is stored in the user's unit, so imperial users
			// get it multiplied by 1.0936.
			if(!isMetric())
			{
				fValue = 1.0936f*fValue;
			}

			key = getSettingKey(R.string.settings_cameraElevation);
			double fSetValue = settings.getFloat(key, 1.2f);
			// Differences below 0.01 are ignored, so float rounding alone never rewrites the
			// setting.
			if (Math.abs(fValue - fSetValue) >= 0.01)
			{
				float fVal = (float)fValue;
				ed.putFloat(key, fVal);
				ed.commit();
			}
		}
		catch (Exception e)
		{
			// A short or malformed block, for example a buffer underflow, stops decoding at that
			// field. Values committed before it stay written, and the map settings are still
			// applied below.
			R66Log.error(this, "SettingsManager.getSettings(): " + e.toString());
		}
		// applyMapSettings runs even when decoding failed, so category visibility is always synced
		// afterwards.
		applyMapSettings();
	}

	public  boolean getBoolean(int settingID, boolean def)
	{
		String key = getSettingKey(settingID);
		return  getSettings().getBoolean(key, def);
	}

	public boolean getBoolean(String settingKey, boolean def)
	{
		return  getSettings().getBoolean(settingKey, def);
	}

	/**
	 * An unset units setting counts as metric.
	 */
	public boolean isMetric()
	{
		Resources res = context.getResources();
		String key = res.getString(R.string.settings_units);
		String metricValue = res.getString(R.string.setting_unit_metric);
		String value = getSettings().getString(key, metricValue);

		return metricValue.equals(value);
	}

	/**
	 * Returns -1 when the key is not stored.
	 */
	public  int getInteger(int settingID)
	{
		String key = getSettingKey(settingID);
		return  getSettings().getInt(key, -1);
	}

	public  int getNaviBarTransparency()
	{
		return getInteger(R.string.settings_naviBarTransparency);
	}
	

	public  String getString(int settingID)
	{
		String key = getSettingKey(settingID);
		return getSettings().getString(key, null);
	}

	/**
	 * Returns EUMCNight or EUMCDay for an explicit choice. It returns -1, not EUMCAuto, when the
	 * setting is unset or set to automatic.
	 */
	public  int getNightColors()
	{
		int retVal = EUMCDay;

		String key = getSettingKey(R.string.settings_nightColors);
		String value = getSettings().getString(key, null);

		if (value != null && !value.equals(getSettingKey(R.string.setting_automatic)))
		{
			retVal = value.equals(getSettingKey(R.string.setting_on)) ? EUMCNight : EUMCDay;
		}
		else
		{
			retVal = -1;
		}

		return retVal;
	}
	
	/**
	 * Unset, empty or fast-car gives FASTEST, and short-car gives SHORTEST. Every other string,
	 * including unknown ones, gives ASK_ALWAYS.
	 */
	public  TravelMode getTravelMode()
	{
		TravelMode retVal = TravelMode.FASTEST;
		String travelMode = getString(R.string.settings_travelMode);

		if (travelMode == null || travelMode.equals("") || travelMode.equals(getSettingKey(R.string.setting_travelMode_fastCar)))
		{
			retVal = TravelMode.FASTEST;
		}
		else if (travelMode.equals(getSettingKey(R.string.setting_travelMode_shortCar)))
		{
			retVal = TravelMode.SHORTEST;
		}
		else
		{
			retVal = TravelMode.ASK_ALWAYS;
		}

		return retVal;
	}
	
	public int getTravelModeInt()
	{
		return getTravelMode().ordinal();

	}

	/**
	 * Unset counts as RTT. Only a stored value different from the RTT string returns false.
	 */
	public boolean isTimeIndicatorRTT()
	{
		boolean retVal = true;

		String value = getString(R.string.settings_timeIndicator);
		if (value != null && !value.equals(getSettingKey(R.string.setting_RTT)))
		{
			retVal = false;
		}

		return  retVal;
	}

	/**
	 * The store's categories are fetched lazily and cached. The POI and safety getters below work
	 * the same way for their stores.
	 */
	public  List<R66LandmarkCategory> getLandmarks()
	{
		if(landmarkCatList.isEmpty())
		{
			landmarkCatList = LandmarkStoreManager.getInstance().getLandmarkStoreCategories(TLandmarkStoreType.DEFAULT, true);
		}
		return landmarkCatList;
	}

	public  List<R66LandmarkCategory> getPOIs()
	{
		if(poiCatList.isEmpty())
		{
			poiCatList = LandmarkStoreManager.getInstance().getLandmarkStoreCategories(TLandmarkStoreType.MAP_POI, true);
		}

		return poiCatList;
	}

	public  List<R66LandmarkCategory> getSafetyCams()
	{
		if(safetyCatList.isEmpty())
		{
			safetyCatList = LandmarkStoreManager.getInstance().getLandmarkStoreCategories(TLandmarkStoreType.SAFETY, true);
		}

		return safetyCatList;
	}

	/**
	 * Sets the context used by getSettingKey and isMetric without opening preferences. getSettings
	 * still opens them lazily on first use.
	 */
	public  void setContext(R66Application context)
	{
		this.context = context;
	}

	public final boolean isIgnorePreferenceChangeNotification()
	{
		return ignorePreferenceChangeNotification;
	}

	/**
	 * Used to mute the listener while preferences are written in bulk. While it is set, writes
	 * reach storage but not the engine.
	 */
	public final void setIgnorePreferenceChangeNotification(boolean ignorePreferenceChangeNotification)
	{
		this.ignorePreferenceChangeNotification = ignorePreferenceChangeNotification;
	}

	/**
	 * Uses the settings field directly, so getSettings must already have run, normally through
	 * load.
	 */
	public void setPreference(String preferenceKey, boolean value)
	{
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(preferenceKey, value);
		editor.commit();
	}

	public boolean getPreference(String preferenceKey, boolean defaultValue)
	{
		return settings.getBoolean(preferenceKey, defaultValue);
	}

	/**
	 * Unlike getSettingKey, this resolves through the application instance rather than the bound
	 * context field. It logs and returns null if that context is missing.
	 */
	private  String getStringRes(int id)
    {
		Context context = R66Application.getInstance().getApplicationContext();
        if (context == null)
        {
            R66Log.error(this, "TSettingsItem: the context is null");
            return null;
        }

        return  context.getResources().getString(id);
    }

	public boolean isDirectionsDriving()
	{
		return getBoolean(R.string.hidden_settings_directions_drive, true);
	}

	public void setDirectionsDriving(boolean isDriving)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putBoolean(getSettingKey(R.string.hidden_settings_directions_drive), isDriving);
		editor.commit();
	}
	
	public boolean is3DBuildingsActivated() {
       return getBoolean(R.string.settings_3DObjects, false);
	}

    /**
     *
     * @return true if online mode is allowed
     */
	public boolean isAllowedToGoOnline()
	{
		// The answer comes from the engine's online mode, not from the static field of this class.
		return Native.getOnlineMode();
	}

	/**
	 * Syncs the visibility of landmark categories with the SHOW_POI_ preferences. STORE_TYPES,
	 * CATEGORY_IDS and SHOW_PREFIXES are parallel arrays indexed by i, each with one entry here.
	 * Example: ids {3,5,9} with SHOW_POI_5=false and the other two unset gives 3 and 9 written
	 * true and shown, 5 hidden, and SHOW_POI_ALL written false.
	 */
	void applyMapSettings()
	{
		LandmarkStoreManager lmStoreManager = LandmarkStoreManager.getInstance();

		LandmarkStoreManager.TLandmarkStoreType[] STORE_TYPES =
				{
						LandmarkStoreManager.TLandmarkStoreType.DEFAULT
				};

		int[][] CATEGORY_IDS =
				{
						lmStoreManager.getLandmarkCategoryIdsSet(STORE_TYPES[0])
				};

		int maxLen = CATEGORY_IDS[0].length;


		// Sized to the longest id list and reused for both the visible and the hidden batch, so
		// neither count can exceed its length.
		int[] workCategoryIds = new int[maxLen];
		int positiveCount;
		int negativeCount;
		SharedPreferences preferences = getSettings();
		Map<String, ?> settingsMap = preferences.getAll();
		SharedPreferences.Editor settingsEditor = preferences.edit();
		Boolean value;

		ArrayList<Integer> positiveCategories = new ArrayList<Integer>();
		ArrayList<Integer> negativeCategories = new ArrayList<Integer>();

		String allCurrCatKey;

		String[] SHOW_PREFIXES = {PREFIX_KEY_SHOW_POIS};

		for(int i=0; i<STORE_TYPES.length;++i)
		{
			String cPrefix = SHOW_PREFIXES[i];
			LandmarkStoreManager.TLandmarkStoreType cStoreType = STORE_TYPES[i];
			int[] cCategoryIds = CATEGORY_IDS[i];

			allCurrCatKey = cPrefix + SettingsManager.POSTFIX_KEY_ALL;
			// When SHOW_POI_ALL is true, the per-category keys are not read at all. For the
			// DEFAULT entry the MAP_POI store is made visible, which matches how the listener
			// handles the ALL key.
			if(preferences.getBoolean(allCurrCatKey, false))
			{
				if(cStoreType==LandmarkStoreManager.TLandmarkStoreType.DEFAULT)
				{
					lmStoreManager.setLandmarkStoreVisibility(LandmarkStoreManager.TLandmarkStoreType.MAP_POI, true);
				}
				else
				{
					lmStoreManager.setLandmarkStoreVisibility(cStoreType, true);
				}
				continue;
			}

			int index;
			for(index=0; index<cCategoryIds.length;++index)
			{
				String key = cPrefix + cCategoryIds[index];
				Log.i("R66::SettingsManager", key);
				value = (Boolean) settingsMap.get(key);
				// A category with no stored key defaults to visible, and true is written for it,
				// so later runs find an explicit value.
				if(value==null)
				{
					settingsEditor.putBoolean(key, true);
					positiveCategories.add(cCategoryIds[index]);
					continue;
				}

				if(value.booleanValue())
				{
					positiveCategories.add(cCategoryIds[index]);
				}
				else
				{
					negativeCategories.add(cCategoryIds[index]);
				}
			}

			// With no categories, index stays 0 and the ALL key is not written. Otherwise ALL
			// becomes true only when every category is visible.
			if(index != 0)
			{
				settingsEditor.putBoolean(allCurrCatKey, positiveCategories.size() == cCategoryIds.length);
			}

			positiveCount=0;
			for (java.lang.Integer acatId : positiveCategories)
			{
				workCategoryIds[positiveCount++] = acatId;
			}
			if(positiveCount>0)
			{
				// DEFAULT categories are set one by one through the global setter. Other store
				// types would take the whole batch in one call.
				if(cStoreType==LandmarkStoreManager.TLandmarkStoreType.DEFAULT)
				{
					for(index=0; index<positiveCount; ++index)
					{
						lmStoreManager.setGlobalLandmarkCategoryVisibility(workCategoryIds[index], true);
					}
				}
				else
				{
					lmStoreManager.setLandmarkCategoriesSetVisibility(cStoreType, positiveCount, workCategoryIds, true);
				}
			}

			negativeCount=0;
			for (java.lang.Integer acatId : negativeCategories)
			{
				workCategoryIds[negativeCount++] = acatId;
			}
			if(negativeCount>0)
			{

				if(cStoreType==LandmarkStoreManager.TLandmarkStoreType.DEFAULT)
				{
					for(index=0; index<negativeCount; ++index)
					{
						lmStoreManager.setGlobalLandmarkCategoryVisibility(workCategoryIds[index], false);
					}
				}
				else
				{
					lmStoreManager.setLandmarkCategoriesSetVisibility(cStoreType, negativeCount, workCategoryIds, false);
				}
			}

			// Cleared so the next store type starts with empty lists.
			positiveCategories.clear();
			negativeCategories.clear();
		}
		// The engine already has these values; a notified SHOW_POI_ALL=false would hide the whole store.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		settingsEditor.commit();
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Map view observer callback that is used once: it applies the stored 3D-buildings switch and
	 * then unregisters itself. The width and height are not used.
	 */
	public void surfaceReady(int width, int height)
	{
		if(is3DBuildingsActivated()){
            Native.enableBuildings();
        }else{
            Native.disableBuildings();
        }


		MainMapActivity mapActivity = Native.getMapActivity();
		if(mapActivity!=null)
		{
			mapActivity.getSurfaceView().removeMapViewObserver(this);
		}

	}

	/**
	 * Always-on gives 7 whatever the other two flags say. Otherwise the driving and walking bits
	 * are OR-ed: driving only gives 1, walking only gives 2, both give 3, and neither gives 0.
	 */
	public int getBacklightValue()
	{
		int nValue;

		SharedPreferences ps = getSettings();

		boolean selectedAlwaysOn  = false;
		boolean selectedWhenDriving  = false;
		boolean selectedWhenWalking  = false;

		selectedWhenDriving = ps.getBoolean(getSettingKey(R.string.settings_backlightWhenDriving), false);
		selectedAlwaysOn = ps.getBoolean(getSettingKey(R.string.settings_backlightAlwaysOn), false);
		selectedWhenWalking = ps.getBoolean(getSettingKey(R.string.settings_backlightWhenWalking), false);

		nValue = 0;

		if (selectedAlwaysOn)
		{
			nValue = SettingsManager.BACKLIGHT_ALWAYS_ON;
		}
		else
		{
			if (selectedWhenDriving == true)
			{
				nValue |= SettingsManager.BACKLIGHT_WHILE_DRIVING;
			}
			if (selectedWhenWalking == true)
			{
				nValue |= SettingsManager.BACKLIGHT_WHILE_WALKING;
			}
		}

		return nValue;

	}

	/**
	 * @param alwaysChanged - true if the "always on" setting changed; the other two settings are then bound to it
	 * @return true if nothing is changed
	 */
	private boolean checkBindedBacklightValues(boolean alwaysChanged)
	{
		boolean getChecked = false;

		SharedPreferences ps = getSettings();
		boolean selectedAlwaysOn  = ps.getBoolean(getSettingKey(R.string.settings_backlightAlwaysOn), false);
		boolean selectedWhenWalking = ps.getBoolean(getSettingKey(R.string.settings_backlightWhenWalking), false);
		boolean selectedWhenDriving  = ps.getBoolean(getSettingKey(R.string.settings_backlightWhenDriving), false);

		// Turning off driving or walking while always-on is set clears always-on. The commit fires
		// the listener for that key, and that pass re-checks the flags.
		if( (alwaysChanged==false) && selectedAlwaysOn && (!selectedWhenDriving || !selectedWhenWalking) )
		{
			SharedPreferences.Editor ed = ps.edit();
			ed.putBoolean(getSettingKey(R.string.settings_backlightAlwaysOn), false);
			ed.commit();
		}
		else if( (alwaysChanged==true)
				&& ((selectedAlwaysOn && !selectedWhenDriving && !selectedWhenWalking)
				|| (!selectedAlwaysOn && selectedWhenDriving && selectedWhenWalking)) )
		{
			SharedPreferences.Editor ed = ps.edit();
			ed.putBoolean(getSettingKey(R.string.settings_backlightWhenDriving), selectedAlwaysOn);
			ed.putBoolean(getSettingKey(R.string.settings_backlightWhenWalking), selectedAlwaysOn);
			ed.commit();
		}
		else
		{
			getChecked = true;
		}

		return getChecked;
	}
}
