/*
 * Application singleton that starts the native engine thread and blocks onCreate until
 * setEngineHandler supplies its handler, then tracks first runs of a new version through a
 * "VERSION" entry in the default preferences. It keeps an ordered list of live activities (bottom
 * first, top last) that shutdown, orientation updates and the billing flow all read. Playback of
 * voice prompts is bracketed by playSoundBegin and playSoundEnd, which switch audio between
 * Bluetooth SCO, A2DP and the device speaker using static Bluetooth state that CBluetoothListener
 * keeps current. In-app billing requests are held as one current operation plus a deque; each
 * helper callback ends by calling executeNextBillingOperation to start the next one. Shutdown runs
 * terminateApplication, waits for onEngineDestroyed when the engine is up, and ends the process in
 * onApplicationReadyToTerminate.
 */
package com.zenrelor.maps5.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.actionbar.R66ActionBarActivity;
import com.zenrelor.maps5.config.AppConfig;
import com.zenrelor.maps5.engine.BackgroundDownloadService;
import com.zenrelor.maps5.engine.CommonUIRequestHandler;
import com.zenrelor.maps5.engine.CommonUIStartActivityHandler;
import com.zenrelor.maps5.engine.EngineManager;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.error.ApplicationUncaughtExceptionHandler;
import com.zenrelor.maps5.gps.GpsService;
import com.zenrelor.maps5.licenses.billing.IabHelper;
import com.zenrelor.maps5.licenses.billing.IabResult;
import com.zenrelor.maps5.licenses.billing.Inventory;
import com.zenrelor.maps5.licenses.billing.Purchase;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.map.ScreenReceiver;
import com.zenrelor.maps5.mvc.GenericWebViewActivity;
import com.zenrelor.maps5.network.NetworkingManager;
import com.zenrelor.maps5.network.OnlineModeHandler;
import com.zenrelor.maps5.sensors.CompassRotateListener;
import com.zenrelor.maps5.settings.SettingsManager;
import com.zenrelor.maps5.settings.voices.VoicesManager;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.KillNotificationsService;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.util.R66WakeLock;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * Implements the engine-destroyed callback so that terminateApplication can hand off to
 * destroyEngine and finish shutting down only once the engine reports it is gone.
 */
public class R66Application extends Application implements
		EngineManager.IEngineDestroyedListener {
	public static final String ACTIVATE_MAGNETIC_FIELD_DETECTION = "route66.activate.magnetic.field.detection";

	public static final String CLIENT_ROUTE66 = "route66";

	/**
	 * Private preferences file and key under which persistUUID stores the engine device ID and
	 * getPreferencesDeviceID reads it back; kept apart from the default preferences, which
	 * onCreate may clear.
	 */
	private static final String PRIVATE_PREFERENCES = "private_prefs";
	private static final String PRIVATE_PREFERENCES_DEVICE_ID_KEY = "DEVICE_ID";

	private static final String DEFAULT_APPLICATION_NAME = "Magic Maps";
	private static final String DEFAULT_APPLICATION_DISPLAY_NAME = "Magic Earth Pro";

	public static final String CORE_APPLICATION_NAME = "Magic Earth Pro";
	public static final int CORE_APPLICATION_MIN_SDK_VERSION = 16;
	public static final int CORE_APPLICATION_TARGET_SDK_VERSION = 9;

	private static final String ADRENO = "adreno";
	private static final String AMD = "amd";
	private static final String VIDEOCORE = "videocore";

	public static final String ALLOW_LOGGING_IN_RELEASE_MODE = "route66.allowLoggingInReleaseMode";

	public static final byte VERSION_MAJOR = 7;
	public static final byte VERSION_MINOR = 1;
	public static final String BUILD_YEAR = "17";
	public static final String BUILD_WEEK = "35";
	public static final String BUILD_SHA1_UI = "516AAF6";
	public static final String BUILD_SHA1_SDK = "588A1D9";
	/**
	 * Joins the six version constants with dots, for example 7 and 1 followed by the year, week
	 * and both SHA fields; onCreate compares it with the stored "VERSION" preference, so changing
	 * any of these constants makes the next launch a new version's first run.
	 */
	public static final String VERSION_STRING = VERSION_MAJOR + "."
			+ VERSION_MINOR + "." + BUILD_YEAR + "." + BUILD_WEEK + "."
			+ BUILD_SHA1_UI + "." + BUILD_SHA1_SDK;
	public static final int VERSION_CODE = 2017082916;
	
	public static final String APP_MARKET_LINK = "market://details?id=";
	public static final String APPLICATION_INTENT = "magicearthpro://";
	
	public static final String APP_PLAY_STORE_LINK = "http://play.google.com/store/apps/details?id=";
	public static final String APPLICATION_WEBSITE = "www.mapsapp.example";

	public static final String LAST_KNOWN_POSITION = "route66.lastKnownPosition";

	//Permissions
	public static final String CAMERA_PERMISSION_DENIED = "route66.permission.camera.denied";
	public static final String PHONE_STATE_PERMISSION_DENIED = "route66.permission.phone.state.denied";
	public static final String MICROPHONE_PERMISSION_DENIED = "route66.permission.microphone.denied";
	public static final String LOCATION_PERMISSION_DENIED = "route66.permission.location.denied";
	public static final String CONTACTS_PERMISSION_DENIED = "route66.permission.contacts.denied";
	public static final String GOOGLE_ACCOUNTS_PERMISSION_DENIED = "route66.permission.google.accounts.denied";

	public static final String DEVICE_REAL_ORIENTATION = "com.zenrelor.device.real.orientation";


	//*** Begin User Auth parameters
	public static final String USER_ACCOUNT_EMAIL = "route66.userAccount.email";
	public static final String USER_ACCOUNT_EMAIL_ID = "route66.userAccount.email.id";
	public static final String USER_ACCOUNT_EMAIL_PLUS = "route66.userAccount.email.plus";
	public static final String USER_ACCOUNT_FACEBOOK = "route66.userAccount.facebook";
	public static final String USER_ACCOUNT_FACEBOOK_EMAIL = "route66.userAccount.facebook.email";
	public static final String USER_ACCOUNT_FACEBOOK_ID = "route66.userAccount.facebook.id";
	public static final String USER_ACCOUNT_GOOGLE_PLUS = "route66.userAccount.googleplus";
	public static final String USER_ACCOUNT_GOOGLE_PLUS_EMAIL = "route66.userAccount.googleplus.email";
	public static final String USER_ACCOUNT_GOOGLE_PLUS_ID = "route66.userAccount.googleplus.id";
	public static final String USER_ACCOUNT_TWITTER = "route66.userAccount.twitter";
	public static final String USER_ACCOUNT_TWITTER_EMAIL = "route66.userAccount.twitter.email";
	public static final String USER_ACCOUNT_TWITTER_ID = "route66.userAccount.twitter.id";
	//*** End User Auth parameters


	//*** Begin account parameters
	public static final String USER_ACCOUNT = "route66.userAccount";
	public static final String USER_ACCOUNT_TYPE = "route66.userAccount.type";
	public static final String USER_ACCOUNT_ID = "route66.userAccount.id";
	//*** End account parameters

	public static final String ACTION_SET_SCREEN_OFF = "route66.action.SET_SCREEN_OFF";
	/** Held by this app alone (signature level): no other app sends or receives ACTION_SET_SCREEN_OFF. */
	public static final String PERMISSION_SET_SCREEN_OFF = "com.zenrelor.maps5.permission.SET_SCREEN_OFF";
	public static final int RC_REQUEST = 1001; // request code for the purchase flow
	
	private static final String LOG_FILE_NAME = "applog.txt";
	private static final String S24_HOUR_FORMAT = "24";

	/**
	 * Milliseconds; onCreate multiplies it by 15 to give the 15000 ms floor for the cached
	 * screen-off timeout.
	 */
	private static final int MINIMUM_SCREEN_OFF_TIMEOUT = 1000;
	/**
	 * Value of the system ACCELEROMETER_ROTATION setting when auto-rotation is off;
	 * getRequestedOrientation compares against it.
	 */
	private static final int SCREEN_ROTATION_DISABLED = 0;

	public static boolean gpuTypeNotSet = false;
	public static boolean forcedGPUConfigDefaultValue = false;

	// isCallFeatureSupported is used to check if the device supports
	// the feature Call;
	private static boolean isCallFeatureSupported = true;
	/**
	 * Feature flags cached by initializeSupportedFeatureFlags and returned by
	 * getSupportedFeatureFlag; they keep these defaults until that method runs.
	 */
	private static boolean isPickContactFeatureSupported = false;
	private static boolean isEditContactFeatureSupported = false;
	private static boolean isMagneticFiedlDetectionSupported = true;
	/**
	 * Overwritten by mIabSupportedListener with the outcome of the setup probe started in
	 * checkIfIabIsSupported, and by setIsInAppBillingSupported.
	 */
	private static boolean isInAppBillingSupported = true;
	
	private static boolean defaultScreenStateON = true;
	/**
	 * Milliseconds; onCreate replaces it with the system screen-off timeout floored at 15000, so a
	 * system value of 10000 gives 15000 and 120000 stays 120000; on SettingNotFoundException it
	 * keeps 60000.
	 */
	private static int DEFAULT_SCREEN_OFF_TIMEOUT = 60000;

	public static final int MIN_VAL = 0;
	public static final int MAX_VAL = 4;
	/**
	 * Static so that the static executeFullScreenMode can read it; the constructor resets it to
	 * false on each process start.
	 */
	private static boolean isFullScreenMode;

	/**
	 * Assigned once in the static initializer below; CLIENT is derived from it.
	 */
	public static final Variant VARIANT;

	public static enum Variant {
		VARIANT_ROUTE66_GENERIC("VARIANT_ROUTE66_GENERIC", 0x00100010),
		VARIANT_ROUTE66_CHINA("VARIANT_ROUTE66_CHINA", 0x00200010),
		VARIANT_ROUTE66_SAMSUNG("VARIANT_ROUTE66_SAMSUNG", 0x00400010),
		VARIANT_ROUTE66_SONYERICSSON("VARIANT_ROUTE66_SONYERICSSON", 0x00500010),
		VARIANT_ROUTE66_ZTE("VARIANT_ROUTE66_ZTE", 0x00600010),
		VARIANT_ROUTE66_TEST("VARIANT_ROUTE66_TEST", 0x00F00010)
		;
		// definition
		public final String NAME;
		public final int VALUE;

		Variant(String p_name, int p_value) {
			NAME = p_name;
			VALUE = p_value;
		}

		// utility functions
		public static final Variant getByName(final String p_name) {
			for (final Variant variant : values()) {
				if (variant.NAME.equals(p_name))
					return variant;
			}
			return null;
		}

		/**
		 * Same linear scan keyed on VALUE; null when no constant has that value.
		 */
		public static final Variant getByValue(final int p_value) {
			for (final Variant variant : values()) {
				if (variant.VALUE == p_value)
					return variant;
			}
			return null;
		}

		@Override
		public String toString() {
			// Formats the name with the hex value, e.g. the generic variant prints as
			// "VARIANT_ROUTE66_GENERIC ( 0x100010 )" since toHexString drops leading zeros.
			return NAME + " ( 0x" + Integer.toHexString(VALUE) + " )";
		}
	}

	public static final String CLIENT;
	/**
	 * Overwritten in onCreate and in updateRequestedOrientation from the system auto-rotation
	 * setting; the full-sensor default only holds until then.
	 */
	public static int REQUESTED_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;

	/**
	 * Set when the card-removed dialog is shown so the dialog appears only once per removal;
	 * sdcardMounted clears it, and the card receiver's mount branch only runs while it is set.
	 */
	private static boolean showedCardWasRemovedWarning = false;
	/**
	 * Updated from the A2DP playing-state broadcasts registered in init and recomputed in
	 * CanPlayAsBluetoothCall; a playing A2DP stream blocks routing prompts over SCO.
	 */
	private static int m_BluetoothA2DPPlayingState = BluetoothA2dp.STATE_NOT_PLAYING;

	private static enum BluetoothState {
		BluetoothDisconnected, BluetoothA2DP, BluetoothSCO
	}

	private static BluetoothState m_BluetoothState = BluetoothState.BluetoothDisconnected;

	/**
	 * Receives the A2DP and HEADSET profile proxies requested in init; the headset proxy it stores
	 * is what getBluetoothState inspects.
	 */
	private static CBluetoothListener m_BluetoothProfileListener;
	private static BluetoothHeadset m_BluetoothHeadsetProfile = null;
	/**
	 * True from the moment playSoundBegin opens an SCO link until endSound or a profile disconnect
	 * tears it down.
	 */
	private static boolean isSCOStreaming = false;
	/**
	 * Set by playSoundBegin when a new prompt starts while the delayed endSound from playSoundEnd
	 * is still pending, so that endSound leaves the SCO link up.
	 */
	private static boolean m_cancelScoStop = false;
	/**
	 * Shared by the card-event receiver and failSDCardNotPresent so hideNoSDCardDialog can dismiss
	 * whichever dialog was created last.
	 */
	private static AlertDialog noSDCardDialog;

	public static EApplicationWindowMode applicationWindowMode = EApplicationWindowMode.EAWMSingleWindow;

	public enum EApplicationWindowMode {
		EAWMSingleWindow, EAWMMultiWindow
	};
	
	/**
	 * returns the information regarding the full screen mode (statusbar/navbar
	 * visible or not)
	 * 
	 * @return - true if status bar and navigation bar are hidden
	 */
	public static boolean isFullScreenMode() {
		return isFullScreenMode;
	}

	public static void onStopApp(Activity activity) {
		// Only the activity the native layer treats as current moves the engine to the background,
		// so stopping an activity that is not current leaves it in the foreground.
		if (activity == Native.getCurrentActivity()) {
			Native.onEnterBackground();
		}
	}

	static {
		{
			// stage 0 (select the variant)

			Variant p_variant = null;

			// p_variant is still null here, so the generic variant is always selected.
			if (null == p_variant)
				p_variant = Variant.VARIANT_ROUTE66_GENERIC;
			VARIANT = p_variant;
		}
		{
			// stage 1 (get client name according to variant)
			String p_name = null;

			// Every case yields the same client name; the null check below only matters for a
			// variant that has no case.
			switch (VARIANT) {
			case VARIANT_ROUTE66_CHINA:
				p_name = "route66";
				break;

			case VARIANT_ROUTE66_GENERIC:
				p_name = "route66";
				break;

			case VARIANT_ROUTE66_SONYERICSSON:
				p_name = "route66";
				break;

			case VARIANT_ROUTE66_SAMSUNG:
				p_name = "route66";
				break;

			case VARIANT_ROUTE66_ZTE:
				p_name = "route66";
				break;

			case VARIANT_ROUTE66_TEST:
				p_name = "route66";
				break;
			}

			if (null == p_name)
				p_name = CLIENT_ROUTE66;
			CLIENT = p_name;
		}
	}

	/*
	 * Business logic objects
	 */
	private static R66Application instance;
	public final String APPLICATION_NAME;
	public final String APPLICATION_DISPLAY_NAME;

	/** ------------------- Begin: In-app billing (IAB) parameters ---------- **/
	protected static final String TAG = "R66Application_In-appBilling";

	/** The license key pertaining to your Google account **/
	protected static final String base64EncodedPublicKey = "";

	private final String SIGNATURE = "signature";
	private final String DATA = "data";

	private Deque<R66BillingOperation> billingOperations;
	private R66BillingOperation currentBillingOperation;
	private R66BillingOperation interruptedBuyOperation;
	protected IabHelper mIabCheckHelper, mHelper;

	/** ------------------- End: In-app billing  parameters ---------- **/
	private List<Activity> activityStack = new ArrayList<Activity>();
	private List<ILifeCycleObserver> activityObservers = new ArrayList<ILifeCycleObserver>(
			0);
	private SettingsContentObserver mSettingsContentObserver;
	private Use24HoursSettingContentObserver mUse24HoursSettingContentObserver;
	private ContentObserver screenRotationObserver;

	private boolean appInForeground = true;
	private boolean isPlayingAsBluetoothCallEnabled = false;
	private boolean isPlayOnlyOnDeviceSpeaker = false;

	private TelephonyManager telephonyManager;

	private BroadcastReceiver mPowerManagementReceiver;
	private BroadcastReceiver mCardEventReceiver;
	private BroadcastReceiver mPhoneLanguageReceiver;
	private int m_nMusicStreamVolume = -1;

	private boolean mapViewSingleOnTop = true;

	private R66WakeLock r66WakeLock;
	private GpsService gpsService;
	private SettingsManager settingsManager;
	private PhoneStateListener serviceStateListener;
	private PhoneStateListener listener;
	private TelephonyManager telephonyManagerMap;
	private BackgroundDownloadService m_BackgroundDownloadService = null;

	private boolean isSurfaceDestroyed = false;
	private boolean wasScreenOff = false;
	private boolean lastNonDisplayedToastStatus;
	private boolean hasNonDisplayedToast;

	public R66Application() {
		// Registered first so that the error logging in the rest of the constructor already has an
		// application to log against.
		R66Log.setApplication(this);

		APPLICATION_NAME = CORE_APPLICATION_NAME;

		// the display name may reference a string resource ( "@string/<name>" )
		final String displayName = "Navigate";
		final String resourcePrefix = "@string/";
		String applicationDisplayName;

		// The literal has no "@string/" prefix, so the first branch is taken; the else branch
		// would strip the prefix, e.g. "@string/app_name" becomes "app_name", and look it up as a
		// string resource of this package.
		if (displayName.indexOf(resourcePrefix) == -1) {
			applicationDisplayName = displayName;
		} else {
			Resources resources = null;
			// The constructor runs before the base context is attached, so getResources can throw
			// here; the catch leaves resources null, which leads to the default display name.
			try {
				resources = getResources();
			} catch (Throwable t) {
				R66Log.error(R66Application.class,
						"Unable to retrieve application context resources!");
			}

			final String appNameRes = displayName.substring(
					resourcePrefix.length(), displayName.length());
			final int appNameResId;
			if (resources != null) {
				appNameResId = resources.getIdentifier(appNameRes, "string",
						getPackageName());
			} else {
				appNameResId = 0;
			}

			if (appNameResId == 0) {
				applicationDisplayName = DEFAULT_APPLICATION_DISPLAY_NAME;
			} else {
				applicationDisplayName = getString(appNameResId);
			}
		}
		APPLICATION_DISPLAY_NAME = applicationDisplayName;

		// Installed in the constructor so that uncaught exceptions thrown during onCreate are
		// already handled.
		ApplicationUncaughtExceptionHandler.attach();
		isFullScreenMode = false;
	}

	public boolean isMapViewSingleOnTop() {
		return mapViewSingleOnTop;
	}

	public void setMapViewSingleOnTop(boolean mapViewSingleOnTop) {
		this.mapViewSingleOnTop = mapViewSingleOnTop;
	}

	private EngineManager engineManager = new EngineManager(this);

	private OnlineModeHandler onlineModeHandler;

	private AudioManager androidAudioManager;

	/**
	 * Null until onCreate has compared versions; isNewVersionFirstRun reports false while it is
	 * null.
	 */
	private Boolean bIsNewVersionFirstRun = null;
	private boolean bHasPreviousVersionInstalled = false;
	/**
	 * Single slot shared by pushParameters and popParameters; a second push before a pop
	 * overwrites the first set.
	 */
	private Object[] activityCallParameters;

	/**
	 * Created during construction on the main thread, so posted runnables such as the delayed
	 * endSound and the SCO prompt runnable run on the main thread.
	 */
	private Handler uiHandler = new Handler() {
	};

	private EngineHandler engineHandler;
	private NetworkingManager networkingManager;
	private CompassRotateListener compassRotateListener;
	private CommonUIRequestHandler commonUiRequestHandler;
	private EngineThread engineThread;
	private CommonUIStartActivityHandler commonUiSAHandler;
	private int naturalDeviceOrientation = Configuration.ORIENTATION_PORTRAIT;

	private boolean bIsLowMemory = false;
	private boolean isDebuggable = false;
	private int m_previousAudioMode;
	private boolean m_SpeakerphoneOn;
	private boolean m_BluetoothScoOn;
	private MediaRecorder mRecorder = null;
	private boolean m_bIsFullScreenApp = false;

	/**
	 * Checks whether the rendering surface was destroyed.
	 * 
	 * @return true if the surface was destroyed
	 */
	public boolean isSurfaceDestroyed() {
		return isSurfaceDestroyed;
	}

	public void setIsSurfaceDestroyed(boolean value) {
		isSurfaceDestroyed = value;
	}

	/**
	 * Checks whether the power was turned off.
	 * 
	 * @return true if power off
	 */
	public boolean wasScreenOff() {
		return wasScreenOff;
	}

	public void setWasScreenOff(boolean value) {
		wasScreenOff = value;
	}
	
	public void setLastNonDisplayedToastStatus(boolean status) {
		lastNonDisplayedToastStatus = status;
	}
	
	public boolean getLastNonDisplayedToastStatus() {
		return lastNonDisplayedToastStatus;
	}
	
	public boolean hasNonDisplayedToast() {
		return hasNonDisplayedToast;
	}
	
	public void setHasNonDisplayedToast(boolean newStatus) {
		hasNonDisplayedToast = newStatus;
	}

	/**
	 * Obtains application instance, can be called from any java code.
	 * 
	 * @return The only instance of the application.
	 * @throw IllegalStateException If the application was not created yet.
	 */
	public static R66Application getInstance() {

		// instance is assigned in onCreate, so any call before that point, including from
		// constructors of objects built earlier in onCreate, throws.
		if (instance == null)
			throw new IllegalStateException("Application not created yet!");

		return instance;
	}

	/**
	 * Obtains application name
	 * 
	 * @return Requested application name.
	 */
	public final String getName() {
		return APPLICATION_NAME;
	}

	/**
	 * Obtains the name of the application that can be seen by the user in the
	 * launcher menu
	 * 
	 * @return Requested application name.
	 */
	public final String getDisplayName() {
		return APPLICATION_DISPLAY_NAME;
	}

	/**
	 * Obtains icon resource identifier
	 * 
	 * @return Identifier of the icon that the application uses.
	 */
	public final int getIconId() {
		return getApplicationInfo().icon;
	}

	/**
	 * Exposes EngineManager object
	 * 
	 * @return The EngineManager instance currently used by the application.
	 */
	public EngineManager getEngineManager() {
		return engineManager;
	}

	/**
	 * Override onCreate method and initialize application common objects
	 */
	@Override
	public void onCreate() {
		R66Log.debug(this, "R66Application.onCreate()");

		// Read from the system auto-rotation setting before anything else so activities created
		// afterwards can apply it.
		REQUESTED_ORIENTATION = getRequestedOrientation();

		super.onCreate();

		// create BackgroundDownloadService
		m_BackgroundDownloadService = new BackgroundDownloadService(this);

		// From here on getInstance succeeds.
		instance = this;

		{
			final SharedPreferences p = PreferenceManager
					.getDefaultSharedPreferences(this);

			// A missing "VERSION" entry means no earlier install stored one, which also decides
			// bHasPreviousVersionInstalled for isFirstRun.
			final String version = p.getString("VERSION", null);

			bHasPreviousVersionInstalled = (version != null);

			// Three cases: no stored version gives a first run with the preferences wiped; a
			// stored value different from VERSION_STRING gives a first run that keeps the
			// preferences; an equal value sets the flag to false and skips first-run work.
			if (version == null
					|| false == version
							.equals(R66Application.VERSION_STRING)) {
				bIsNewVersionFirstRun = true;

				// Cleans the application preferences in case no previous
				// version is detected
				if (null == version) {
					// Only a fresh install is wiped; an upgrade keeps the user's existing
					// settings.
					p.edit().clear().commit(); // clean the application
												// preferences
				}

				onFirstApplicationStart(); // perform new version first run
											// specific tasks
			} else {
				bIsNewVersionFirstRun = false;
			}
		}

		R66Log.setLogLevel(AppConfig.getInstance().getLogLevel());

		// onEngineInit runs once the engine reports initialization finished, which registers the
		// volume observer and stores the device ID.
		engineManager.add(new EngineManager.EngineInitializationAdapter() {
			@Override
			public void onEngineInitializationFinished(
					final int p_errorCode) {
				onEngineInit(p_errorCode);
			}
		});

		engineThread = new EngineThread();
		// The thread is started before the wait below; the wait only ends after setEngineHandler
		// has stored a handler.
		engineThread.start();

		// wait for EngineHandler creation completion
		synchronized (this) {
			try {
				while (engineHandler == null) {
					wait();
				}
			} catch (InterruptedException ignored) {
			}
		}

		// get the information if the application is debuggable
		final ApplicationInfo appInfo = this.getApplicationInfo();
		// Cached once here; logDebug, the billing helpers and isAppDebuggable read this field
		// instead of querying the package again.
		isDebuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));

		// caches the phone screen off timeout value
		try {
			DEFAULT_SCREEN_OFF_TIMEOUT = Math.max(
					Settings.System.getInt(getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT),
					MINIMUM_SCREEN_OFF_TIMEOUT * 15);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		// check storage access permission on Android 6 or later
		final boolean storageReadWrite;
		// From API 23 storage access is a runtime permission, so it is checked here instead of
		// being assumed.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			storageReadWrite = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
		} else {
			storageReadWrite = true; // User is granted Storage access at
										// installation time on older API (< 23)
		}

		// AppUtils.init only runs with storage access; without it onCreate just logs the failure
		// and returns.
		if (storageReadWrite) {
			AppUtils.init(); // initialize minimum mandatory data
		} else {
			R66Log.error(this,
					"R66Application.onCreate(): storage access not granted!");
		}
	}

	/**
	 * Initialization of the application on the first run of a new version.
	 */
	private final void onFirstApplicationStart() {
		// Runs during onCreate before AppUtils.init, on every first run of a new version including
		// the very first install.
		final SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(this);

		// delete all existing native library files if any
		final File appNativeLibDir = AppUtils
				.getApplicationNativeLibraryDirectory(this);
		// listFiles returns null when the directory does not exist or cannot be read, which the
		// check below covers.
		final File[] nativeLibFiles = appNativeLibDir
				.listFiles(new FileFilter() {
					@Override
					public boolean accept(final File p_pathname) {
						return p_pathname.getName().endsWith(".so");
					}
				});

		// Each deleted .so file is logged with whether the delete succeeded; a failed delete does
		// not stop the rest.
		if (null != nativeLibFiles && nativeLibFiles.length > 0) {
			for (final File nativeLibFile : nativeLibFiles) {
				boolean success = nativeLibFile.delete();
				R66Log.warn(
						R66Application.class,
						"Native library ( " + nativeLibFile.getAbsolutePath()
								+ " ) "
								+ (success ? "was successfully deleted."
										: "WAS NOT DELETED!"));
			}
		}

		// ------
		// delete all debug-logs if any
		// ------

		if (null != AppUtils.APP_RES_PATH_MMC) {
			// Skipped entirely when the card data path is null, in which case only the native
			// libraries are removed.
			final File applicationDataDir = new File(
					AppUtils.APP_RES_PATH_MMC);
			final File[] debugLogFiles = applicationDataDir
					.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File p_dir, String p_name) {
							// Removes every file whose name starts with "GpsLog_" plus a
							// "TrackGPS.txt" file from the card data directory.
							return p_name.startsWith(("GpsLog_"));
						}
					});

			if (null != debugLogFiles && debugLogFiles.length > 0) {
				for (final File debugLogFile : debugLogFiles) {
					debugLogFile.delete();
				}
			}

			File debugLogTrack = new File(applicationDataDir, "TrackGPS.txt");
			if (debugLogTrack.exists()) {
				debugLogTrack.delete();
			}
		}

		// The new version is written last, so if any earlier step throws, the next launch runs the
		// first-run cleanup again.
		p.edit().putString("VERSION", R66Application.VERSION_STRING).commit();
	}

	/**
	 * True if this piece of code runs for the first time a new version of the
	 * application.
	 * 
	 * @return true if this piece of code runs for the first time a new version
	 *         of the application, false otherwise.
	 */
	public boolean isNewVersionFirstRun() {
		// False both before onCreate has run and for a launch whose stored version matched.
		return bIsNewVersionFirstRun != null && bIsNewVersionFirstRun;
	}

	/**
	 * Initialise all application objects
	 */
	public void init() {
		// retrieve telephony manager for further 'service state listener'
		// registration
		getTelephonyManager();
		// retrieve system audio manager for further
		// 'mute music stream listener' registration.

		androidAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		m_BluetoothProfileListener = new CBluetoothListener();
		// Reset on every init; the profile proxies requested below report back asynchronously
		// through CBluetoothListener.
		m_BluetoothState = BluetoothState.BluetoothDisconnected;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			try {
				Context applicationContext = getApplicationContext();

				// Two proxies are requested, A2DP and HEADSET, both delivered to the same
				// listener, which tells them apart by profile id.
				bluetoothAdapter.getProfileProxy(applicationContext,
						m_BluetoothProfileListener, BluetoothProfile.A2DP);

				bluetoothAdapter
						.getProfileProxy(applicationContext,
								m_BluetoothProfileListener,
								BluetoothHeadset.HEADSET);

				if (applicationContext != null) {
					applicationContext.registerReceiver(new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							// Keeps the last reported A2DP playing state, defaulting to not
							// playing when the extra is missing.
							if (intent != null) 
								m_BluetoothA2DPPlayingState = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_NOT_PLAYING);
						}
					}, new IntentFilter(
							BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED));
				}
			} catch (Exception e) {
				R66Log.debug(this,
						"R66Application.init(): bluetooth initialization failed, e = "
								+ (e != null ? e.getMessage() : ""));
			}
		}

		networkingManager = NetworkingManager.getInstance();
		onlineModeHandler = new OnlineModeHandler();

		// instantiate and initialize StartUpRoutine singleton class;
		StartUpRoutine.initInstance();
	}

	public void onVolumeKeyPressed() {
	}

	/**
	 * Called by the engine-initialization listener registered in onCreate, with the engine's error
	 * code.
	 */
	private final void onEngineInit(final int p_errorCode) {
		// registering 'mute music stream listener'
		if (androidAudioManager != null) {
			mSettingsContentObserver = new SettingsContentObserver(
					new Handler());
			getApplicationContext().getContentResolver().registerContentObserver(
					Settings.System.CONTENT_URI, true, mSettingsContentObserver);
			m_nMusicStreamVolume = androidAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
		}

		// display engine boot UUID
		final String uuid = Native.GetEngineUUID();
		R66Log.debug(R66Application.class, "Device ID: {0}", uuid);
		// persistUUID keeps only the first ID ever stored, so later engine IDs do not replace it.
		persistUUID(uuid);
	}

	/**
	 * Set parameters that will be sent to a new activation. Consumed in the new
	 * activation.
	 * 
	 * @param parameters
	 *            parameters to send
	 */
	public void pushParameters(Object... parameters) {
		activityCallParameters = parameters;
	}

	/**
	 * Retrieve and clear the parameters set for a new activation.
	 * 
	 * @return allocated parameters.
	 */
	public Object[] popParameters() {
		// Reading clears the slot, so each pushed set is consumed once; returns null when nothing
		// was pushed.
		Object[] result = activityCallParameters;
		activityCallParameters = null;
		return result;
	}

	/**
	 * Determine if allocated parameter(s) exist.
	 * 
	 * @return allocate status of the pushed parameters.
	 */
	public boolean hasPendingParameters() {
		return activityCallParameters != null;
	}

	/**
	 * Obtains the compass rotation listener, creating it on first use.
	 */
	public CompassRotateListener getCompassSensor() {
		// Created once and reused, so setCompassSensorEnabled(false) unregisters the same listener
		// object that was registered.
		if (compassRotateListener == null)
			compassRotateListener = new CompassRotateListener();

		return compassRotateListener;
	}

	// Method for enabling / disabling the Compass sensor.
	public void setCompassSensorEnabled(boolean enabled) {
		R66Log.info(this, "Compass sensor enabled " + enabled);
		SensorManager sensorMgr = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);

		List<Sensor> listOfSensorsO = sensorMgr
				.getSensorList(Sensor.TYPE_ORIENTATION);

		// Uses the first TYPE_ORIENTATION sensor; with none available the call only logs and
		// registers nothing.
		if (listOfSensorsO.size() <= 0)
			R66Log.info(this, "Compass sensor not available");
		else {
			Sensor orientationSensor = listOfSensorsO.get(0);

			if (enabled) {
				R66Log.info(this, "Register compass listener");
				sensorMgr.registerListener(getCompassSensor(),
						orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
			} else {
				R66Log.info(this, "Unregister compass listener");
				sensorMgr.unregisterListener(getCompassSensor(),
						orientationSensor);
			}
		}
	}

	public final NetworkingManager getNetworkingManager() {
		return networkingManager;
	}

	public final OnlineModeHandler getOnlineModeHandler() {
		return onlineModeHandler;
	}

	public Handler getUIHandler() {
		return uiHandler;
	}

	public final CommonUIRequestHandler getCommonUiRequestHandler() {
		if (commonUiRequestHandler == null) {
			commonUiRequestHandler = new CommonUIRequestHandler();
		}

		return commonUiRequestHandler;
	}

	public final CommonUIStartActivityHandler getCommonUIStartActivityHandler() {
		if (commonUiSAHandler == null) {
			commonUiSAHandler = new CommonUIStartActivityHandler();
		}

		return commonUiSAHandler;
	}

	public void setEngineHandler(EngineHandler handler) {
		// Stores the handler and then wakes the wait loop in onCreate, which rechecks
		// engineHandler under the same monitor.
		engineHandler = handler;
		synchronized (this) {
			notifyAll();
		}
	}

	public EngineHandler getEngineHandler() {
		return engineHandler;
	}

	public R66WakeLock getR66WakeLock() {
		if (r66WakeLock == null) {
			r66WakeLock = new R66WakeLock(this);
		}

		return r66WakeLock;
	}

	/**
	 * The backlight may be switched off again unless the user keeps it always on.
	 */
	public boolean canSwitchOffBacklight() {
		// The preference key comes from a string resource; with the preference never set it
		// defaults to false, so the backlight may be switched off.
		return !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.settings_backlightAlwaysOn), false);
	}

	public GpsService getGPSService() {
		if (gpsService == null) {
			gpsService = new GpsService(this);
		}

		return gpsService;
	}

	/**
	 * The application's settings, created and loaded on first use. The application keeps it: the
	 * preferences hold its change listener only weakly.
	 */
	public SettingsManager getSettingsManger() {
		if (settingsManager == null) {
			settingsManager = new SettingsManager();
			settingsManager.load(this);
		}

		return settingsManager;
	}

	/**
	 * Terminate the application and clean all application objects. To be
	 * called from the base activity.
	 */
	public void exitApplication() {
		// Remove application icon from notification bar
		AppUtils.hideApplicationIconInStatusBar();

		// The native layer is told the app is exiting before terminateApplication starts releasing
		// receivers and the engine.
		Native.setAppIsAboutToExit();
		terminateApplication();
	}

	public static boolean isSdCardPresent() {
		// Only MEDIA_MOUNTED counts as present; read-only and any other state report false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public void startPowerManagementReceiver() {
		// The null check makes repeated calls register the screen receiver only once; screen
		// on/off broadcasts are only delivered to receivers registered at runtime.
		if (mPowerManagementReceiver == null) {
			final IntentFilter theFilter = new IntentFilter(
					Intent.ACTION_SCREEN_ON);
			theFilter.addAction(Intent.ACTION_SCREEN_OFF);
			mPowerManagementReceiver = new ScreenReceiver();
			registerReceiver(mPowerManagementReceiver, theFilter);
		}
	}

	public void stopPowerManagementReceiver() {
		if (mPowerManagementReceiver != null) {
			try {
				unregisterReceiver(mPowerManagementReceiver);
			} catch (Throwable t) {
				R66Log.error(R66Application.class,
						"R66Application.stopPowerManagementReceiver() - Encountered error ("
								+ t.getClass().getSimpleName() + "): "
								+ t.getMessage());
			}
		}
	}

	public static boolean isNoSDCardDialogShowing() {
		return noSDCardDialog != null && noSDCardDialog.isShowing();
	}

	public static void hideNoSDCardDialog() {
		if (isNoSDCardDialogShowing()) {
			noSDCardDialog.dismiss();
		}

		noSDCardDialog = null;
	}

	public static void sdcardMounted() {
		// The native side only hears about the card when the engine is up; the dialog and warning
		// flag are reset either way.
		if (getInstance().isEngineInitialized()) {
			Native.mediaCardEvent(true);
		}
		hideNoSDCardDialog();
		showedCardWasRemovedWarning = false;

		// Rendering restarts only if the engine is initialized, the app is in the foreground, the
		// renderer is inactive and the top activity is the map.
		if (getInstance().isEngineInitialized()
				&& getInstance().isAppInForeground()
				&& !Native.isRendererActive()
				&& Native.getTopActivity() != null
				&& Native.getTopActivity() instanceof MainMapActivity) {
			Native.startRendering();
		}
	}

	public void startCardEventReceiver() {
		if (mCardEventReceiver == null) {
			// For sdcard events
			final IntentFilter theFilterCard = new IntentFilter(
					Intent.ACTION_MEDIA_MOUNTED);
			theFilterCard.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			theFilterCard.addAction(Intent.ACTION_MEDIA_EJECT);
			theFilterCard.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			theFilterCard.addAction(Intent.ACTION_MEDIA_REMOVED);
			// Media broadcasts carry a file: URI, so the filter needs this scheme to match any of
			// them.
			theFilterCard.addDataScheme("file");
			mCardEventReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {

						// A mount only triggers recovery after a removal warning has been shown;
						// otherwise it is ignored.
						if (showedCardWasRemovedWarning) {
							sdcardMounted();
						}
					} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
							|| action
									.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
							|| action.equals(Intent.ACTION_MEDIA_EJECT)
							|| action.equals(Intent.ACTION_MEDIA_REMOVED)) {
						// Any of the four removal actions tells the engine the card is gone, then
						// shows the exit dialog over the top activity once.
						if (getInstance().isEngineInitialized()) {
							Native.mediaCardEvent(false);
						}

						Activity a = Native.getTopActivity();

						if (null != a) {
							if (!showedCardWasRemovedWarning) {
								showedCardWasRemovedWarning = true;
								AlertDialog.Builder builder = new AlertDialog.Builder(
										a);

								String message = a
										.getText(R.string.eStrCardRemovedLenovo)
										.toString();

								builder.setMessage(message)
										.setCancelable(false)
										.setPositiveButton(
												R.string.eStrExit,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														// The dialog cannot be cancelled, so the only way
														// out is exiting the whole application.
														R66Application
																.getInstance()
																.exitApplication();
														dialog.cancel();
													}
												});

								noSDCardDialog = builder
										.create();

								// The dialog is kept in noSDCardDialog but not shown over an
								// activity that is finishing.
								if (!a.isFinishing()) {
									noSDCardDialog.show();
								}

							}
						}
					}
				}
			};
			registerReceiver(mCardEventReceiver, theFilterCard);
		}
	}

	public void stopCardEventReceiver() {
		if (mCardEventReceiver != null) {
			try {
				unregisterReceiver(mCardEventReceiver);
			} catch (Throwable t) {
				R66Log.error(R66Application.class,
						"R66Application.stopCardEventReceiver() - Encountered error ("
								+ t.getClass().getSimpleName() + "): "
								+ t.getMessage());
			}
		}
	}

	public void startTelephonyManagerMap() {
		R66Log.debug(this, "R66Application.startTelephonyManagerMap()");
		// The null check prevents a second call from adding another call-state listener.
		if (telephonyManagerMap == null) {
			try {
				this.telephonyManagerMap = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				this.listener = new PhoneStateListener() {
					@Override
					public void onCallStateChanged(int state, String incomingNumber) {
						R66Log.debug(this, "PhoneStateListener.onCallStateChanged(): state = " + state);
						// Call states are forwarded to the engine only after it is initialized;
						// earlier changes are dropped.
						if (R66Application.getInstance().isEngineInitialized()) {
							Native.setPhoneCallState(state);
						}
					}
				};
				this.telephonyManagerMap.listen(this.listener, PhoneStateListener.LISTEN_CALL_STATE);
			} catch (Throwable e) {
				R66Log.error(this, "R66Application.startTelephonyManagerMap(): error = "
								+ (e != null ? e.getMessage() : ""));
			}
		}
	}

	public TelephonyManager getTelephonyManager() {
		// Both the manager and the roaming listener are recreated when either is missing; the
		// listener is only created here and starts receiving events once setAllowRoaming(true)
		// registers it.
		if (telephonyManager == null || serviceStateListener == null) {
			telephonyManager = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);

			serviceStateListener = new PhoneStateListener() {
				@Override
				public void onServiceStateChanged(ServiceState serviceState) {
					Toast toast;
					// The operator name is inserted into the roaming message; a toast appears only
					// when the new service state reports roaming.
					String toastText = serviceState.getOperatorAlphaLong();

					if (serviceState.getRoaming()) {
						toast = Toast
								.makeText(
										R66Application.this
												.getApplicationContext(),
										String.format(R66Application.this
												.getApplicationContext()
												.getString(
														R.string.eStrTempRoamingSwitchedTo),
												toastText), Toast.LENGTH_LONG);
						toast.show();
					}
				}
			};

		}

		return telephonyManager;
	}

	public void setAllowRoaming(boolean selected) {
		// Depends on getTelephonyManager having run, as init does; LISTEN_NONE stops the roaming
		// toasts.
		if (selected) {
			telephonyManager.listen(serviceStateListener,
					PhoneStateListener.LISTEN_SERVICE_STATE);
		} else {
			telephonyManager.listen(serviceStateListener,
					PhoneStateListener.LISTEN_NONE);
		}

	}

	public void startPhoneLanguageReceiver() {
		if (mPhoneLanguageReceiver == null) {
			mPhoneLanguageReceiver = new BroadcastReceiver() {
				// Captured once when the receiver is created, so every later configuration change
				// is compared with the startup locale.
				private Locale currentLocale = getApplicationContext()
						.getResources().getConfiguration().locale;

				@Override
				public void onReceive(Context newContext, Intent intent) {
					// Configuration changes also fire for rotation and other changes, so only a
					// changed locale leads to exit.
					if (intent.getAction().equals(
							Intent.ACTION_CONFIGURATION_CHANGED)) {
						Locale newLocale = newContext.getResources()
								.getConfiguration().locale;
						if (!currentLocale.equals(newLocale)) {
							if (Native.getTopActivity() != null
									&& Native.getTopActivity() instanceof MainMapActivity) {
								MainMapActivity mapActivity = ((MainMapActivity) Native
										.getTopActivity());
								// A map forced to landscape is reset to unspecified orientation
								// before the application exits.
								if (mapActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
									mapActivity
											.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
								}
							}
							// A locale change ends the whole application instead of reloading the
							// current screens.
							exitApplication();
						}
					}
				}
			};

			registerReceiver(mPhoneLanguageReceiver, new IntentFilter(
					Intent.ACTION_CONFIGURATION_CHANGED));
		}
	}

	public void stopPhoneLanguageReceiver() {
		if (mPhoneLanguageReceiver != null) {
			try {
				unregisterReceiver(mPhoneLanguageReceiver);
			} catch (Throwable t) {
				R66Log.error(R66Application.class,
						"R66Application.stopPhoneLanguageReceiver() - Encountered error ("
								+ t.getClass().getSimpleName() + "): "
								+ t.getMessage());
			}
			// Cleared after unregistering so a later start registers a fresh receiver.
			mPhoneLanguageReceiver = null;
		}
	}

	public void startUse24HoursSettingObserver() {
		// The observer object is created once; each call registers it again for the 12/24-hour
		// setting.
		if (mUse24HoursSettingContentObserver == null) {
			mUse24HoursSettingContentObserver = new Use24HoursSettingContentObserver(
					new Handler());
		}

		getApplicationContext()
				.getContentResolver()
				.registerContentObserver(
						Settings.System
								.getUriFor(Settings.System.TIME_12_24), true,
						mUse24HoursSettingContentObserver);
	}

	public void stopUse24HoursSettingObserver() {
		if (mUse24HoursSettingContentObserver != null) {
			getApplicationContext()
					.getContentResolver()
					.unregisterContentObserver(
							mUse24HoursSettingContentObserver);
		}
	}

	/**
	 * Print various information about the device configuration.
	 */
	@SuppressLint("NewApi")
	public final void printDeviceInfo() {
		R66Log.debug(this, "Build.BOARD = " + Build.BOARD);
		R66Log.debug(this, "Build.BRAND = " + Build.BRAND);
		R66Log.debug(this, "Build.CPU_ABI = " + Build.CPU_ABI);
		R66Log.debug(this, "Build.DEVICE = " + Build.DEVICE);
		R66Log.debug(this, "Build.DISPLAY = " + Build.DISPLAY);
		R66Log.debug(this, "Build.ID = " + Build.ID);
		R66Log.debug(this, "Build.MANUFACTURER = " + Build.MANUFACTURER);
		R66Log.debug(this, "Build.MODEL = " + Build.MODEL);
		R66Log.debug(this, "Build.PRODUCT = " + Build.PRODUCT);
		R66Log.debug(this, "Build.TYPE = " + Build.TYPE);
		R66Log.debug(this, "Build.VERSION.CODENAME = "
				+ Build.VERSION.CODENAME);
		R66Log.debug(this, "Build.VERSION.INCREMENTAL = "
				+ Build.VERSION.INCREMENTAL);
		R66Log.debug(this, "Build.VERSION.RELEASE = "
				+ Build.VERSION.RELEASE);
		R66Log.debug(this, "Build.VERSION.SDK = " + Build.VERSION.SDK);
		R66Log.debug(this, "Build.VERSION.SDK_INT = "
				+ Build.VERSION.SDK_INT); // API Level
	}

	/**
	 * Clean all objects on application destroy
	 */
	public final void terminateApplication() {
		// Releases receivers, observers, the backlight, networking and notifications, then either
		// waits for the engine to be destroyed or finishes at once.
		try {
			stopPowerManagementReceiver();
			stopCardEventReceiver();
			stopPhoneLanguageReceiver();
			stopUse24HoursSettingObserver();

			if (r66WakeLock != null) {
				r66WakeLock.setBacklightOn(false, true);
			}

			NetworkingManager.releaseInstance();


			if (mSettingsContentObserver != null) {
				getApplicationContext().getContentResolver().unregisterContentObserver(
						mSettingsContentObserver);
			}

			final NotificationManager nManager;
			nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (null != nManager) {
				// Clean dismiss all the outstanding notifications.
				nManager.cancelAll();
			}

			KillNotificationsService.stop();

			// With the engine running, destroyEngine reports back through onEngineDestroyed, which
			// completes the shutdown; without it the process ends right away.
			if (engineManager.isEngineInitialized()) {
				engineManager.destroyEngine(this);
			} else {
				onApplicationReadyToTerminate();
			}
		} catch (Exception e) {
			R66Log.error(this,
					"While terminating app the following error was encountered ");
			e.printStackTrace();
			super.onTerminate();
			onApplicationReadyToTerminate();
		}

	}

	@Override
	public void onEngineDestroyed() {
		onApplicationReadyToTerminate();
	}

	private final void onApplicationReadyToTerminate() {
		// stop the TTSPlayer
		VoicesManager.getInstance().getTTSPlayer().close();

		if (activityStack != null) {

			// Activities are finished from the bottom of the stack upwards, emptying the list.
			while (activityStack.size() > 0) {
				Activity a = activityStack.remove(0);

				if (a != null) {
					a.finish();
				}
			}
		}
		R66Log.warn(R66Application.class,
				"R66Application.onApplicationReadyToTerminate()!");
		super.onTerminate();
		// Kills the process; no code after the shutdown sequence runs.
		System.exit(0);
	}

	public static final void failSDCardNotPresent(final Activity p_activity) {
		// The dialog cannot be cancelled and its only button terminates the application; it is
		// stored in noSDCardDialog so hideNoSDCardDialog can dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(p_activity);

		String message = p_activity.getText(
				R.string.eStrStorageCardRemovedExitApp).toString();

		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.eStrOk, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								R66Application.getInstance().terminateApplication();
							}
						});

		noSDCardDialog = builder.create();
		noSDCardDialog.show();
	}

	/**
	 * Get country from Locale object at application startUp.
	 * 
	 * @return Returns country ISO3 code (to be always called after the locale
	 *         is changed ).
	 */
	public final String getISO3CountryAtStartUp() {
		// Priority: network country, then SIM country, then the resource locale; e.g. network ""
		// with SIM "gb" gives Locale("", "gb") and "GBR", while no codes and a de_DE configuration
		// give "DEU".
		Locale currentLoc = null;

		if (getResources() != null && getResources().getConfiguration() != null) {
			currentLoc = getResources().getConfiguration().locale;
		}

		String countryIso2 = getTelephonyManager().getNetworkCountryIso();

		if (countryIso2 == null || countryIso2.equals("")) {
			// getTelephonyManager above has set telephonyManager, so the direct field access is
			// valid here.
			countryIso2 = telephonyManager.getSimCountryIso();
		}

		if (countryIso2 != null && !countryIso2.equals("")) {
			currentLoc = new Locale("", countryIso2);
		}

		// An empty string is returned when no locale could be read at all.
		return (null != currentLoc) ? currentLoc.getISO3Country() : "";
	}

	/**
	 * Get device's IMEI identification.
	 * 
	 * @return Device's IMEI.
	 */
	public final String getDeviceIMEI() {
		return getTelephonyManager().getDeviceId();
	}

	public final String getDeviceSerialNumber() {
		String serialNumber = null;
		try {
			// SystemProperties is a hidden platform class reached by reflection; each reflective
			// failure is logged and leaves the result null.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			// get is static, so the class object passed as receiver is ignored.
			serialNumber = (String) get.invoke(c, "ro.serialno");
		} catch (ClassNotFoundException e) {
			R66Log.error(R66Application.class,
					"ERROR! Unable to find class 'android.os.SystemProperties'",
					e);
		} catch (NoSuchMethodException e) {
			R66Log.error(
					R66Application.class,
					"ERROR! Unable to find static method 'get(String)' in class 'android.os.SystemProperties'",
					e);
		} catch (InvocationTargetException e) {
			R66Log.error(
					R66Application.class,
					"ERROR! Unable to invoke static method 'get(String)' in class 'android.os.SystemProperties'",
					e);
		} catch (IllegalAccessException e) {
			R66Log.error(
					R66Application.class,
					"ERROR! Access denied to static method 'get(String)' in class 'android.os.SystemProperties'",
					e);
		}
		return serialNumber;
	}

	/**
	 * Get device's MAC address.
	 * 
	 * @return Device's MAC address hex string.
	 */
	final public String getDeviceMAC() {
		try {
			// Looks up the interface named "localhost"; if it is missing or has no hardware
			// address the method returns null.
			final NetworkInterface nif = NetworkInterface.getByName("localhost");
			if (null != nif) {
				final byte[] bMAC = nif.getHardwareAddress();
				if (null != bMAC) {
					final StringBuilder sbMAC = new StringBuilder();
					for (int i = 0; i < bMAC.length; i++) {
						// Each byte becomes two uppercase hex digits with no separators, e.g.
						// bytes 0x0A and 0xFF give "0AFF", so a six-byte address yields 12
						// characters.
						sbMAC.append(String.format("%02X", bMAC[i]));
					}

					final String strMACAddress = sbMAC.toString();
					return strMACAddress;
				}
			}
		} catch (SocketException e) {
			R66Log.error(R66Application.class,
					"ERROR! Unable to retrieve device's MAC address!", e);
		}

		return null;
	}

	/**
	 * Generate random device identification string.
	 * 
	 * @return Random device identification string.
	 */
	public final String getRandomUuid() {
		// 36-character UUID with hyphens, upper-cased.
		return UUID.randomUUID().toString().toUpperCase();
	}

	public final String getPreferencesDeviceID() {
		final SharedPreferences retriever = getSharedPreferences(
				PRIVATE_PREFERENCES, Context.MODE_PRIVATE);
		return retriever.getString(PRIVATE_PREFERENCES_DEVICE_ID_KEY, null);
	}

	/**
	 * Stores UUID in shared preferences.
	 */
	public final void persistUUID(final String p_uuid) {
		final String prefDevId = getPreferencesDeviceID();
		// A stored non-empty ID is never replaced; an empty stored value counts as missing and is
		// overwritten.
		if (null == prefDevId || prefDevId.isEmpty()) {
			SharedPreferences.Editor persister = getSharedPreferences(PRIVATE_PREFERENCES,
					Context.MODE_PRIVATE).edit();
			persister.putString(PRIVATE_PREFERENCES_DEVICE_ID_KEY, p_uuid);
			// apply writes asynchronously, so a read right after persistUUID may still see the old
			// state on disk but not in memory.
			persister.apply();
		}
	}

	/**
	 * Get the stored device identification string, or a random one if none is
	 * stored.
	 * 
	 * @return Device identification string.
	 */
	public final String getDeviceId_2() {
		String uuid = getPreferencesDeviceID();
		// The random UUID is not stored, so each call returns a new value until persistUUID has
		// stored one.
		if (uuid == null) {
			uuid = getRandomUuid();
		}

		return uuid;
	}

	/**
	 * Generate random device identification string if none is available.
	 * 
	 * @return Device ID string.
	 */
	public final String getDeviceIdentification() {
		return getDeviceId_2();
	}

	/**
	 * Builds the device identification from IMEI, serial number or MAC address.
	 * 
	 * @return Device identification string length of 16.
	 */
	public final String getDeviceIdentificationOld() {
		// Normalizes the raw ID to 16 characters: a 15-character IMEI gets one placeholder
		// character prefixed, a 20-character ID keeps its last 16 via substring(4), and null
		// becomes the whole placeholder.
		String ID = getRawDeviceIdentification();
		final String PLACEHOLDER_ID = "0000000000000000";

		if (ID == null) {
			ID = PLACEHOLDER_ID;
		} else {
			final int ID_LENGTH = 16;
			final int idLen = ID.length();
			if (idLen != ID_LENGTH) {
				if (ID.length() < ID_LENGTH) {
					R66Log.warn(
							R66Application.class,
							"WARNING. Device identification string is shorter than required length.");
					ID = PLACEHOLDER_ID.substring(0, ID_LENGTH - idLen) + ID;
				} else {
					R66Log.warn(
							R66Application.class,
							"WARNING. Device identification string is longer than required length.");
					ID = ID.substring(idLen - ID_LENGTH);
				}
			}
		}

		return ID;
	}

	/**
	 * Get the default Locale's decimal separator.
	 * 
	 * @return Default locale's decimal separator.
	 */
	public final String getLocaleDecimalSeparator() {
		// Follows the default locale, e.g. "," for Locale.GERMANY and "." for Locale.US.
		Locale locale = Locale.getDefault();
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
		char separator = symbols.getDecimalSeparator();
		return Character.toString(separator);
	}

	/**
	 * Get the default Locale's grouping separator.
	 * 
	 * @return Default locale's grouping separator.
	 */
	public final String getLocaleGroupingSeparator() {
		// Follows the default locale, e.g. "." for Locale.GERMANY and "," for Locale.US.
		Locale locale = Locale.getDefault();
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
		char separator = symbols.getGroupingSeparator();
		return Character.toString(separator);
	}

	/**
	 * Retrieve the raw device identification string to be used by the
	 * application.
	 * 
	 * @return Device identification string or null if a unique identification
	 *         string can't be constructed.
	 */
	private final String getRawDeviceIdentification() {
		// Tries IMEI, then the serial number, then the interface MAC, logging each step; null only
		// when all three fail.
		String ID = getDeviceIMEI();
		if (ID != null) {
			R66Log.debug(R66Application.class,
					"Found device identification (IMEI): " + ID, new Object[0]);
		} else {
			R66Log.warn(this, "WARNING! - Device IMEI is null!");
			ID = getDeviceSerialNumber();

			if (ID != null) {
				R66Log.debug(R66Application.class,
						"Found device identification (Serial no.): " + ID, new Object[0]);
			} else {
				R66Log.warn(this, "WARNING! - Device serial no. is null!");
				ID = getDeviceMAC();

				if (ID != null) {
					R66Log.debug(R66Application.class,
							"Found device identification (MAC): " + ID, new Object[0]);
				} else {
					R66Log.warn(this,
							"WARNING! - No device identification method available!");
				}
			}
		}

		return ID;
	}

	public boolean isEngineInitialized() {
		return engineManager.isEngineInitialized();
	}

	public boolean allowLoggingInReleaseMode() {
		boolean bReturn = false;

		final String loggingInRelease = getStringPreferenceValue( ALLOW_LOGGING_IN_RELEASE_MODE );
		
		// Only the exact string "true" enables logging; the key must be stored with the String
		// overload, since reading a boolean entry with getString throws ClassCastException.
		if ( ( null != loggingInRelease ) && ( loggingInRelease.equals( "true" ) ) ) {
			bReturn = true;
		}
		
		return bReturn;
	}

	/**
	 * Activities are appended, so the last element is the top and index 0 the bottom that other
	 * methods treat as the base.
	 */
	public void addActivityToStack(Activity r66Activity) {
		activityStack.add(r66Activity);
	}

	public Activity removeActivityFromStack(Activity r66Activity) {
		activityStack.remove(r66Activity);
		return r66Activity;
	}

	public WebView getMostRecentWebViewFromStack() {
		WebView returned = null;

		if (activityStack != null && activityStack.size() > 0) {

			// Scans from the top down, so the most recently added web view activity wins.
			for (int i = activityStack.size() - 1; i >= 0; i--) {
				Activity a = activityStack.get(i);
				if (a instanceof GenericWebViewActivity) {
					returned = ((GenericWebViewActivity) a).getWebView();
					break;
				}
			}
		}

		return returned;
	}

	public MainMapActivity getBaseMapActivity() {
		MainMapActivity returned = null;

		if (activityStack != null && activityStack.size() > 0) {
			// Scans from the bottom up, returning the lowest map activity in the stack.
			for (int i = 0; i < activityStack.size(); i++) {
				Activity a = activityStack.get(i);
				if (a != null && a instanceof MainMapActivity) {
					returned = (MainMapActivity) a;
					break;
				}
			}
		}

		return returned;
	}

	public void finishActivitiesBellow(Activity r66Activity) {
		if (activityStack.size() > 0) {
			// Removes one activity per pass until one is left: with [A, B, C] and B, C is
			// finished, then A, leaving [B]; with an activity not in the list, [A, B, C] ends as
			// [A].
			while (activityStack.size() > 1) {
				int lastIndex = activityStack.size() - 1;

				// keep the given activity, finish the one on top or just below it
				if (!activityStack.get(lastIndex).equals(r66Activity)) {
					activityStack.remove(lastIndex).finish();
				} else {
					activityStack.remove(lastIndex - 1).finish();
				}
			}
		}
	}

	public final int getNrfOpenActivities() {
		return activityStack.size();
	}

	public Activity getTopStackActivity() {
		Activity top = null;
		if (activityStack != null && activityStack.size() > 0) {
			top = activityStack.get(activityStack.size() - 1);
		}

		return top;
	}

	public void addLifeCycleObserver(ILifeCycleObserver obs) {
		activityObservers.add(obs);
	}

	public void removeLifeCycleObserver(ILifeCycleObserver obs) {
		activityObservers.remove(obs);
	}

	public void notifyLifeCycleObservers(boolean on) {
		// The foreground flag is updated before observers run, so they see the new state.
		setAppInForeground(on);

		// Iterating over a copy lets observers add or remove themselves during activityOn without
		// a ConcurrentModificationException.
		List<ILifeCycleObserver> copy = new ArrayList<ILifeCycleObserver>(
				activityObservers);

		for (ILifeCycleObserver obs : copy) {
			obs.activityOn(on);
		}
	}

	/**
	 * Synchronized because the flag is read from callbacks such as the settings observer and
	 * written from activity lifecycle code.
	 */
	public synchronized boolean isAppInForeground() {
		return appInForeground;
	}

	public synchronized void setAppInForeground(boolean appInForeground) {
		this.appInForeground = appInForeground;
	}

	/**
	 * Check whether this piece of code is running for the first time or the
	 * application is being re-set
	 * 
	 * @return true if this piece of code is running for the first time
	 */
	public final boolean isFirstRun() {
		// True only when no data folder existed at startup and no version was stored, so an
		// upgrade never counts as a first run.
		return !AppUtils.hasDataFolderAtStartup()
				&& !bHasPreviousVersionInstalled;
	}

	public void setTimeIntervalForEngineThread(int value) {
		if (engineThread != null) {
			engineThread.setTimeInterval(value);
		}
	}

	public void setAllowNotifyObservers(boolean allowNotifyObservers) {
		if (engineThread != null) {
			engineThread.setAllowNotifyObservers(allowNotifyObservers);
		}
	}

	public int getNaturalDeviceOrientation() {
		return naturalDeviceOrientation;
	}

	public void setNaturalDeviceOrientation(int value) {
		this.naturalDeviceOrientation = value;
	}
	
	/**
	 * Called by the system when the overall system is running low on memory.
	 */
	@Override
	public void onLowMemory() {
		R66Log.debug(this, "onLowMemory()");
		super.onLowMemory();

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
		// The system flag is checked again so that cleaning only happens when memory is actually
		// reported as low.
		activityManager.getMemoryInfo(mi);
		if (mi.lowMemory) {
			doLowMemoryCleaning();
		}
	}

	/**
	 * Called during onLowMemory(). Override in subclasses if more cleaning is
	 * needed.
	 */
	public void doLowMemoryCleaning() {
		// bIsLowMemory is only ever set to true here, so the low-memory dialog is shown at most
		// once per process and only once the engine is up.
		if (isEngineInitialized() && !bIsLowMemory) {
			bIsLowMemory = true;

			if (activityStack != null) {
				final Activity topActivity = Native.getTopActivity();
				if (topActivity != null && topActivity instanceof R66Activity) {
					((R66Activity) topActivity).showLowMemoryDialog();
				}
			}
		}
	}

	private String logFilePath = null;

	public String getLogFilePath() {
		// Computed once and cached; later changes to the marker files or data paths do not move
		// the log.
		if (logFilePath == null) {
			String phoneDataPath = "";
			String mmcDataPath = "";

			if (null != AppUtils.APP_RES_PATH_PHONE) {
				phoneDataPath = AppUtils.APP_RES_PATH_PHONE;
			}
			if (null != AppUtils.APP_RES_PATH_MMC) {
				mmcDataPath = AppUtils.APP_RES_PATH_MMC;
			}

			// Only a debuggable build with a debug/Debug marker file in either data directory logs
			// next to the data, preferring the phone path; otherwise the log goes to the private
			// "logs" directory.
			if (isDebuggable(this)) {
				if (new File(phoneDataPath + "debug" + ".txt").exists()
						|| new File(mmcDataPath + File.separator + "debug"
								+ ".txt").exists()
						|| new File(phoneDataPath + File.separator + "Debug"
								+ ".txt").exists()
						|| new File(mmcDataPath + File.separator + "Debug"
								+ ".txt").exists()) {
					if (phoneDataPath.length() != 0) {
						logFilePath = phoneDataPath + File.separator
								+ LOG_FILE_NAME;
					} else if (mmcDataPath.length() != 0) {
						logFilePath = mmcDataPath + File.separator
								+ LOG_FILE_NAME;
					}
				}
			}

			if (logFilePath == null) {
				// getDir creates the private directory if missing, e.g. the path ends in the app's
				// logs directory followed by "/applog.txt".
				File d = (File) getDir("logs", Context.MODE_PRIVATE);
				logFilePath = d.getAbsolutePath() + File.separator
						+ LOG_FILE_NAME;
			}
		}

		return logFilePath;
	}

	/**
	 * Returns true if network position location is enabled.
	 * 
	 * @return Returns true if network position location is enabled.
	 */
	@SuppressWarnings("ResourceType")
	public boolean isNetworkPositioningEnabled() {
		LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

		// A missing location service reports the provider as disabled.
		return locationManager == null ? false : locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Returns true if GPS location is enabled.
	 * 
	 * @return Returns true if GPS location is enabled.
	 */
	@SuppressWarnings("ResourceType")
	public boolean isGPSPositioningEnabled() {
		LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

		return locationManager == null ? false : locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Returns true if either GPS or network position location is enabled.
	 * 
	 * @return Returns true if either GPS or network position location is
	 *         enabled.
	 */
	@SuppressWarnings("ResourceType")
	public boolean isPositioningEnabled() {
		LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

		// True when either the GPS or the network provider is enabled.
		return locationManager == null ? false : (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * Tells whether the caller \p ctx is debuggable or not.
	 * 
	 * @param ctx
	 * @return True if debuggable.
	 */
	private boolean isDebuggable(Context ctx) {
		boolean debuggable = false;

		PackageManager pm = ctx.getPackageManager();
		try {
			ApplicationInfo appinfo = pm.getApplicationInfo(
					ctx.getPackageName(), 0);
			debuggable = (0 != (appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
			/* debuggable variable will remain false */
			e.printStackTrace();
		}

		return debuggable;
	}

	/**
	 * sets the full screen mode
	 * 
	 * @param bState
	 *            - full screen mode (true - statusbar/navbar hidden)
	 */
	public static void setFullScreenMode(boolean bState) {
		// The flag is stored first so that the current activity applies the new value immediately.
		isFullScreenMode = bState;
		executeFullScreenMode();
	}

	public void playSoundBegin() {
		// A prompt starting while a previous SCO playback's delayed end is pending only cancels
		// that end, keeping the open SCO link instead of tearing it down and reopening it.
		if (isSCOStreaming) {
			m_cancelScoStop = true;
		} else if (androidAudioManager != null) {
			// SCO path: transient exclusive focus, communication mode and SCO on with the speaker
			// off, so the prompt plays over the headset's call channel.
			if (CanPlayAsBluetoothCall() == true) {
				androidAudioManager.requestAudioFocus(null,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				androidAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				// Marked as streaming before startBluetoothSco, so endSound and the profile
				// listener will tear the link down even if the start threw.
				isSCOStreaming = true;
				androidAudioManager.setBluetoothScoOn(true);
				try {
					androidAudioManager.startBluetoothSco();
				} catch (Exception e) {
					R66Log.error(
							this,
							"R66Application.playSoundBegin(): androidAudioManager.startBluetoothSco() failed, e = "
									+ (e != null ? e.getMessage() : ""));
				}
				androidAudioManager.setSpeakerphoneOn(false);
			} else {
				// Non-SCO path takes ducking focus, so other audio is lowered instead of paused
				// while the prompt plays.
				androidAudioManager.requestAudioFocus(null,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
				// Speaker-only mode saves the current audio state, then suspends A2DP output; if
				// that reports failure it switches the mode and turns the speaker on, with the
				// mode depending on the API level.
				if (isPlayOnlyOnDeviceSpeaker) {
					if (getBluetoothState() != BluetoothState.BluetoothDisconnected) {
						StorePreviousAudioState();

						boolean hasBeenaSucess = setupBluetoothA2DP(false);
						if (hasBeenaSucess == false) {
							if (Build.VERSION.SDK_INT > 23) {
								androidAudioManager
										.setMode(AudioManager.MODE_IN_COMMUNICATION);
							} else {
								androidAudioManager
										.setMode(AudioManager.MODE_RINGTONE);
							}
							androidAudioManager.setSpeakerphoneOn(true);
							androidAudioManager.setBluetoothScoOn(true);
						}
					}
				}
			}
		}
	}

	private void endSound() {
		if (androidAudioManager != null) {
			// Skips the SCO teardown when a new prompt has set m_cancelScoStop in the meantime;
			// focus is still abandoned below.
			if (isSCOStreaming && !m_cancelScoStop) {
				androidAudioManager.setBluetoothScoOn(false);
				try {
					androidAudioManager.stopBluetoothSco();
				} catch (Exception e) {
					R66Log.error(
							this,
							"R66Application.playSoundEnd(): androidAudioManager.stopBluetoothSco() failed, e = "
									+ (e != null ? e.getMessage() : ""));
				}
				androidAudioManager.setSpeakerphoneOn(true);
				androidAudioManager.setMode(AudioManager.MODE_NORMAL);
				isSCOStreaming = false;
			} else if (isPlayOnlyOnDeviceSpeaker) {
				if (getBluetoothState() != BluetoothState.BluetoothDisconnected) {
					boolean hasBeenaSucces = setupBluetoothA2DP(true);
					if (!hasBeenaSucces)
						RestorePreviousAudioState();
				}
			}
			androidAudioManager.abandonAudioFocus(null);
		}
	}

	public void playSoundEnd() {
		if (isSCOStreaming) {
			// The SCO teardown is delayed 50 ms so a prompt that follows within that window can
			// cancel it: end at 0 ms and begin at 20 ms leaves the link up when endSound runs at
			// 50 ms.
			m_cancelScoStop = false;

			Runnable rnb = new Runnable() {
				public void run() {
					endSound();
				}
			};
			R66Application.getInstance().getUIHandler()
					.postDelayed(rnb, 50);
		} else {
			endSound();
		}
	}

	public void EnablePlayAsBluetoothCall(boolean value) {
		isPlayingAsBluetoothCallEnabled = value;
	}

	public void EnablePlayOnDeviceSpeakerInsteadOfBluetooth(boolean value) {
		isPlayOnlyOnDeviceSpeaker = value;
	}

	private BluetoothState getBluetoothState() {
		// SCO when the headset proxy has connected devices and A2DP is off, A2DP when A2DP is on,
		// otherwise disconnected; requires init to have set the audio manager.
		return ((m_BluetoothHeadsetProfile != null)
				&& (m_BluetoothHeadsetProfile.getConnectedDevices() != null)
				&& (m_BluetoothHeadsetProfile.getConnectedDevices().size() > 0) && (androidAudioManager
				.isBluetoothA2dpOn() == false)) ? BluetoothState.BluetoothSCO
				: androidAudioManager.isBluetoothA2dpOn() ? BluetoothState.BluetoothA2DP
						: BluetoothState.BluetoothDisconnected;
	}

	public boolean CanPlayAsBluetoothCall() {
		// Any of three conditions rules SCO out: the option disabled, no audio manager, or
		// speaker-only mode.
		if (isPlayingAsBluetoothCallEnabled != true)
			return false;

		if (androidAudioManager == null) {
			return false;
		}

		if (isPlayOnlyOnDeviceSpeaker) {
			return false;
		}

		m_BluetoothState = getBluetoothState();

		if (m_BluetoothState == BluetoothState.BluetoothA2DP) {
			// With A2DP active the playing state is taken from whether music is playing right now,
			// overriding the value from the broadcast.
			m_BluetoothA2DPPlayingState = androidAudioManager.isMusicActive() ? BluetoothA2dp.STATE_PLAYING
					: BluetoothA2dp.STATE_NOT_PLAYING;
		}

		// SCO must be available off call, and either a headset is connected over SCO or A2DP is on
		// but idle; e.g. A2DP on with music playing returns false.
		final boolean canPlayAsBluetoothCall = androidAudioManager
				.isBluetoothScoAvailableOffCall()
				&& ((m_BluetoothState == BluetoothState.BluetoothSCO) || ((androidAudioManager
						.isBluetoothA2dpOn()) && (m_BluetoothA2DPPlayingState == BluetoothA2dp.STATE_NOT_PLAYING)));

		return canPlayAsBluetoothCall;
	}

	public void SetTTSTobePlayedWhenSCO(final Runnable rnb) {
		if (getApplicationContext() != null) {
			// The SCO state broadcast is sticky, so registering also delivers the last state; once
			// the state is connected the runnable is posted 2000 ms later and the receiver
			// unregisters itself.
			getApplicationContext().registerReceiver(new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							if (intent != null) {

								int state = -1;
								state = intent
										.getIntExtra(
												AudioManager.EXTRA_SCO_AUDIO_STATE,
												-1);
								if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
									getUIHandler().postDelayed(rnb, 2000);
									getApplicationContext().unregisterReceiver(this);
								}
							}
						}
					},
					new IntentFilter(
							AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
		}
	}

	public void unmute() {
		if (androidAudioManager != null) {
			// Acts only when the tracked volume is exactly zero; it starts at -1, so nothing
			// happens before onEngineInit.
			if (m_nMusicStreamVolume == 0) {
				// Sets half the maximum, rounded up: a maximum of 15 gives 8 and a maximum of 7
				// gives 4.
				androidAudioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC,
						(androidAudioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + 1) / 2,
						AudioManager.FLAG_PLAY_SOUND);				
			}
		}
	}

	public static void executeFullScreenMode() {
		// The current activity is cast to R66ActionBarActivity, so every activity that can be
		// current must extend it.
		if (Native.getCurrentActivity() != null) {
			((R66ActionBarActivity) Native.getCurrentActivity())
					.executeFullScreenMode(isFullScreenMode);
		}
	}

	public String getStringPreferenceValue(String preferenceKey) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		return settings.getString(preferenceKey, null);
	}

	public void setPreferenceValue(String preferenceKey, String preferenceValue) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(preferenceKey, preferenceValue);
		editor.commit();
	}

	public void setPreferenceValue(String preferenceKey, boolean preferenceValue) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(preferenceKey, preferenceValue);
		editor.commit();
	}

	public boolean getBooleanPreferenceValue(String preferenceKey) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		return settings.getBoolean(preferenceKey, false);
	}

	public void setPreferenceValue(String preferenceKey, int preferenceValue) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);

		if (pref != null) {
			final SharedPreferences.Editor e = pref.edit();

			if (e != null) {
				e.putInt(preferenceKey, preferenceValue).commit();
			}
		}
	}

	public int getIntPreferenceValue(String preferenceKey) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		// A missing int entry reads as -1.
		return settings.getInt(preferenceKey, -1);
	}

	public double getDoublePreferenceValue(String preferenceKey) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Doubles are stored as their raw long bits, e.g. 1.0 as 0x3FF0000000000000; a missing key
		// reads as 0L, which is 0.0.
		return Double.longBitsToDouble(settings.getLong(preferenceKey, 0));
	}

	public void setPreferenceValue(String preferenceKey, double preferenceValue) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(preferenceKey, Double.doubleToLongBits(preferenceValue));
		editor.commit();
	}

	public void registerScreenRotationObserver() {
		// The observer is created on first use; each call registers it again for the auto-rotation
		// setting.
		if (screenRotationObserver == null) {
			initContentObserver();
		}

		getContentResolver().registerContentObserver(
				Settings.System
						.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
				false, screenRotationObserver);
	}

	public void unregisterScreenRotationObserver() {
		if (screenRotationObserver != null) {
			getContentResolver().unregisterContentObserver(
					screenRotationObserver);
		}
	}

	private void initContentObserver() {
		screenRotationObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				updateRequestedOrientation();
			}
		};
	}

	public void updateRequestedOrientation() {
		REQUESTED_ORIENTATION = getRequestedOrientation();

		if (activityStack != null && activityStack.size() != 0) {
			// Each activity in the stack gets the orientation recomputed from the system setting.
			for (Activity r66Activity : activityStack) {
				r66Activity.setRequestedOrientation(REQUESTED_ORIENTATION);
			}
		}
	}

	private int getRequestedOrientation() {
		int accelerometer_rotation = getAccelerometerRotationSettingsValue();
		// A setting of 0 (rotation locked) gives SCREEN_ORIENTATION_USER; 1 or a missing setting
		// (-1) gives full sensor.
		return accelerometer_rotation == SCREEN_ROTATION_DISABLED ? ActivityInfo.SCREEN_ORIENTATION_USER
				: ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
	}

	private int getAccelerometerRotationSettingsValue() {
		return Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, -1);
	}

	public static int getAndroidAPILevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * One queued billing request; fields are set once in the constructor and only read afterwards.
	 */
	private class R66BillingOperation {
		private R66BillingOperationType type;
		private String itemId;
		private Purchase purchase;
		private boolean subscription;

		public R66BillingOperation(R66BillingOperationType type,
				String itemId, Purchase purchase, boolean subscription) {
			this.type = type;
			this.itemId = itemId;
			this.purchase = purchase;
			this.subscription = subscription;
		}

		public R66BillingOperationType getType() {
			return type;
		}

		public String getItemId() {
			return itemId;
		}

		public Purchase getPurchase() {
			return purchase;
		}

		public boolean isSubscription() {
			return subscription;
		}
	}

	private enum R66BillingOperationType {
		R66BOTBuy, R66BOTConsume, R66BOTGetInventory, R66BOTValidate
	}

	/**
	 * Processes the purchase flow's activity result; each outcome ends by informing
	 * mPurchaseFinishedListener, which starts the next billing operation.
	 */
	protected void handleBillingResponse(int requestCode, int resultCode, Intent data) {
		logDebug("Handle Billing response.");

        // The helper's pending async operation is ended first so that the next queued operation
        // can start.
        if (mHelper != null)
            mHelper.endAsyncOperation();
		
        // Without result data the native side receives an empty transaction for the current item
        // before the failure is reported.
        if (data == null) { 
			logDebug("Null data in IAB activity result.");
			
			IabResult result = new IabResult(-1002, "Null data in IAB result");
			if (currentBillingOperation != null)
				Native.validateTransaction("", currentBillingOperation.getItemId());
			if (mPurchaseFinishedListener != null)
				mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
			return;
		}
        else if (currentBillingOperation == null && interruptedBuyOperation == null) {
			logDebug("Problem purchashing item.");

            IabResult result = new IabResult(-1000, "Problem purchashing item.");
        	if (mPurchaseFinishedListener != null)
        		mPurchaseFinishedListener.onIabPurchaseFinished(result, null);        	
        }
        else {
        	int responseCode = IabHelper.getResponseCodeFromIntent(data);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            
            if (purchaseData != null)
                logDebug("IAB activity result - purchaseData: " + purchaseData.replaceAll("\\{","\'\\{\'").replaceAll("\\}","\'\\}\'"));
            if (signature != null)
                logDebug("IAB activity result - signature: " + signature.replaceAll("\\{","\'\\{\'").replaceAll("\\}","\'\\}\'"));

            IabResult result;
            
            // Success needs both an OK activity result and a zero billing response; an OK result
            // with another response is reported with that response code.
            if (resultCode == Activity.RESULT_OK && responseCode == 0) {
                if (purchaseData == null || signature == null) {
                    result = new IabResult(-1008, "IAB returned null purchaseData or dataSignature");
                    String itemId;
                    // The item falls back from the current operation to an interrupted buy, then
                    // to "-1".
                    if (currentBillingOperation != null)
                    	itemId = currentBillingOperation.getItemId();
                    else if (interruptedBuyOperation != null)
                    	itemId = interruptedBuyOperation.getItemId();
                    else 
                    	itemId = "-1";
                    Native.validateTransaction("", itemId);
                    
                    // The interrupted buy is used for at most one result and cleared here and
                    // after the success branch.
                    interruptedBuyOperation = null;
                	if (mPurchaseFinishedListener != null)
                		mPurchaseFinishedListener.onIabPurchaseFinished(result, null);        	
                    return;
                }

                result = new IabResult(0, null);

            	final String jObjString = getTransactionJSONAsString(signature, purchaseData);
                
    			if (jObjString != null)
    				logDebug("IAB activity result - jObj: " + jObjString.replaceAll("\\{","\'\\{\'").replaceAll("\\}","\'\\}\'"));
    			// The signature and purchase data go to the native side as one JSON string, tagged
    			// with the same item id fallback as above.
    			Native.validateTransaction(jObjString, currentBillingOperation != null ? currentBillingOperation.getItemId() : interruptedBuyOperation != null ? interruptedBuyOperation.getItemId() : "-1");
                
    			interruptedBuyOperation = null;
            } else if (resultCode == Activity.RESULT_OK) {
                // result code was OK, but in-app billing response was not OK.
                result = new IabResult(responseCode, "Problem purchashing item.");                
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(-1005, "Purchase cancelled by user.");
            } else {
                result = new IabResult(-1006, "Unknown purchase response.");
            }
            
			if (result != null) {
	        	if (mPurchaseFinishedListener != null)
	        		mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
			}
        }
	}

    private void consume(Purchase purchaseToConsume) {
    	// A null purchase cannot be consumed, so the queue moves on directly.
    	if (purchaseToConsume == null) {
    		executeNextBillingOperation();
    		return;
    	}
    	
        logDebug("Consume purchase - purchaseToken: " + purchaseToConsume.getToken());

        // Ends whatever async operation the helper still records before starting the consume;
        // mConsumeFinishedListener continues the queue.
        mHelper.endAsyncOperation();
        mHelper.consumeAsync(purchaseToConsume, mConsumeFinishedListener);        
    }

	/**
	 * Called during a get-inventory operation, so each owned SKU is queued as a validate operation
	 * at the front via offerFirst; owned a, b, c end up run as c, b, a before anything queued
	 * earlier.
	 */
	private void validateOwnedInAppProduct(Inventory inventory) {
    	logDebug("Validate owned purchases");
    	
    	if (inventory == null) {
        	logDebug("Validate owned purchases - inventory is NULL");
    	}
    	else {
        	// Do we have the purchased products?
        	final ArrayList<String> ownedInAppProducts = (ArrayList<String>) inventory.getAllOwnedSkus("inapp");
        	if (ownedInAppProducts == null || ownedInAppProducts.size() == 0) {
            	logDebug("Validate owned purchases - NO owned inApp products");
        	}
        	else {
        		for (String productSku : ownedInAppProducts) {
    				final Purchase inAppPurchase = inventory.getPurchase(productSku);
    				validatePurchase(productSku, inAppPurchase);
        		}
        	}        	
    	}    	
	}

	/**
	 * Consumes the purchase matching the current operation's item; false when nothing matches, so
	 * the caller moves on.
	 */
	private boolean consumeOwnedInAppProduct(Inventory inventory) {
    	logDebug("Consume owned purchases");
    	boolean successfullExecution = false;
    	
    	if (inventory == null) {
        	logDebug("Consume owned purchases - inventory is NULL");
    	}
    	else {
        	// Do we have the purchased products?
        	final ArrayList<String> ownedInAppProducts = (ArrayList<String>) inventory.getAllOwnedSkus("inapp");
        	if (ownedInAppProducts == null || ownedInAppProducts.size() == 0) {
            	logDebug("Consume owned purchases - NO owned inApp products");
        	}
        	else {
    			if (currentBillingOperation != null && currentBillingOperation.getItemId().length() > 0) {
    				final Purchase inAppPurchase = inventory.getPurchase(currentBillingOperation.getItemId());
    				
    				R66Log.debug(this, "R66Application.consumeOwnedInAppProduct(): currentBillingOperation.ItemID = " + currentBillingOperation.getItemId());
    				
    				if (inAppPurchase != null) {
        				R66Log.debug(this, "R66Application.consumeOwnedInAppProduct(): inAppPurchase.SKU = " + inAppPurchase.getSku());
    		    		
        				consume(inAppPurchase);
        				successfullExecution = true;
    				}
    			}
        	}        	
    	}
    	
    	return successfullExecution;
	}
	
	/**
	 * Sends the purchase to the native side; the queue advances later through validationCompleted,
	 * or immediately when the purchase is null and false is returned.
	 */
	private boolean validatePurchase(Purchase purchaseToValidate) {
		boolean successfullExecution = false;
		
		if (purchaseToValidate != null) {
			final String jObjString = getTransactionJSONAsString(purchaseToValidate.getSignature(), purchaseToValidate.getOriginalJson());
			R66Log.debug(this, "R66Application.validatePurchase()");
			Native.validateTransaction(jObjString, purchaseToValidate.getSku());
			successfullExecution = true;
		}
		
		return successfullExecution;
	}

	private String getTransactionJSONAsString(final String signature, final String data) {
    	// Anonymous JSONObject subclass filled in its instance initializer, giving
    	// {"signature":...,"data":...}; putting a null value removes the key, so a null signature
    	// leaves only "data".
    	final JSONObject jObj = new JSONObject() {
	    	{
	    		try
	    		{
		    		put("signature", signature);
		    		put("data", data);
	    		}
	    		catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    	}
	    };
	    
	    return jObj.toString();
	}

    /**
     * Debug-only dump of the inventory, called when the build is debuggable.
     */
    private void displayPurchases(Inventory inventory) {
    	if (inventory != null) {
            ArrayList<String> ownedProducts = (ArrayList<String>) inventory.getAllOwnedSkus();        
            if (ownedProducts != null) {
            	logDebug("All [" + ownedProducts.size() + "] owned products: ");
            	for (int i = 0; i < ownedProducts.size(); i++) {
            		String item = ownedProducts.get(i);
            		if (item != null)
                		logDebug("     " + item.replaceAll("\\{","\'\\{\'").replaceAll("\\}","\'\\}\'"));            			
            	}
            }
            
            ArrayList<Purchase> purches = (ArrayList<Purchase>) inventory.getAllPurchases();        
            if (purches != null) {
            	logDebug("All [" + purches.size() + "] purchases: ");
            	for (int i = 0; i < purches.size(); i++) {
            		Purchase item = purches.get(i);
            		if (item != null) {
                		logDebug("---------------------------------------------------------------------------");
                		logDebug("     item type: " + item.getItemType());
                		logDebug("     orderID: " + item.getOrderId());
                		
                		String json = item.getOriginalJson();
                		if (json != null)
                    		logDebug("     originalJson: " + json.replaceAll("\\{","\'\\{\'").replaceAll("\\}","\'\\}\'"));
                		
                		logDebug("     purchase state: " + item.getPurchaseState());
                		logDebug("     package name: " + purches.get(i).getPackageName());
                		logDebug("     signature: " + item.getSignature());
                		logDebug("     sku: " + item.getSku());
                		logDebug("     token: " + item.getToken());
            		}            			
            	}
            	
            	logDebug("");
            	logDebug("");
            }
    	}
    }
    
    public void buyItem(String itemId, boolean subscription) {
    	R66Log.debug(this, String.format("itemId: %s, subscription: %b", itemId, subscription));
    	
    	// Queued at the back; it runs at once only when no operation is current.
    	boolean execute = registerBillingOperation(R66BillingOperationType.R66BOTBuy, itemId, null, subscription, false);
    	executeOperation(execute);
    }

    public void consumePurchase(String itemId) {
    	// When the current operation already carries the purchase for this SKU it is consumed
    	// directly instead of querying the inventory again.
    	if (currentBillingOperation != null && currentBillingOperation.getPurchase() != null
                && currentBillingOperation.getPurchase().getSku().equals(itemId)) {
    		consume(currentBillingOperation.getPurchase());
    	} else {
    		boolean execute = registerBillingOperation(R66BillingOperationType.R66BOTConsume, itemId);
    		executeOperation(execute);
    	}
    }
    
    public void validatePurchase(final String itemId, Purchase inAppPurchase) {
    	// Queued at the front so validation runs before requests already waiting.
    	boolean execute = registerBillingOperation(R66BillingOperationType.R66BOTValidate, itemId, inAppPurchase, false, true);
    	executeOperation(execute);
    }
    
    public void consumeOwnedProducts() {
    	// An empty item id makes getPurchasedItems query the full inventory.
    	boolean execute = registerBillingOperation(R66BillingOperationType.R66BOTGetInventory, "");
    	executeOperation(execute);    	
    }
    
    /**
     * Native callback after a transaction check; only a consumable product validated without error
     * is consumed, every other result advances the queue.
     */
    public void validationCompleted(String productId, int resultCode, boolean consumable) { 
    	R66Log.debug(this, "R66Application.validationCompleted:() productId = " + productId + ", resultCode = " + String.valueOf(resultCode) + ", consumable = "+ String.valueOf(consumable));
    	
    	if (consumable && resultCode == R66Error.KNoError.intValue) {
    		consumePurchase(productId);
    	} else {
    		executeNextBillingOperation();
    	}
    }
    
    public boolean currentOperationIsBuy() {
    	return currentBillingOperation != null && currentBillingOperation.getType() == R66BillingOperationType.R66BOTBuy;
    }
    
    public void resetCurrentOperation() {
    	// An interrupted buy is remembered so that handleBillingResponse can still tag a late
    	// result with its item.
    	if (currentOperationIsBuy()) {
    		interruptedBuyOperation = currentBillingOperation;
    	}
    	
    	currentBillingOperation = null;
    	
    	// The helper is disposed, but queued operations stay; the next executeOperation call
    	// creates a new helper.
    	if (mHelper != null) {
    		resetBillingHelper();
    	}
    }
    
    public void checkIfIabIsSupported() {
		// A separate helper used only to probe support; mIabSupportedListener disposes it when
		// setup finishes.
		if (mIabCheckHelper == null) {
			mIabCheckHelper = new IabHelper(this, base64EncodedPublicKey);
	        mIabCheckHelper.enableDebugLogging(isDebuggable);
		}

		if (!mIabCheckHelper.setupDone()) {
			mIabCheckHelper.startSetup(mIabSupportedListener);
		}
    }
    
    public static void setIsInAppBillingSupported(boolean bValue) {
    	isInAppBillingSupported = bValue;
    }
    
    protected void setBillingHelper() {
		// Setup is asynchronous; mIabSetupListener runs the current operation on success or drops
		// the whole queue on failure.
		if (mHelper == null) {
			mHelper = new IabHelper(this, base64EncodedPublicKey);
	        mHelper.enableDebugLogging(isDebuggable);
		}

		if (!mHelper.setupDone()) {
			mHelper.startSetup(mIabSetupListener);
		}
    }

    private void resetBillingHelper() {
    	if (mHelper != null) {
	        // dispose is only called on a helper whose setup completed.
	        if (mHelper.setupDone())
	        	mHelper.dispose();
	        mHelper = null;
    	}
    }

	// Called when the billing helper setup is complete
    protected IabHelper.OnIabSetupFinishedListener mIabSetupListener = new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {
    		if (result != null)
    			logDebug("Setup finished - result: " + result.toString().replaceAll("\\{","\'\\{\'").replaceAll("\\}","\'\\}\'"));
            // A failed setup shows an error dialog only for a buy, choosing the
            // service-unavailable text when the response is 3 and the generic error otherwise.
            if (!result.isSuccess()) {
            	// Oh noes, there was a problem.
                if (currentBillingOperation != null
                		&& currentBillingOperation.getType() == R66BillingOperationType.R66BOTBuy) {
	                if (result.getResponse() == 3)
	                	inAppMessage = getResources().getString(R.string.eStrBillingServiceUnavailable);
	                else
	                	inAppMessage = getResources().getString(R.string.eNStrError);
	                if (Native.getTopActivity() != null)
		                ((R66Activity) Native.getTopActivity()).showBillingErrorDialog(149, inAppMessage);
                }
                iabSetupFailed();                
            } else {
            	logDebug("Setup successful.");
                setupFinished();   
            }
        }            
    };
    
    protected IabHelper.OnIabSetupFinishedListener mIabSupportedListener = new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {
        	
        	// The probe result sets the static flag and the probe helper is released.
        	isInAppBillingSupported = result.isSuccess();

        	if (mIabCheckHelper != null)
        	{
	        	if (mIabCheckHelper.setupDone())
	        		mIabCheckHelper.dispose();
	        	mIabCheckHelper = null;        		
        	}
        	
        	R66Log.debug(this, "R66Application.OnIabSetupFinishedListener[mIabSupportedListener]: isInAppBillingSupported = " + isInAppBillingSupported);
        }
    };
    
    protected IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        	logDebug("Query inventory finished.");    
        	
            // A failed query just moves on; a successful one queues validations for owned
            // products, then moves on.
            if (result.isFailure()) {
            	executeNextBillingOperation();
            } else {
            	// does the user have the product?
            	logDebug("Query inventory was successful.");
            	
            	if (isDebuggable)
            		displayPurchases(inventory);
            	
            	validateOwnedInAppProduct(inventory);
            	executeNextBillingOperation();
            }
        }
    };

    protected IabHelper.QueryInventoryFinishedListener mGotInventoryBySKUListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        	
        	logDebug("Query inventory finished.");    
        	// Used for consume operations; when nothing matched, consumeOwnedInAppProduct returns
        	// false and the queue advances here.
        	if (result.isFailure()) {
        		executeNextBillingOperation();
        	} 
        	else {
        		if (!consumeOwnedInAppProduct(inventory))
        			executeNextBillingOperation();
        	}
        }
    };
    
    // Callback for when a purchase is finished
    protected IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
    		if (result != null && purchase != null)
    			logDebug("Purchase finished: " + result.toString().replaceAll("\\{","\'\\{\'").replaceAll("\\}","\'\\}\'") + ", purchase: " + 
    					 purchase.toString().replaceAll("\\{","\'\\{\'").replaceAll("\\}","\'\\}\'"));
        	
            // Any failure whose response is not 1 shows an error dialog; in both branches the next
            // operation is started.
            if (result.isFailure() && result.getResponse() != 1) {
            	inAppMessage = getResources().getString(R.string.eNStrError);
            	if (Native.getTopActivity() != null)
            		((R66Activity) Native.getTopActivity()).showBillingErrorDialog(150, inAppMessage);
            	executeNextBillingOperation();
                return;
            }
            else {
	    		logDebug("Purchase successful.");
            	executeNextBillingOperation();
            }
        }
    };
    
    protected IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
    		if (purchase != null && result != null)
    			logDebug("Consumption finished. Purchase: " + purchase.toString().replaceAll("\\{","\'\\{\'").replaceAll("\\}","\'\\}\'")
                    				+ ", result: " + result.toString().replaceAll("\\{","\'\\{\'").replaceAll("\\}","\'\\}\'"));

            // The queue advances whatever the consume result was.
            executeNextBillingOperation();
        }
    };
    
    public void setupFinished() {
    	executeBillingOperation();
    }
    
    public void iabSetupFailed() {
    	// A setup failure drops the helper, the current operation and every queued operation.
    	resetBillingHelper();

		currentBillingOperation = null;
    	if (billingOperations != null)
    		billingOperations.clear();
	    billingOperations = null;
    }
    
    private void executeOperation(boolean execute) {
    	// Three cases: no helper creates one and waits for setup; an existing helper with execute
    	// true runs the current operation now; with execute false the request stays queued.
    	if (mHelper == null)
    		setBillingHelper();
    	else 
    		if (execute)
    			executeBillingOperation();
    }
    
    private void executeBillingOperation() {
    	if (currentBillingOperation == null)
    		executeNextBillingOperation();
    	else
    		switch (currentBillingOperation.getType()) {
	    	case R66BOTBuy:
	    	{
	    		// A buy that cannot start, for lack of a top activity, is skipped.
	    		if (!executeBuyItemOperation())
	    			executeNextBillingOperation();
	    	}
	    		break;
	    	case R66BOTConsume:
	    	// Consume and get-inventory share one query routine; getPurchasedItems tells them
	    	// apart by type.
	    	case R66BOTGetInventory: //Same procedure
	    	{    		
	    		executeGetInventoryOperation();
        	}
	    		break;
	    	case R66BOTValidate: {
	    		executeValidatePurchaseOperation();
        	}
	    		break;
	    	default:
	    		break;
    	}
    }

    private void executeNextBillingOperation() {
    	if (billingOperations != null && billingOperations.size() > 0) {
    	    // Takes the front of the deque as the new current operation and runs it on the
    	    // existing or a new helper.
    	    currentBillingOperation = billingOperations.poll();
    	    executeOperation(true);
    	}
    	else {
    		R66Log.debug(this, "executeNextBillingOperation -- zilch billing operations");    		
    		// With nothing left the helper is disposed, so the next request starts a fresh setup.
    		currentBillingOperation = null;
    		resetBillingHelper();
    	}
    }

	private boolean executeBuyItemOperation() {
		boolean successfullExecution = false;
		
		if (currentBillingOperation != null) {
			R66Log.debug(this, "R66Application.executeBuyItemOperation(): itemId = " + currentBillingOperation.getItemId());
			R66Log.debug(this, "R66Application.executeBuyItemOperation(): subscription = " + currentBillingOperation.isSubscription());
		
			final Activity a = getTopStackActivity();
			
			// The purchase flow needs an activity to launch from; the top of the stack is used
			// with an empty payload, and the result is handled in handleBillingResponse.
			if (a != null) {
				String payload = "";
				
				if (currentBillingOperation.isSubscription())
					mHelper.launchSubscriptionPurchaseFlow(a, currentBillingOperation.getItemId(), 
												   		   RC_REQUEST, mPurchaseFinishedListener, payload);
				else {
					mHelper.launchPurchaseFlow(a, currentBillingOperation.getItemId(), 
											   RC_REQUEST, mPurchaseFinishedListener, payload);
				}

				successfullExecution = true;
			}
		}
		
		return successfullExecution;
	}
	
	private void executeValidatePurchaseOperation() {
		if (currentBillingOperation != null) {
			if (!validatePurchase(currentBillingOperation.getPurchase())) {
				executeNextBillingOperation();
			}
		}
	}
	
	public void executeGetInventoryOperation() {
		if (!getPurchasedItems()) {
			executeNextBillingOperation();
		}
	}
	
	private boolean getPurchasedItems() {
	   	boolean successfullExecution = false;

	   	if (currentBillingOperation != null) {
   			if (currentBillingOperation.getType() == R66BillingOperationType.R66BOTConsume) {

   				final String itemId = currentBillingOperation.getItemId();
   				// A consume without an item id cannot be queried, so false is returned and the
   				// queue advances.
   				if (itemId != null && itemId.length() > 0) {   				
   					final ArrayList<String> skuList = new ArrayList<String>();
   					skuList.add(itemId); 
   					mHelper.queryInventoryAsync(true, skuList, mGotInventoryBySKUListener);
   				}
   				else
       	        	return successfullExecution;
   			}
   			else
   				mHelper.queryInventoryAsync(true, mGotInventoryListener);
   			
   			successfullExecution = true;
   		}
	   	
	   	return successfullExecution;
	}

	private boolean registerBillingOperation(R66BillingOperationType type, String itemId) {
		return registerBillingOperation(type, itemId, null, false, false);
	}
	
	/**
	 * Trace: when idle, buyItem(x) makes x current and returns true; while x runs, buyItem(y) goes
	 * to the back and validatePurchase(z) to the front, so z runs before y.
	 */
	private boolean registerBillingOperation(R66BillingOperationType type, String itemId, Purchase purchase, boolean subscription, boolean toFront) {
		boolean exectable = false;
		
		if (currentBillingOperation == null) { //Can be executed now
			currentBillingOperation = new R66BillingOperation(type, itemId, purchase, subscription);
			exectable = true;
		}
		else { //Other operation(s) being executed. Add to the queue.
			if (billingOperations == null)
				billingOperations = new LinkedBlockingDeque<R66BillingOperation>();
			
			if (toFront) {
				billingOperations.offerFirst(new R66BillingOperation(type, itemId, purchase, subscription));
			}
			else {
				billingOperations.offerLast(new R66BillingOperation(type, itemId, purchase, subscription));
			}
		}
		
		return exectable;
	}
	
	public static boolean isInAppBillingSupported() {
		return isInAppBillingSupported;
	}

    /**
     * Billing debug output is written only in debuggable builds.
     */
    void logDebug(String msg) {
        if (isDebuggable)
        	R66Log.debug(this, TAG + ": " + msg);
    }

	private String inAppMessage;
	/*******  END : IN-APP BILLING METHODS *******/
	public String getFormattedDateTime(final Date p_datetime, final int p_format, final int p_style) {
		String formattedDateTime = null;

		if (null != p_datetime) {
			formattedDateTime = "";

			// ensure p_format range
			final int format = ( ( (p_format < 0) || 
								 (p_format >= EDateTimeFormat.values().length) ) ? 
								 0 : 
								 p_format);

			// convert format to ordinal parameter
			final int style;

			if ( null != EDateTimeFormat.values() )
				style = EDateTimeFormat.values()[format].style;
			else
				style = DateFormat.SHORT;

			// show date
			if (0 != (EDateTimeFormat.eDTFShowDate.style & p_style)) {
				DateFormat df = SimpleDateFormat.getDateInstance(style, getResources()
																 .getConfiguration()
																 .locale);
				formattedDateTime += df.format(p_datetime);
			}

			if (0 != (EDateTimeFormat.eDTFShowTime.style & p_style)) {
				// show time
				final DateFormat df;

				// The short style uses the system time format, which follows the device's
				// 12/24-hour setting; e.g. format 0 and style 768 gives the short date, a space,
				// then that time.
				if (style == EDateTimeFormat.eDTFShort.style) {
					df = android.text.format.DateFormat
							.getTimeFormat(this);
				}
				else {
					df = SimpleDateFormat.getTimeInstance(style,
							getResources().getConfiguration().locale);
				}

				if (formattedDateTime.length() > 0)
					formattedDateTime += " ";

				formattedDateTime += df.format(p_datetime);
			}

			R66Log.debug( R66Application.class, "FormattedDateTime: " + formattedDateTime, new Object[0] );
		}

		return formattedDateTime;
	}

	public boolean use24HoursFormat() {
		final String hourNotation;

		hourNotation = Settings.System.getString ( getContentResolver(), 
				Settings.System.TIME_12_24 );
		
		// Only the exact value "24" means 24-hour; a missing or "12" setting gives false.
		return (null == hourNotation) ?
				false :
				S24_HOUR_FORMAT.equals( hourNotation );
	}
	
	/**
	 * Use this value to control aliasing in GPU
	 * 
	 * @return 0 (no anti-aliasing)
	 */
	public static int getGPUAntialiasingValue(String gpuRenderer) {
		// Always 0, whatever renderer string is passed.
		int antiAliasingValue = 0; // no anti-aliasing

		return antiAliasingValue;
	}

	private boolean serviceIsRunning(String className) {
		final ActivityManager manager = (ActivityManager)
				getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager
			     .getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(service.service.getClassName())) {
				return true;
			}
		}

		return false;
	}

	public void startMagneticFieldListener(final boolean p_forceStart) {

	}

	public void stopMagneticFieldListener() {

	}

	public void setMagneticFieldListenerState(final boolean p_allowed) {

	}

	public boolean getSupportedFeatureFlag(int feature) {
		boolean value = true;
		// An index outside FeatureType gives false; EFTAlert keeps true, and head-up notifications
		// require API 21 or later.
		if (feature >= 0
				&& AppUtils.FeatureType.values().length > feature) {
			AppUtils.FeatureType f = AppUtils.FeatureType.values()[feature];
			switch (f) {
			case EFTViewContacts:
				value = isPickContactFeatureSupported;
				break;
			case EFTEditContacts:
				value = isEditContactFeatureSupported;
				break;
			case EFTCall:
				// The refresh is posted to the UI thread and the cached value is read right after,
				// so whether this call sees the refreshed value depends on when runOnUIThread runs
				// it.
				AppUtils.runOnUIThread(new Runnable() {
					public void run() {
						isCallFeatureSupported = AppUtils
								.isFeatureSupported(AppUtils.FeatureType.EFTCall
										.ordinal());
					}
				});
				value = isCallFeatureSupported;
				break;
			case EFTMagneticFieldDetection:
				value = isMagneticFiedlDetectionSupported;
				break;
			case EFTAlert:
				break;
			case EFTHeadUpNotifications:
				value = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? false : true;
				break;
			default:
				value = false;
				break;
			}
		} else
			value = false;

		return value;
	}

	/**
	 * Caches the device support flags for the optional features.
	 */
	public void initializeSupportedFeatureFlags() {
		// Enum ordinals are passed, so the FeatureType order must match what isFeatureSupported
		// expects.
		isCallFeatureSupported = AppUtils
				.isFeatureSupported(AppUtils.FeatureType.EFTCall.ordinal());

		isPickContactFeatureSupported = AppUtils
				.isFeatureSupported(AppUtils.FeatureType.EFTViewContacts
						.ordinal());

		isEditContactFeatureSupported = AppUtils
				.isFeatureSupported(AppUtils.FeatureType.EFTEditContacts
						.ordinal());

		isMagneticFiedlDetectionSupported = AppUtils
				.isFeatureSupported(AppUtils.FeatureType.EFTMagneticFieldDetection
						.ordinal());
	}

	public static void setScreenState(boolean screenState) {
		// Only the off state sends a broadcast; true does nothing, and only receivers holding
		// PERMISSION_SET_SCREEN_OFF get it.
		if (!screenState) {
			Intent screenStateIntent = new Intent(ACTION_SET_SCREEN_OFF);
			R66Application.getInstance().sendBroadcast(screenStateIntent, PERMISSION_SET_SCREEN_OFF);
		}
	}

	public static boolean isDefaultScreenStateON() {
		return defaultScreenStateON;
	}

	public static void setDefaultScreenStateON(boolean screenStateON) {
		defaultScreenStateON = screenStateON;
	}

	public static boolean isApplicationInSingleWindowMode () {
		return (applicationWindowMode == EApplicationWindowMode.EAWMSingleWindow); 
	}

	public static void acquireFullLock(final PowerManager p_powerManager) {
		if (null != p_powerManager) {
			// A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on as it is acquired;
			// the lock replaces whatever fullWakeLock held.
			fullWakeLock = p_powerManager.newWakeLock(
					PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
					"FULL WAKE LOCK");

			if (null != fullWakeLock) {
				fullWakeLock.acquire();
			}
		}
	}

	public static PowerManager.WakeLock fullWakeLock;

	public static void releaseFullWakeLock() {
		if (fullWakeLock != null) {
			// Released only while held, so calling this twice is harmless.
			if (fullWakeLock.isHeld()) {
				fullWakeLock.release();
			}
		}
	}

	public void StartAudioCapture(String path) {
		// Any recording in progress is stopped first, so only one recorder exists at a time.
		StopAudioCapture();

		mRecorder = new MediaRecorder();

		try {
			// MediaRecorder requires this order: source, output format, file and encoder, then
			// prepare before start.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setOutputFile(path);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			mRecorder.prepare();
		} catch (IOException e) {
			R66Log.error(
					this,
					"R66Application.StartAudioCapture(): exception = "
							+ (e != null ? e.toString() : ""));
			
			// On a prepare failure the recorder is dropped and recording does not start.
			mRecorder = null;
		}

		if (mRecorder != null) {
			mRecorder.start();
		}
	}

	public void StopAudioCapture() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void SaveDeviceLog(String path) {
		// Copies the log chosen by getLogFilePath to the given path.
		String privateLogPath = (getInstance().getLogFilePath());
		  	
		AppUtils.copyFile(privateLogPath, path);
	}
	
	public boolean isAppDebuggable() {
		return isDebuggable;
	}

	public boolean useMetricSystem() {
		String iso3 = getISO3CountryAtStartUp();
		R66Log.debug(this, "useMetricSystem(): iso3 = " + iso3);

		// Metric unless the ISO3 code is GBR or USA, ignoring case; e.g. "usa" gives false, and an
		// empty code from getISO3CountryAtStartUp gives true.
		return iso3 == null || iso3.length() != 3
				|| (!iso3.equalsIgnoreCase("GBR") && !iso3
						.equalsIgnoreCase("USA"));
	}
	

	class CBluetoothListener implements BluetoothProfile.ServiceListener {
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			// An A2DP connection sets the state directly; the headset proxy is kept so
			// getBluetoothState can check for connected headsets.
			if (profile == BluetoothProfile.A2DP) {
				m_BluetoothState = BluetoothState.BluetoothA2DP;
			} else if (profile == BluetoothProfile.HEADSET) {
				m_BluetoothHeadsetProfile = (BluetoothHeadset) proxy;
			}
		}

		@Override
		public void onServiceDisconnected(int profile) {
			// Disconnecting either profile marks Bluetooth as disconnected and, if a prompt is on
			// SCO, returns audio to the speaker in normal mode.
			m_BluetoothState = BluetoothState.BluetoothDisconnected;
			if (isSCOStreaming) {
				if (androidAudioManager != null) {
					androidAudioManager.setBluetoothScoOn(false);
					androidAudioManager.stopBluetoothSco();
					androidAudioManager.setSpeakerphoneOn(true);
					androidAudioManager.setMode(AudioManager.MODE_NORMAL);
					androidAudioManager.abandonAudioFocus(null);
				}
				isSCOStreaming = false;
			}
			
			m_BluetoothHeadsetProfile = null;
		}
	}
	
	public BackgroundDownloadService getBackgroundDownloadService() { return this.m_BackgroundDownloadService; }

	/**
	 * Watches all system settings, since init registers it with descendants included, and updates
	 * the cached music volume only when it changed.
	 */
	class SettingsContentObserver extends ContentObserver {
		public SettingsContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			
			if (androidAudioManager != null) {
				// checking if the music stream volume changed
				int nMusicStreamVolume = androidAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

				if (nMusicStreamVolume != m_nMusicStreamVolume) {
					R66Log.debug(this, "SettingsContentObserver.onChange(): nMusicStreamVolume = "
							+ nMusicStreamVolume + ", nPrevMusicStreamVolume = " + m_nMusicStreamVolume
							+ ", isAppInForeground = " + isAppInForeground());
					
					m_nMusicStreamVolume = nMusicStreamVolume;					
				}
			}
		}
	}

	class Use24HoursSettingContentObserver extends ContentObserver {
		public Use24HoursSettingContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Any change to the 12/24-hour setting is passed to the engine.
			Native.hourNotationChanged();
		}
	}

	/**
	 * Saves mode, speakerphone and SCO state so that RestorePreviousAudioState can put them back
	 * after a speaker-only prompt.
	 */
	private void StorePreviousAudioState() {
		m_previousAudioMode = androidAudioManager.getMode();
		m_SpeakerphoneOn = androidAudioManager.isSpeakerphoneOn();
		m_BluetoothScoOn = androidAudioManager.isBluetoothScoOn();
	}

	private void RestorePreviousAudioState() {
		androidAudioManager.setMode(m_previousAudioMode);
		androidAudioManager.setSpeakerphoneOn(m_SpeakerphoneOn);
		androidAudioManager.setBluetoothScoOn(m_BluetoothScoOn);
	}
	
	public void setIsFullScreenApp(boolean bValue) {
		m_bIsFullScreenApp = bValue;
	}
	
	public boolean isFullScreenApp() {
		return m_bIsFullScreenApp;
	}

	/**
	 * The first four entries carry DateFormat styles; the last two are bit flags combined in
	 * getFormattedDateTime's p_style.
	 */
	public enum EDateTimeFormat {
		eDTFShort(DateFormat.SHORT),
		eDTFMedium(DateFormat.MEDIUM),
		eDTFLong(DateFormat.LONG),
		eDTFFull(DateFormat.FULL),
		eDTFShowDate(256),
		eDTFShowTime(512);

		// definition
		int style;

		EDateTimeFormat(int p_value) {
			style = p_value;
		}
	}
	
	// suspends ( enabled == false ) or resumes Bluetooth A2DP media output
	private boolean setupBluetoothA2DP(boolean enabled) {
		boolean hasBeenaSuccess;
		
		// Returns the result of AudioSystem.setForceUse; the A2dpSuspended parameter is set in
		// both branches whether or not that call succeeded.
		if (enabled) {
			hasBeenaSuccess = AudioSystem.setForceUse(1, 4);
			androidAudioManager.setParameters("A2dpSuspended=false");
		} else {
			hasBeenaSuccess = AudioSystem.setForceUse(1, 10);
			androidAudioManager.setParameters("A2dpSuspended=true");
		}

		return hasBeenaSuccess;		
	}
}
