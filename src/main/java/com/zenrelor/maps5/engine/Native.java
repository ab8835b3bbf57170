/*
 * Bridges the Android side of the app and the native navigation engine: it loads the native
 * library, wraps the engine's functions in static methods, and gives the engine static callbacks
 * that reach the Android UI. Calls toward the engine take one of two routes. Either an EngineCall
 * runs the native method in callEngine, and a null from execute() is replaced by a default, or a
 * Runnable is posted to the engine handler when no answer is needed. Callbacks toward the UI are
 * mostly posted to the UI handler or to AppUtils.runOnUIThread. They act on shared static state:
 * the top, current and map activities, the EGL wrapper, the wake-lock bookkeeping and the
 * registered observers and listeners, which the posted work usually checks when it runs. The
 * native library has to be loaded, which loadLibrary does, before any native method can link, and
 * setCurrentActivity runs the tasks parked by waitForForegroundSwitch when an activity becomes
 * current again.
 */
package com.zenrelor.maps5.engine;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Patterns;
import android.webkit.WebView;

import com.zenrelor.maps5.downloadmaps.DownloadMapsManager;
import com.zenrelor.maps5.R;
import com.zenrelor.maps5.actionbar.R66ActionBarActivity;
import com.zenrelor.maps5.app.ISocialNetworkListener;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.config.AppConfig;
import com.zenrelor.maps5.egl.R66Egl;
import com.zenrelor.maps5.licenses.IExtrasOperationObserver;
import com.zenrelor.maps5.licenses.IKeySyncObserver;
import com.zenrelor.maps5.licenses.ILicensesListener;
import com.zenrelor.maps5.licenses.LicensesHelper;
import com.zenrelor.maps5.licenses.LicensesManager;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.map.ScreenReceiver;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.map.data.WGSPoint;
import com.zenrelor.maps5.mvc.GenericWebViewActivity;
import com.zenrelor.maps5.mvc.R66GenericActivity;
import com.zenrelor.maps5.mvc.SearchBarData;
import com.zenrelor.maps5.navigation.INavigation;
import com.zenrelor.maps5.navigation.INavigationObs;
import com.zenrelor.maps5.navigation.R66CommonUIRoute;
import com.zenrelor.maps5.network.OnlineModeHandler;
import com.zenrelor.maps5.notifications.NotificationsWebViewActivity;
import com.zenrelor.maps5.search2.contacts.ContactDataField;
import com.zenrelor.maps5.search2.contacts.ContactsUtil;
import com.zenrelor.maps5.settings.voices.VoicesManager;
import com.zenrelor.maps5.shortcuts.IInformationObserver;
import com.zenrelor.maps5.statistics.R66TripStatistics;
import com.zenrelor.maps5.taskscheduler.JobSchedulerUtil;
import com.zenrelor.maps5.tts.TTSPlayer;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.ByteBufferUtils;
import com.zenrelor.maps5.util.CommonUIConstants;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.web.WebAppInterface;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Every member is static and nothing keeps per-instance state, so the class acts as one namespace.
 * The native engine and the Android components both reach it through class-level calls, and the
 * static fields below are shared by every thread that touches them.
 */
public class Native {
	private static final String TAG = Native.class.getSimpleName();
	/**
	 * Base name handed to System.loadLibrary; System.mapLibraryName turns it into the platform
	 * file name that the backup loaders look for by absolute path.
	 */
	private static final String DEFAULT_NATIVE_LIBRARY_NAME = "R66Native";

	// Ordinals are exchanged with the native engine.
	public enum UnmanagedViewType{EUVTSendFeedback, EUVTContacts, EUVTSaveContacts, EUVTSendLandmark, EUVTCall};

	/**
	 * Resolved once in the static initializer and used for System.loadLibrary, for the
	 * security-manager link check and for the file-name mapping.
	 */
	public static final String NATIVE_LIBRARY_NAME;
	/**
	 * On Android, System.mapLibraryName adds the lib prefix and the .so suffix, so R66Native
	 * becomes libR66Native.so; both backup strategies in loadLibrary append this name to a
	 * directory.
	 */
	public static final String PLATFORM_LIBRARY_FILE_NAME;
	/**
	 * Absolute path of the application's native library directory, computed when the class is
	 * first initialized; the first backup strategy in loadLibrary looks for the library file here.
	 */
	public static final String APPLICATION_LIB_DIR;

	/**
	 * Guards Initialize so only one R66Egl is created per initialization cycle; UnInitialize
	 * clears it, and the next Initialize then replaces r66egl with a new instance.
	 */
	private static boolean initialized = false;
	/**
	 * Plain flag written by setMapVisible and read by isMapVisible; nothing else in this class
	 * reads or changes it.
	 */
	private static boolean mapVisible = false;
	/**
	 * Created by Initialize, including the lazy call from getR66Egl; while it is still null the
	 * Egl helpers below answer false instead of failing.
	 */
	private static R66Egl r66egl = null;

	/**
	 * Set by whichever of the three loading strategies in loadLibrary succeeds first; once true,
	 * loadLibrary returns KNoError without touching the file system again, and nothing here resets
	 * it.
	 */
	private static boolean libraryLoaded = false;
	/**
	 * Activity set through setTopActivity and read by most UI callbacks to launch intents, show
	 * dialogs or cast to an R66Activity subtype. Callers usually test it for null, and often for
	 * its type, when the posted work runs rather than when it was posted.
	 */
	private static Activity topActivity = null;

	/**
	 * Volatile so that UI callbacks and popToMap, which may run on different threads, see the
	 * latest value; a change from null to an activity is what setCurrentActivity treats as the app
	 * returning to the foreground.
	 */
	private static volatile Activity currentActivity = null;
	/**
	 * Copy-on-write list: executeTasksWaitingForForegroundSwitch iterates a snapshot, so it can
	 * remove each task inside its own loop without a ConcurrentModificationException, and tasks
	 * added during the loop wait for the next foreground switch.
	 */
	private static List<Runnable> tasksWaitingForForegroundSwitch = new CopyOnWriteArrayList<Runnable>(); 
	/**
	 * One-way flag raised by setAppIsAboutToExit; once it is set,
	 * notifyWhenUiReadyForNextConfirmation stops forwarding anything to the engine.
	 */
	private static boolean appIsAboutToExit = false;
	
	/**
	 * Listeners waiting for a social network answer. addSocialNetworkListener keeps them unique by
	 * identity, and sendSocialNetworkConfirmation removes each one it notifies, so a registration
	 * is answered at most once. The list is not synchronized.
	 */
	private static List<ISocialNetworkListener> socialNetworkListeners = new ArrayList<ISocialNetworkListener>();
	
	public static int surfaceWidth;
	public static int surfaceHeigth;

	static{
		surfaceWidth = 0;
		surfaceHeigth = 0;

		// The name is resolved into a local first and then assigned once to the final
		// NATIVE_LIBRARY_NAME, since a static final field allows only a single assignment in the
		// initializer.
		String nativeLibraryName = DEFAULT_NATIVE_LIBRARY_NAME;

		if(nativeLibraryName == null)
			nativeLibraryName = DEFAULT_NATIVE_LIBRARY_NAME;

		NATIVE_LIBRARY_NAME = nativeLibraryName;

		PLATFORM_LIBRARY_FILE_NAME = System.mapLibraryName(NATIVE_LIBRARY_NAME);
		// Runs when Native is first touched, so the application instance returned by
		// R66Application.getInstance() has to be available by then for the library directory to be
		// resolved.
		APPLICATION_LIB_DIR = AppUtils.getApplicationNativeLibraryDirectory(R66Application.getInstance()).getAbsolutePath();

		R66Log.info(Native.class, "Found PLATFORM_LIBRARY_FILE_NAME = " + PLATFORM_LIBRARY_FILE_NAME);
		R66Log.info(Native.class, "Found APPLICATION_LIB_DIR = " + APPLICATION_LIB_DIR);
	}

	/**
	 * Map activity registered through setMapActivity. Callbacks that drive the map (orientation
	 * lock, camera, menu, exit, touch events) test it for null because it is absent until the map
	 * screen exists.
	 */
	static MainMapActivity mainMapActivity = null;
	/**
	 * Number of map-control tasks posted by updateMapControl that have not yet run; it changes
	 * only inside synchronized (Native.class) blocks and decides whether the next task jumps the
	 * engine queue.
	 */
	static volatile int touchPending = 0;
	static boolean missingExtrasDownloadStarted = false;
	static boolean missingExtrasDownloadFinished = false;
	static DialogInterface.OnCancelListener missingResourcesCancelListener = null;

	/**
	 * Creates the EGL wrapper on first use through Initialize. Only a null field triggers that; an
	 * instance kept after UnInitialize, which does not clear the field, is returned as it is.
	 */
	public static R66Egl getR66Egl() {
		if(r66egl == null) {
			Initialize();
		}
		return r66egl;
	}

	/**
	 * Builds and initializes the R66Egl wrapper once per cycle. The guard flag is raised before
	 * the constructor runs, so a nested call made while initialize() is running returns without
	 * creating a second instance.
	 */
	public static void Initialize()
	{
		if( initialized == false)
		{
			initialized = true;
			r66egl = new R66Egl(null);
			r66egl.initialize();
		}
	}

	/**
	 * Finishes the EGL wrapper only when AppConfig reports OpenGL use and a wrapper exists, then
	 * clears the guard; the field keeps its old instance, and a later Initialize is what replaces
	 * it.
	 */
	public static void UnInitialize()
	{	
		if(AppConfig.getInstance().useOpenGl() && r66egl != null)
			r66egl.finish();
		initialized = false;
	}

	/**
	 * Returns 7 when Build.CPU_ABI is exactly armeabi-v7a and 5 for every other ABI; in this class
	 * the number only feeds the log line in loadLibrary.
	 */
	public static final int getLibraryArmVersion()
	{
		return (Build.CPU_ABI.equals("armeabi-v7a")? 7 : 5);
	}

	/**
	 * Tries three ways in order and stops at the first success: System.loadLibrary by name, then
	 * System.load from the application's library directory, then System.load from each directory
	 * listed in java.library.path. Returns KNoError on success or when the library is already
	 * loaded, and KNotFound when every attempt threw. In that case libraryLoaded stays false and
	 * the next call repeats the whole search.
	 */
	public static R66Error loadLibrary() { 		
		if( libraryLoaded == false )
		{
			R66Log.info(Native.class, "Native.loadLibrary() - Loading library ... ( ARMv" + getLibraryArmVersion() + " )");

			// When a security manager is installed, checkLink is asked about the library name; its
			// verdict is written to the log, and loading goes on either way.
			SecurityManager sManager = System.getSecurityManager();
			if( sManager != null )
			{
				R66Log.info(Native.class, "Native.loadLibrary() - Security manager present. Checking library loading permission.");
				boolean bAllowLoadLibrary = false;
				try
				{
					sManager.checkLink(NATIVE_LIBRARY_NAME);
					bAllowLoadLibrary = true;
				}
				catch( Throwable t)
				{
					R66Log.error(Native.class, "Native.loadLibrary() - Security manager reported exception. (" + t.getMessage() + ")");
				}
				R66Log.info(Native.class, "Native.loadLibrary() - Security manager reported library loading permission as '" + bAllowLoadLibrary + "'.");
			}

			// Loading embedded / bundle libraries.
			try
			{
				R66Log.info(Native.class, "Native.loadLibrary() - Trying to load bundled library ...");
				// Lets the runtime resolve the bundled library by name; any Throwable,
				// UnsatisfiedLinkError included, falls through to the backup strategies below.
				System.loadLibrary(NATIVE_LIBRARY_NAME);

				R66Log.info(Native.class, "Native.loadLibrary() - Successfully loaded bundled library.");
				libraryLoaded = true;
				return R66Error.KNoError;
			}
			catch( Throwable t )
			{
				t.printStackTrace();
				R66Log.error(Native.class, "Native.loadLibrary() - Library loading failed (reason: " + t.getMessage() + ").");
			}

			// Try to load some possible backup APP libraries.
			if ( libraryLoaded == false ) {

				// Try to load directly from the application lib directory.
				R66Log.info(Native.class, "Native.loadLibrary() - [BACKUP] Trying to manually search and load native library [Application libraries directory].");
				// Builds an absolute path such as APPLICATION_LIB_DIR/libR66Native.so, because
				// System.load needs a full path rather than a bare name.
				String applicationLibPath = APPLICATION_LIB_DIR+File.separatorChar+PLATFORM_LIBRARY_FILE_NAME;
				try {
					R66Log.info(Native.class, "Native.loadLibrary() - [BACKUP] Trying to load '"+applicationLibPath+"' ..");
					System.load(applicationLibPath);
					R66Log.info(Native.class, "Native.loadLibrary() - [BACKUP] Successfully loaded library '"+applicationLibPath+"' from application libs directory !");
					libraryLoaded = true;
					return R66Error.KNoError;
				} catch( Throwable t )
				{
					R66Log.warn(Native.class, "Native.loadLibrary() - [BACKUP] Could not load '"+applicationLibPath+"' !");
				}
			}

			// Try to load in the system library directories.
			if ( libraryLoaded == false ) {

				R66Log.info(Native.class, "Native.loadLibrary() - [BACKUP] Trying to manually search and load noative library [System libraries directory].");
				// Falls back to the current directory when the property is absent, and to ':' and
				// '/' for the separators, so the loop below still has something to try.
				String pathList=System.getProperty("java.library.path",".");
				final String pathSep=System.getProperty("path.separator",":");
				final String fileSep=System.getProperty("file.separator","/");

				// String.split treats the separator as a regular expression; ':' has no special
				// meaning there. For a value like /system/lib:/vendor/lib this yields two
				// directories, tried in the order listed.
				String libPaths[] = pathList.split(pathSep);
				R66Log.info(Native.class, "Native.loadLibrary() - [BACKUP] Found "+libPaths.length+" library path(s).");

				for( int i=0; i<libPaths.length; i++ )
				{
					// Adds the file separator only when it is not already there, so /system/lib
					// and /system/lib/ both become /system/lib/ before the file name is appended.
					if( !libPaths[i].endsWith(fileSep) )
					{
						libPaths[i]+=fileSep;
					}

					R66Log.info(Native.class, "Native.loadLibrary() - [BACKUP] Looking in library path '"+libPaths[i]+"'.");
					String fullLibPath=libPaths[i]+PLATFORM_LIBRARY_FILE_NAME;
					try
					{
						R66Log.info(Native.class, "Native.loadLibrary() - [BACKUP] Trying to load '"+fullLibPath+"' ..");
						System.load(fullLibPath);
						R66Log.info(Native.class, "Native.loadLibrary() - [BACKUP] Successfully loaded library '"+fullLibPath+"' from system libs directory !");
						libraryLoaded = true;
						return R66Error.KNoError;
					}
					catch( Throwable t )
					{
						R66Log.warn(Native.class, "Native.loadLibrary() - [BACKUP] Could not load '"+fullLibPath+"' !");
					}
				}
			}

			// Reached only after the bundled load, the application directory and every
			// java.library.path entry have all thrown.
			return R66Error.KNotFound;
		}

		return R66Error.KNoError;
	}

	/**
	 * Forwards the single-on-top choice for the map view to the application on the UI thread; the
	 * flag is captured when this is called and applied later.
	 */
	private static void SetMapViewSingleOnTop(final boolean singleOnTop)
	{
		AppUtils.runOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				R66Log.info(Native.class, "Native.SetMapViewSingleOnTop()");
				R66Application.getInstance().setMapViewSingleOnTop(singleOnTop);
			}		
		});
	}

	/**
	 * Starts MainMapActivity from whichever activity is on top when the posted runnable runs; if
	 * no top activity is registered by then, the request is dropped without notice.
	 */
	private static void ShowMapView() 
	{
		R66Application.getInstance().getUIHandler().post( new Runnable() 
		{
			public void run() 
			{
				/* launch the main map view */
				Activity topActivity = getTopActivity();
				if ( topActivity != null ) 
				{
					Intent intent = new Intent(topActivity, MainMapActivity.class);
					topActivity.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Finishes the top activity only when it is the map activity at the moment the runnable runs;
	 * any other top activity is left alone.
	 */
	private static void HideMapView() 
	{
		R66Application.getInstance().getUIHandler().post( new Runnable() 
		{
			public void run() 
			{
				/* close the main map view */
				Activity topActivity = getTopActivity();
				if ( topActivity != null ) 
				{
					if ( topActivity instanceof MainMapActivity) 
						topActivity.finish();
				}
			}
		});
	}

	private static void OnTwoFingersTapEvent() 
	{
		R66Application.getInstance().getUIHandler().post( new Runnable() 
		{
			public void run() 
			{
				Activity topActivity = getTopActivity();
				if ( topActivity != null ) 
				{
					if ( topActivity instanceof MainMapActivity) {

					}
				}
			}
		});
	}

	/**
	 * Delivers a string from the engine to JavaScript by calling engineCallback in a web view
	 * chosen on the UI thread. That is the top activity's own web view when it is a
	 * GenericWebViewActivity, and otherwise the most recent web view the application keeps on its
	 * stack. When neither exists, the data is dropped.
	 */
	public static void SendDataToWebView(final String data) 
	{
		R66Log.debug(Native.class, "SendDataToWebView: {0}", data);
		R66Application.getInstance().getUIHandler().post( new Runnable() 
		{
			public void run() 
			{
				WebView webView = null;
				// Checked inside the runnable rather than at call time, because the top activity
				// may change between posting and running.
				if(IsInWebView()) 
				{
					webView = ((GenericWebViewActivity)getTopActivity()).getWebView();
				} 
				else 
				{
					webView = R66Application.getInstance().getMostRecentWebViewFromStack();
				}

				if (webView != null) 
					WebAppInterface.callJavaScript(webView, "engineCallback", data);
			}
		});
	}
	
	/**
	 * Hands the engine's listener id to the engine manager's resource-download confirmation on the
	 * UI thread, with the id captured at call time.
	 */
	private static void OnResourcesDownloadConfirmation(final int listenerID)
	{
		R66Application.getInstance().getUIHandler().post( new Runnable() {
			public void run() {
				R66Log.info(Native.class, "Native.OnResourcesDownloadConfirmation()");
				R66Application.getInstance().getEngineManager().resourcesDownloadConfirmation(listenerID);
			}
		});
	}

	/**
	 * Each download-resource callback here and below relays one engine event to the engine manager
	 * on the UI thread; hasProgress, progress, result and res pass through unchanged.
	 */
	private static void OnResourcesDownloadStarted(final boolean hasProgress)
	{
		R66Application.getInstance().getUIHandler().post( new Runnable() {
			public void run() {
				R66Log.info(Native.class, "Native.OnResourcesDownloadStarted()");
				R66Application.getInstance().getEngineManager().downloadResourcesStarted(hasProgress);
			}
		});
	}

	static int missingResourcesDownloadProgress;

	private static void OnResourcesDownloadProgress(final int progress)
	{
		R66Application.getInstance().getUIHandler().post( new Runnable() {
			public void run() {
				R66Application.getInstance().getEngineManager().downloadResourcesProgress(progress);
			}
		});
	}

	private static void OnResourcesDownloadFinished(final int result)
	{
		R66Application.getInstance().getUIHandler().post( new Runnable() {
			public void run() {
				R66Application.getInstance().getEngineManager().downloadResourcesFinished(result);
			}
		});
	}

	/**
	 * Reports the engine's initialization result code to the engine manager on the UI thread.
	 */
	private static void OnEngineInitFinished(final int res)
	{
		R66Application.getInstance().getUIHandler().post( new Runnable() {
			public void run() {
				R66Application.getInstance().getEngineManager().engineInitializationFinished(res);
			}
		});
	}

	/**
	 * Asks the application to unmute, on the UI thread.
	 */
	private static void OnUnmute()
	{
		R66Application.getInstance().getUIHandler().post( new Runnable() {
			public void run() {
				R66Application.getInstance().unmute();
			}
		});
	}

	/**
	 * Acts only when the engine reports its first content update. The runnable then polls every
	 * 300 ms until the map activity exists and its startup dialog is showing, and only then calls
	 * mapReady; it keeps rescheduling itself for as long as that condition stays false.
	 */
	private static void OnMapContentUpdated(boolean firstTime) {
		if (firstTime)
			R66Application.getInstance().getUIHandler().post(new Runnable()
			{
				@Override
				public void run()
				{				
					if (mainMapActivity != null && mainMapActivity.isStartupDialogVisible())
					{
						mainMapActivity.mapReady();
					}
					else
					{
						// Reposts this same runnable, so a map activity that is registered with
						// its dialog showing at 700 ms is picked up on the third retry, at 900 ms.
						R66Application.getInstance().getUIHandler().postDelayed(this, 300L);
					}
				}
			});
	}

	/**
	 * Speaks the text through the TTS player on the UI thread. When the application can play audio
	 * as a Bluetooth call, the start is delayed by delayInMillis, for example 400 ms; otherwise it
	 * is posted with no delay and delayInMillis plays no part.
	 */
	private static void JNICallback_TTS_OnPlayerSpeak(final String text, final int volume, final int delayInMillis)
	{
		final Runnable rnb = new Runnable() {
			@Override
			public void run() {
				VoicesManager.getInstance().getTTSPlayer().speak(text, volume);
			}
		};

		if (R66Application.getInstance().CanPlayAsBluetoothCall())
		{
			R66Application.getInstance().getUIHandler().postDelayed(rnb, delayInMillis);
		}
		else
		{
			R66Application.getInstance().getUIHandler().post(rnb);
		}
	}

	/**
	 * Cancels TTS playback on the UI thread.
	 */
	private static void JNICallback_TTS_OnPlayerCancel()
	{
		R66Application.getInstance().getUIHandler().post( new Runnable() {
			public void run() {
				VoicesManager.getInstance().getTTSPlayer().cancel();
			}
		});
	}

	/**
	 * Unlike the speak and cancel callbacks, these TTS queries run directly on the calling thread
	 * and return the player's answer without posting.
	 */
	private static boolean JNICallback_TTS_IsPhonemeSupported()
	{
		return VoicesManager.getInstance().getTTSPlayer().isPhonemeSupported();
	}

	/**
	 * Compares only the three-letter language code of the player's current language with
	 * languageISOCode; the country code takes no part in the test. With the player set to
	 * Locale("de", "DE"), getISO3Language gives deu, so deu matches and ger does not. Returns
	 * false when the player has no language.
	 */
	private static boolean JNICallback_TTS_IsLanguageSupportedByVoice(String languageISOCode, String countryISOCode) {
		boolean result = false;

		TTSPlayer player = VoicesManager.getInstance().getTTSPlayer();
		if (player.getLanguage() != null) {
			result = player.getLanguage().getISO3Language().equals(languageISOCode);
		}

		if (result) {
			R66Log.info(Native.class, "Native.JNICallback_TTS_IsLanguageSupportedByVoice(): Language supported. (languageCode = " + languageISOCode + ")");
		}
		return result;
	}

	private static Locale JNICallback_TTS_GetSelectedEngineLanguage()
	{
		return VoicesManager.getInstance().getTTSPlayer().getSelectedLanguage();
	}

	private static Locale [] JNICallback_TTS_GetSupportedLanguages()
	{
		return VoicesManager.getInstance().getTTSPlayer().getSupportedLanguages();
	}

	private static boolean JNICallback_TTS_IsSpeaking()
	{
		return VoicesManager.getInstance().getTTSPlayer().isSpeaking();
	}

	/**
	 * Applied on the calling thread, unlike speak and cancel, which are posted.
	 */
	private static void JNICallback_TTS_SetLanguage(String languageISO2Code, String countryISO2Code)
	{
		VoicesManager.getInstance().getTTSPlayer().setLanguage(languageISO2Code, countryISO2Code);
	}

	private static Locale JNICallback_TTS_GetLanguage()
	{
		return VoicesManager.getInstance().getTTSPlayer().getLanguage();
	}

	/**
	 * Same scheduling as the TTS speak callback: the MP3 at tmpMp3Path is delayed by delay
	 * milliseconds only when Bluetooth-call playback is possible, and is otherwise posted at once.
	 */
	private static void JNICallback_Mp3_OnPlayerPlay(final String tmpMp3Path, final int volume, final int delay)
	{
		final Runnable rnb = new Runnable() {
			@Override
			public void run() {
				VoicesManager.getInstance().getMp3Player().play(tmpMp3Path, volume);
			}
		};

		if (R66Application.getInstance().CanPlayAsBluetoothCall()) {
			R66Application.getInstance().getUIHandler().postDelayed(rnb, delay);
		}
		else {
			R66Application.getInstance().getUIHandler().post(rnb);
		}
	}

	private static void JNICallback_Mp3_OnPlayerCancel()
	{
		R66Application.getInstance().getUIHandler().post( new Runnable() {
			public void run() {
				VoicesManager.getInstance().getMp3Player().cancel();
			}
		});
	}

	/**
	 * Queried on the calling thread, without posting.
	 */
	private static boolean JNICallback_Mp3_IsPlaying()
	{
		return VoicesManager.getInstance().getMp3Player().isPlaying();
	}

	/**
	 * Switches the backlight through the application's wake-lock helper on the UI thread, with the
	 * second argument passed as true.
	 */
	private static void OnSwitchBacklight(final boolean bOn)
	{
		R66Application.getInstance().getUIHandler().post( new Runnable() {
			public void run() {
				R66Application.getInstance().getR66WakeLock().setBacklightOn(bOn, true);
			}
		});
	}

	/**
	 * Applies full-screen mode on the UI thread, using the value captured at call time.
	 */
	private static void OnSetFullScreenMode(final boolean bState)
	{
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			public void run() {
				R66Application.setFullScreenMode(bState);				
			}
		});
	}

	private static int GetEmailAccountsCount()
	{
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(Native.getTopActivity()).getAccounts();
		int emailAccountsCount = 0;
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches())
				emailAccountsCount++;
		}

		R66Log.debug(Native.class, "Native.GetEmailAccountsCount(): emailAccountsCount = " + emailAccountsCount);

		return emailAccountsCount;
	}

	private static String GetEmailAccount(final int index)
	{
		String emailAccount = null;
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(Native.getTopActivity()).getAccounts();

		int emailAccountsCount = GetEmailAccountsCount();

		/* if there are no errors */
		if ( index >= 0 && index < emailAccountsCount ) 
		{
			int nEmailAccountIt = 0;
			for (Account account : accounts) 
			{
				if (emailPattern.matcher(account.name).matches()) 
				{
					// nEmailAccountIt advances only on matching names, so it is the position among
					// email accounts, not among all accounts.
					if ( index == nEmailAccountIt )
					{
						emailAccount = account.name;
						break;
					}

					nEmailAccountIt++;
				}
			}

			if ( emailAccount != null)
				R66Log.debug(Native.class, "Native.GetEmailAccount(): index = " + index + ", emailAccount = " + emailAccount);
		}

		return emailAccount;
	}

	/**
	 * For each account of the given type, asks AccountManager for an auth token of the given token
	 * type, using the top activity as both context and activity. Results arrive in the callback,
	 * and when the bundle carries KEY_INTENT, that intent is started for result with request code
	 * 0. Returns at once when there is no top activity or no account array.
	 */
	public static void getTwitterAccounts() 
	{
		if(Native.getTopActivity() == null)
		{
			R66Log.debug(Native.class, "Native.getTwitterAccounts(): no top activity");
			return;
		}

		final Account[] accounts = AccountManager.get(Native.getTopActivity()).getAccountsByType("com.twitter.android.auth.login");

		if(accounts == null)
		{
			R66Log.debug(Native.class, "Native.getTwitterAccounts(): accounts is null");
			return;
		}

		for(int i = 0; i < accounts.length; i++)
		{
			R66Log.debug(Native.class, "Native.getTwitterAccounts(): accounts.length = " + accounts.length);
			final Account account = accounts[i];

			if(account != null)
			{
				if(Native.getTopActivity() != null)
				{
					AccountManager.get(Native.getTopActivity()).getAuthToken(account, "com.twitter.android.oauth.token", null, Native.getTopActivity(), new AccountManagerCallback<Bundle>() 
					{
						public void run(AccountManagerFuture<Bundle> arg0) 
						{
							try
							{
								Bundle b = arg0.getResult();

								// Tests the top activity again, because the callback runs after
								// the request and the activity present at request time may have
								// gone.
								if(b != null && Native.getTopActivity() != null)
								{
									R66Log.debug(Native.class, "Native.getTwitterAccounts(): auth token received, name = " + b.getString("authAccount"));

									Intent launch = (Intent) b.get(AccountManager.KEY_INTENT);

									if (launch != null) 
									{
										Native.getTopActivity().startActivityForResult(launch, 0);
									}
								}
							}
							catch (Exception e)
							{
								R66Log.debug(Native.class, "Native.getTwitterAccounts(): exception e = " + e);
							}
						}
					} , null);
				}
			}
		}
	}
	
	/**
	 * Starts an in-app purchase on the UI thread through the top activity, which is cast to
	 * R66Activity; when none is registered at run time, the request is dropped.
	 */
	private static void BuyItem(final String itemId, final boolean subscription) {
		final Runnable r = new Runnable() {
			public void run() {
				if(Native.getTopActivity() != null) {
					R66Log.debug("Native.java", String.format("itemId: %s, subscription: %b", itemId, subscription));
					((R66Activity) Native.getTopActivity()).buyItem(itemId, subscription);
				}
			}
		};
		AppUtils.runOnUIThread(r);
	}
	
	/**
	 * Only a change to connected does anything, and consuming owned products then runs on the UI
	 * thread; a disconnect is ignored.
	 */
	private static void OnShopConnectionStatusChanged(boolean connected) {
		if (connected) {
			Runnable r = new Runnable() {
				public void run() {
				    R66Application.getInstance().consumeOwnedProducts();
				}
			};
			AppUtils.runOnUIThread(r);
		}
	}
	
	/**
	 * The current-account getters read the keys that SetCurrentUserAccountPlusEmail writes
	 * together; they are separate from the per-network keys used further down.
	 */
	private static String GetCurrentUserAccountName()
	{
		return R66Application.getInstance().getStringPreferenceValue("route66.userAccount");
	}

	private static String GetCurrentUserAccountId()
	{
		return R66Application.getInstance().getStringPreferenceValue("route66.userAccount.id");
	}
	
	private static int GetCurrentUserAccountType()
	{
		return R66Application.getInstance().getIntPreferenceValue("route66.userAccount.type");
	}
	
	private static String GetCurrentUserAccountEmail()
	{
		return R66Application.getInstance().getStringPreferenceValue("route66.userAccount.email.plus");
	}
	
	/**
	 * Maps a SocialNetworkType ordinal to its preference key, and an ordinal outside the four
	 * handled types gives null. For the email type the name is stored under
	 * route66.userAccount.email, the same key GetUserAccountEmail reads.
	 */
	private static String GetUserAccountName(int networkType)
	{
		String account = null;
		if (networkType == AppUtils.SocialNetworkType.ESNTFacebook.ordinal()) {
			account = R66Application.getInstance().getStringPreferenceValue("route66.userAccount.facebook");
		} else if (networkType == AppUtils.SocialNetworkType.ESNTTwitter.ordinal()) {
			account = R66Application.getInstance().getStringPreferenceValue("route66.userAccount.twitter");
		} else if (networkType == AppUtils.SocialNetworkType.ESNTGooglePlus.ordinal()) {
			account = R66Application.getInstance().getStringPreferenceValue("route66.userAccount.googleplus");
		} else if (networkType == AppUtils.SocialNetworkType.ESNTEmail.ordinal()) {
			account = R66Application.getInstance().getStringPreferenceValue("route66.userAccount.email");
		}
		R66Log.debug(Native.class, "Native.GetUserAccountName(): networkType = " + networkType + ", account = " + (account != null ? account : ""));
		return account;
	}
	
	/**
	 * Only the Facebook, Twitter and Google+ ids are read; any other ordinal, the email type
	 * included, returns null.
	 */
	private static String GetUserAccountId(int networkType)
	{
		String id = null;
		if (networkType == AppUtils.SocialNetworkType.ESNTFacebook.ordinal()) {
			id = R66Application.getInstance().getStringPreferenceValue("route66.userAccount.facebook.id");
		} else if (networkType == AppUtils.SocialNetworkType.ESNTTwitter.ordinal()) {
			id = R66Application.getInstance().getStringPreferenceValue("route66.userAccount.twitter.id");
		} else if (networkType == AppUtils.SocialNetworkType.ESNTGooglePlus.ordinal()) {
			id = R66Application.getInstance().getStringPreferenceValue("route66.userAccount.googleplus.id");
		}
		R66Log.debug(Native.class, "Native.GetUserAccountId(): networkType = " + networkType + ", id = " + (id != null ? id : ""));
		return id;
	}
	
	/**
	 * For Facebook, Twitter and Google+ the dedicated email keys are read. For the email type the
	 * value comes from route66.userAccount.email, which SetUserAccountPlusEmail fills with the
	 * account name.
	 */
	private static String GetUserAccountEmail(int networkType)
	{
		String email = null;
		if (networkType == AppUtils.SocialNetworkType.ESNTFacebook.ordinal()) {
			email = R66Application.getInstance().getStringPreferenceValue("route66.userAccount.facebook.email");
		} else if (networkType == AppUtils.SocialNetworkType.ESNTTwitter.ordinal()) {
			email = R66Application.getInstance().getStringPreferenceValue("route66.userAccount.twitter.email");
		} else if (networkType == AppUtils.SocialNetworkType.ESNTGooglePlus.ordinal()) {
			email = R66Application.getInstance().getStringPreferenceValue("route66.userAccount.googleplus.email");
		} else if (networkType == AppUtils.SocialNetworkType.ESNTEmail.ordinal()) {
			email = R66Application.getInstance().getStringPreferenceValue("route66.userAccount.email");
		}
		R66Log.debug(Native.class, "Native.GetUserAccountEmail(): networkType = " + networkType + ", email = " + (email != null ? email : ""));
		return email;
	}

	/**
	 * Returns null while no map activity is registered; otherwise the map's touch handler supplies
	 * the current event.
	 */
	private static String GetCurrentTouchEvent() 
	{
		return mainMapActivity != null ? mainMapActivity.touchHandler.getCurrentTouchEvent() : null;
	}
	
	/**
	 * Writes the four current-account keys on the calling thread, in the form the getters above
	 * read back.
	 */
	private static void SetCurrentUserAccountPlusEmail(int accountType, String accountName, String accountId, String accountEmail)
	{
		R66Log.debug(Native.class, "Native.SetCurrentUserAccountPlusEmail(): accountType = " + accountType + ", accountName = " + accountName + ", accountId = " + accountId + ", accountEmail = " + accountEmail);
		R66Application.getInstance().setPreferenceValue("route66.userAccount.type", accountType);
		R66Application.getInstance().setPreferenceValue("route66.userAccount", accountName);
		R66Application.getInstance().setPreferenceValue("route66.userAccount.id", accountId);
		R66Application.getInstance().setPreferenceValue("route66.userAccount.email.plus", accountEmail);
	}
	
	/**
	 * Stores name, id and email under the keys of the given network. For the email type only the
	 * name and an id are written, and accountEmail is not stored. Unknown ordinals write nothing.
	 */
	private static void SetUserAccountPlusEmail(int networkType, String accountName, String accountId, String accountEmail)
	{
		R66Log.debug(Native.class, "Native.SetUserAccountPlusEmail(): networkType = " + networkType + ", accountName = " + accountName + ", accountId = " + accountId + ", accountEmail = " + accountEmail);

		if (networkType == AppUtils.SocialNetworkType.ESNTFacebook.ordinal()) {
			R66Application.getInstance().setPreferenceValue("route66.userAccount.facebook", accountName);
			R66Application.getInstance().setPreferenceValue("route66.userAccount.facebook.id", accountId);
			R66Application.getInstance().setPreferenceValue("route66.userAccount.facebook.email", accountEmail);
		} else if (networkType == AppUtils.SocialNetworkType.ESNTTwitter.ordinal()) {
			R66Application.getInstance().setPreferenceValue("route66.userAccount.twitter", accountName);
			R66Application.getInstance().setPreferenceValue("route66.userAccount.twitter.id", accountId);
			R66Application.getInstance().setPreferenceValue("route66.userAccount.twitter.email", accountEmail);
		} else if (networkType == AppUtils.SocialNetworkType.ESNTGooglePlus.ordinal()) {
			R66Application.getInstance().setPreferenceValue("route66.userAccount.googleplus", accountName);
			R66Application.getInstance().setPreferenceValue("route66.userAccount.googleplus.id", accountId);
			R66Application.getInstance().setPreferenceValue("route66.userAccount.googleplus.email", accountEmail);
		} else if (networkType == AppUtils.SocialNetworkType.ESNTEmail.ordinal()) {
			R66Application.getInstance().setPreferenceValue("route66.userAccount.email", accountName);
			R66Application.getInstance().setPreferenceValue("route66.userAccount.email.id", accountId);
		}
	}

	/**
	 * Read on the calling thread, while SetLastKnownPosition writes on the UI thread, so a read
	 * issued right after a write from another thread can still see the previous value until the
	 * posted write has run.
	 */
	private static String GetLastKnownPosition() 
	{
		return R66Application.getInstance().getStringPreferenceValue("route66.lastKnownPosition");
	}

	private static void SetLastKnownPosition(final String lastKnownPosition) 
	{
		Runnable r = new Runnable() 
		{
			@Override
			public void run() 
			{
				R66Application.getInstance().setPreferenceValue("route66.lastKnownPosition", lastKnownPosition);
			}
		};

		AppUtils.runOnUIThread(r);
	}

	/**
	 * Stores the choice as the string true or false, and only then asks AppConfig for the log
	 * level, so the new preference is in place before the level is recomputed.
	 */
	private static void onEnableLoggingInReleaseMode(final boolean bEnable)
	{
		Runnable r = new Runnable() 
		{
			@Override
			public void run() 
			{
				String s = bEnable ? "true" : "false" ;

				R66Application.getInstance().setPreferenceValue("route66.allowLoggingInReleaseMode", s);
				R66Log.setLogLevel(AppConfig.getInstance().getLogLevel());
			}
		};
		AppUtils.runOnUIThread(r);
	}

	/**
	 * Locks or unlocks the map's orientation on the UI thread; with no map activity registered,
	 * the request is dropped.
	 */
	private static void LockMapViewOrientation(final boolean bPortrait)
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				if( mainMapActivity != null )
					mainMapActivity.lockOrientation(bPortrait);
			}
		};
		AppUtils.runOnUIThread(r);
	}

	private static void UnlockMapViewOrientation()
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				if( mainMapActivity != null )
					mainMapActivity.unlockOrientation();
			}
		};
		AppUtils.runOnUIThread(r);
	}
	
	/**
	 * Converts the engine's int into a SocialNetworkType by ordinal inside the runnable, so an
	 * out-of-range value throws there rather than at the caller. The request reaches the top
	 * activity only when it is an R66ActionBarActivity, and forceSignIn passes through.
	 */
	private static void RequestSocialNetworkConfirmation(final int socialNetworkType, final boolean forceSignIn) {
		Runnable r = new Runnable() 
		{
			@Override
			public void run() 
			{
				AppUtils.SocialNetworkType snt = AppUtils.SocialNetworkType.values()[socialNetworkType];
				R66Log.debug(Native.class, "Native.RequestSocialNetworkConfirmation(): socialNetworkType = " + snt);

				if(Native.getTopActivity() != null && Native.getTopActivity() instanceof R66ActionBarActivity)
				    ((R66ActionBarActivity)Native.getTopActivity()).requestSocialNetworkConfirmation(snt, forceSignIn);
			}
		};

		AppUtils.runOnUIThread(r);
	}

	/**
	 * Forwards a permission request code to the top activity when it is an R66ActionBarActivity;
	 * other activities never see it.
	 */
	private static void RequestPermission(final int permissionType) {
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				R66Log.debug(Native.class, "Native.RequestPermission(): permissionType = " + permissionType);

				if(Native.getTopActivity() != null && Native.getTopActivity() instanceof R66ActionBarActivity)
					((R66ActionBarActivity) Native.getTopActivity()).requestPermission(permissionType);
			}
		};

		AppUtils.runOnUIThread(r);
	}

	/**
	 * Answers on the calling thread; the ordinal conversion happens here too, and false is
	 * returned when the top activity is absent or is not an R66ActionBarActivity.
	 */
	private static boolean IsEmailPermissionGranted(int socialNetworkType) {
		boolean isGranted = false;
		AppUtils.SocialNetworkType snt = AppUtils.SocialNetworkType.values()[socialNetworkType];
		R66Log.debug(Native.class, "Native.IsEmailPermissionGranted(): socialNetworkType = " + snt);

		if (getTopActivity() != null && getTopActivity() instanceof R66ActionBarActivity)
			isGranted = ((R66ActionBarActivity) getTopActivity()).isEmailPermissionGranted(snt);

		return isGranted;
	}

	/**
	 * Asks the top action-bar activity, on the UI thread, to prompt for email permission on the
	 * given network.
	 */
	private static void PromptForEmailPermission(final int socialNetworkType) {
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				AppUtils.SocialNetworkType snt = AppUtils.SocialNetworkType.values()[socialNetworkType];
				R66Log.debug(Native.class, "Native.PromptForEmailPermission(): socialNetworkType = " + snt);

				if(Native.getTopActivity() != null && Native.getTopActivity() instanceof R66ActionBarActivity)
					((R66ActionBarActivity) Native.getTopActivity()).promptForEmailPermission(snt);
			}
		};

		AppUtils.runOnUIThread(r);
	}
	
	/**
	 * Posts a message to the chosen network through the top activity; the ordinal becomes a
	 * SocialNetworkType inside the runnable.
	 */
	private static void PostSocialNetworkMessage(final int socialNetworkType, final String message) {
		Runnable r = new Runnable() 
		{
			@Override
			public void run() 
			{					
				AppUtils.SocialNetworkType snt = AppUtils.SocialNetworkType.values()[socialNetworkType];
				R66Log.debug(Native.class, "Native.PostSocialNetworkMessage() - socialNetworkType: " + snt  + "; message: " + message);
						
				if(Native.getTopActivity() != null)
				    ((R66ActionBarActivity)Native.getTopActivity()).postSocialNetworkMessage(snt, message);
			}
		};
		
		AppUtils.runOnUIThread(r);
	}

	/**
	 * instanceof is already false for null, so these tests answer whether the current top activity
	 * is the map or a generic web view.
	 */
	private static boolean IsInMapView()
	{
		return getTopActivity() != null && getTopActivity() instanceof MainMapActivity;
	}

	public static boolean IsInWebView()
	{
		return getTopActivity() != null && getTopActivity() instanceof GenericWebViewActivity;
	}

	/**
	 * Audio capture start and stop are posted to the UI handler and carried out by the
	 * application; the path is captured at call time.
	 */
	private static void StartAudioCapture(final String path) {
		R66Log.debug(Native.class, "Native.StartAudioCapture(): path = " + path);

		R66Application.getInstance().getUIHandler().post(new Runnable() {
			public void run() {
				R66Application.getInstance().StartAudioCapture(path);
			}
		});
	}

	private static void StopAudioCapture() {
		R66Log.debug(Native.class, "Native.StopAudioCapture()");

		R66Application.getInstance().getUIHandler().post(new Runnable() {
			public void run() {
				R66Application.getInstance().StopAudioCapture();
			}
		});
	}

	/**
	 * Saves the device log to the given path through the application, on the UI thread.
	 */
	private static void SaveDeviceLog(final String path) {
		R66Log.debug(Native.class, "Native.SaveDeviceLog(): path = " + path);

		R66Application.getInstance().getUIHandler().post(new Runnable() {
			public void run() {
				R66Application.getInstance().SaveDeviceLog(path);
			}
		});
	}
	
	/**
	 * Tells SearchBarData, on the UI thread, that the hint of the view with this id has changed.
	 */
	private static void onChangeSearchBarHintValue(final long viewId) {
		Runnable r = new Runnable() 
		{
			@Override
			public void run() 
			{
				SearchBarData.didChangeHintValue(viewId);
			}
		};
		
		AppUtils.runOnUIThread(r);
	}
	
	/**
	 * Looks up the activity with activityId among the generic activities and closes every activity
	 * opened after it; an id that is not found (index -1) changes nothing.
	 */
	private static void popToView(final long activityId) {
		Runnable r = new Runnable() {
			public void run() {
				int index = R66GenericActivity.getActivityIndexById(activityId);
				
				if(index != -1)
					R66GenericActivity.closeAllActivitiesAfterIndex(index);
			}
		};
		
		AppUtils.runOnUIThread(r);
	}
	
	/**
	 * When no activity is current, the app is treated as being in the background, and the same
	 * runnable is parked with waitForForegroundSwitch. setCurrentActivity runs it once an activity
	 * appears, and it then shows the map for navigation.
	 */
	private static void popToMap() {
		Runnable r = new Runnable() {
			public void run() {
				if(currentActivity != null) {
					MainMapActivity.showForNavigation(currentActivity, true);
				} else {
					waitForForegroundSwitch(this);
				}
			}
		};
		
	    AppUtils.runOnUIThread(r);
	}

	/**
	 * Dispatches on raw ordinals of UnmanagedViewType. Value 1 (EUVTContacts) opens a chooser over
	 * the contact picker with request code 100, while 0 goes to the top R66Activity's feedback
	 * sender. Other values do nothing, and nothing happens when there is no top activity.
	 */
	private static void createUnmanagedView(final int viewType)
	{
		R66Log.debug(Native.class, "Native.createUnmanagedView(): viewType = " + viewType);
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			public void run() {
				if(viewType == 0) // View type 0 refers to "Send Phone Feedback"
				{
					if (getTopActivity() != null){
						((R66Activity) getTopActivity()).sendFeedback(viewType);
					}
				}
				else if(viewType == 1)
				{
					if (Native.getTopActivity() != null){
						Intent openUnmanagedView = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						Intent chooser = Intent.createChooser(openUnmanagedView, Native.getTopActivity().getResources().getString(R.string.eStrSelect));
						Native.getTopActivity().startActivityForResult(chooser, 100);
					}
				}
			}
		});
	}

	/**
	 * Only EUVTCall is handled: sParam goes to AppUtils.makePhoneCall, and a false return is
	 * reported back to the engine through createUnmanagedViewFailed.
	 */
	private static void createUnmanagedView(final int viewType, final String sParam){
		R66Log.debug(Native.class, "Native.createUnmanagedView(): viewType = " + viewType + ", sParam = " + sParam);
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			public void run() {
				if(viewType == UnmanagedViewType.EUVTCall.ordinal()) {
					if(!AppUtils.makePhoneCall(sParam, (R66Activity)Native.getTopActivity(), viewType))
						createUnmanagedViewFailed(viewType);
				}
			}
		});
	}

	/**
	 * For EUVTSaveContacts the buffer is decoded into a ContactDataField on the UI thread, and a
	 * decode IOException is logged and reported to the engine as a failure. For EUVTSendLandmark
	 * the buffer is formatted into text on the calling thread before posting. Other view types are
	 * ignored.
	 */
	private static void createUnmanagedView(final int viewType, final byte[] buffer)
	{
		if(viewType == UnmanagedViewType.EUVTSaveContacts.ordinal())
		{
			R66Application.getInstance().getUIHandler().post(new Runnable() {
				public void run() {
					ContactDataField contact = new ContactDataField();
					// Get Contact Data from the buffer
					try {
						contact.readContactFromBuffer(buffer);
						performAction(viewType, contact);
					} catch (IOException e) {
						R66Log.error(Native.class, e.getClass() + " in Get Contact Data ");
						createUnmanagedViewFailed(viewType);
					}
				}
			});
		}
		else if( viewType == UnmanagedViewType.EUVTSendLandmark.ordinal())
		{
			// Formatting happens here, not in the runnable, so only the finished string, possibly
			// null, is captured.
			final String landmarkData = formatLandmarkDataForMessage( buffer );
			R66Application.getInstance().getUIHandler().post(new Runnable() {
				public void run() {
					performAction(viewType, landmarkData);
				}
			});
		}
	}

	/**
	 * Posts the failure to the engine handler, so callers on the UI thread never call the native
	 * method directly.
	 */
	public static void createUnmanagedViewFailed(final int viewType){
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			public void run() {
				JNICreateUnmanagedViewFailed(viewType);
			}
		});
	}
	
	/**
	 * Turns a serialized list of strings into message text. Each string is followed by the
	 * platform line separator. After the list come a blank line, the app's display name with a
	 * fixed build string, another blank line and a fixed site line. For the list Home, Main St 1
	 * the text starts with Home and Main St 1 on their own lines. A null or empty buffer, or one
	 * that decodes to no strings, gives null.
	 */
	private static String formatLandmarkDataForMessage(byte[] messageDataBuffer)
	{
		String s = null;
		if(messageDataBuffer != null && messageDataBuffer.length != 0) {
			List<String> messageData = ByteBufferUtils.readStringListFromBuffer(messageDataBuffer);
			if (messageData.size() != 0) {
				String lineSeparator = System.getProperty("line.separator");
				StringBuilder sb = new StringBuilder();
				for (String data : messageData) {
					sb.append(data).append(lineSeparator);
				}
				sb.append(lineSeparator);
				sb.append(R66Application.getInstance().getDisplayName() + " 7.1.17.35.516AAF6.588A1D9").append(lineSeparator);
				sb.append(lineSeparator);
				sb.append("www.navigator.example");
				s =  sb.toString();
			}
		}

		return s;
	}
	
	/**
	 * Shows the send-landmark dialog on the top R66Activity and reports a failure to the engine
	 * when the dialog is refused; with no top activity, nothing is shown and nothing is reported.
	 */
	private static void performAction(int viewType, String landmarkData)
	{
		if(viewType == UnmanagedViewType.EUVTSendLandmark.ordinal()){
			
			if (getTopActivity() != null){
				if (!((R66Activity)getTopActivity()).showSendLandmarkDialog(landmarkData, viewType)){
					createUnmanagedViewFailed( viewType );
				}
			}
		}
	}

	/**
	 * Reached on the UI thread from the save-contacts path. With the WRITE_CONTACTS permission,
	 * the insert-contact activity is started with request code 1, and a failed start is reported
	 * to the engine. Without it, the contact is kept as pending on the activity and a permission
	 * request with code 3 is posted. Nothing happens unless the top activity is an
	 * R66ActionBarActivity.
	 */
	private static void performAction(final int viewType, ContactDataField contact)
	{
		if (viewType == UnmanagedViewType.EUVTSaveContacts.ordinal())
		{
			if(topActivity != null && topActivity instanceof R66ActionBarActivity)
			{
				boolean bCanWriteContacts = ((R66ActionBarActivity)topActivity).checkPermission("android.permission.WRITE_CONTACTS");
				if(bCanWriteContacts)
				{
					if (!ContactsUtil.startInsertContactActivity((R66Activity) Native.getTopActivity(), 1, contact)){
						createUnmanagedViewFailed(viewType);
					}
				}
				else
				{
					// Local copies captured by the anonymous runnable below.
					final int view_type = viewType;
					final ContactDataField contact_data_field = contact;
					R66Application.getInstance().getUIHandler().post(new Runnable()
					{
						public void run()
						{
							((R66ActionBarActivity)topActivity).setPendingContactDataField(view_type, contact_data_field);
							((R66ActionBarActivity)topActivity).requestPermission("android.permission.READ_CONTACTS", 3);
						}
					});
				}
			}
		}
	}
		
	/**
	 * Each contact-info helper here and below queues one native call on the engine handler and
	 * returns at once; the caller gets no result.
	 */
	public static void searchContact(){
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			public void run() {
				Native.JNISetContactInfo();
			}
		});
	}
	
	public static void startGroupOfFields(){
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			public void run() {
				Native.JNIStartGroupOfFields();
			}
		});
	}
	
	public static void endGroupOfFields(){
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			public void run() {
				Native.JNIEndGroupOfFields();
			}
		});
	}
	
	public static void createContactInfo(){
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			public void run() {
				Native.JNICreateContactInfo();
			}
		});
	}
	
	/**
	 * Validates a purchase through the engine; 0 is returned when the engine call yields no value.
	 */
	public static int validateTransaction(final String transactionData, final String itemId) {
		EngineCall<Integer> engineCall = new EngineCall<Integer>() {
			protected Integer callEngine() {
				return Native.JNIValidateTransaction(transactionData, itemId);
			}
		};

		final Integer result = engineCall.execute();
		return result != null ? result.intValue() : 0;
	}
	
	public static void addField(final int fieldId, final String fieldValue)
	{
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			public void run() {
				Native.JNIAddField(fieldId, fieldValue);
			}
		});
	}

	/**
	 * Queues the intent URI for the engine; the caller does not wait for it to be handled.
	 */
	public static void handleIntentUri(final String intentUri)
	{
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			public void run() {
				Native.JNIHandleIntentURI(intentUri);
			}
		});
	}
		
	public static MainMapActivity getMapActivity(){
		return mainMapActivity;
	}
	
	public static void setMapActivity(MainMapActivity mainActivity){
		mainMapActivity = mainActivity;
	}
	
	/**
	 * One-way: nothing in this class clears the flag again.
	 */
	public static void setAppIsAboutToExit() {
		appIsAboutToExit = true;
	}
	
	public static boolean isExitingApp() {
		return appIsAboutToExit;
	}

	/**
	 * Initializes the existing wrapper when needed and reports whether that worked. Unlike
	 * getR66Egl it never creates a wrapper, so it answers false before Initialize has run.
	 */
	private static boolean EglInitialize()
	{
		if(r66egl == null)
			return false;

		if(!r66egl.isInitialized()) 
			r66egl.initialize();

		return r66egl.isInitialized();
	}

	private static boolean EglIsInitialize()
	{
		return r66egl == null ? false : r66egl.isInitialized();
	}

	private static boolean EglIsSharing()
	{
		return false;
	}

	private static boolean EglMakeCurrent(){		
		return r66egl == null ? false : r66egl.makeCurrent();
	}

	/**
	 * Clears the application's was-screen-off flag, which onScreenOff sets, before releasing the
	 * context; returns false when no wrapper exists.
	 */
	private static boolean EglDoneCurrent()
	{
		boolean ret = false;
		if( r66egl != null )
		{
			if( R66Application.getInstance().wasScreenOff() == true )
				R66Application.getInstance().setWasScreenOff(false);

			ret = r66egl.doneCurrent();
		}

		return ret;
	}
	
	/**
	 * Asks about simulation only when navigation is not active, with both questions inside one
	 * engine call; no result counts as false.
	 */
	public static boolean isNavigatingOrSimulating() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				boolean isOnRoute = JNIEngineIsNavigationActive();
				if (!isOnRoute) {
					isOnRoute = JNIEngineIsSimulationActive(); 
				}
				return isOnRoute;
			}
		};

		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : false;
	}	

	/**
	 * The navigation, simulation and full-screen queries default to false when the engine call
	 * yields no value.
	 */
	public static boolean isNavigating() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				return JNIEngineIsNavigationActive();
			}
		};

		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : false;
	}
	
	public static boolean isSimulating() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				return JNIEngineIsSimulationActive();
			}
		};

		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : false;
	}
	
	public static boolean isFullScreenApp() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				return JNIIsFullScreenApp();
			}
		};

		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : false;
	}
	
	public static native boolean JNICanHandleUrl(String url);

	/**
	 * The player-notification wrappers below each run one native call through EngineCall; the null
	 * they return carries no information.
	 */
	public static void ttsPlayerNotifyFinished() {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNITTSPlayerNotifyFinished();
				return null;
			}
		};
		call.execute();
	}
	public static native void JNITTSPlayerNotifyFinished();

	public static void ttsPlayerNotifyCancel() {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNITTSPlayerNotifyCancel();
				return null;
			}
		};
		call.execute();
	} 
	public static native void JNITTSPlayerNotifyCancel();

	public static void mp3PlayerNotifyFinished() {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNIMp3PlayerNotifyFinished();
				return null;
			}
		};
		call.execute();
	}
	public static native void JNIMp3PlayerNotifyFinished();

	public static void mp3PlayerNotifyCancel() {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNIMp3PlayerNotifyCancel();
				return null;
			}
		};
		call.execute();
	}
	public static native void JNIMp3PlayerNotifyCancel();

	/**
	 * Start and stop rendering are each a single engine call with no result.
	 */
	public static void startRendering() {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNIStartRendering();
				return null;
			}
		};
		call.execute();
	}
	public static native void JNIStartRendering();

	public static void stopRendering() {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNIStopRendering();
				return null;
			}
		};
		call.execute();
	}
	public static native void JNIStopRendering();

	/**
	 * false when the engine call yields no value.
	 */
	public static boolean isRendererActive() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				return JNIIsRendererActive();
			}
		};
		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : false;
	}
	public static native boolean JNIIsRendererActive();

	/**
	 * Sends all four bar sizes in one EngineCall, so they reach the engine together rather than as
	 * four separate calls; the order is left, top, right, bottom.
	 */
	public static void setBarsDimension(final int leftBarWidth, final int topBarHeight, final int rightBarWidth, final int bottomBarHeight) {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNISetLeftBarWidth(leftBarWidth);
				JNISetTopBarHeight(topBarHeight);
				JNISetRightBarWidth(rightBarWidth);
				JNISetBottomBarHeight(bottomBarHeight);
				return null;
			}
		};
		call.execute();
	}

	public static void setTopBarHeight(final int topBarHeight) {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNISetTopBarHeight(topBarHeight);
				return null;
			}
		};
		call.execute();
	}
	public static native void JNISetTopBarHeight(int topBarHeight);

	public static void setBottomBarHeight(final int bottomBarHeight) {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNISetBottomBarHeight(bottomBarHeight);
				return null;
			}
		};
		call.execute();
	}
	public static native void JNISetBottomBarHeight(int bottomBarHeight);

	public static native void JNISetLeftBarWidth(int leftBarWidth);
	public static native void JNISetRightBarWidth(int rightBarWidth);

	/**
	 * The phone-call state, mute, location and DPI setters below each pass their arguments to the
	 * engine in a single EngineCall.
	 */
	public static void setPhoneCallState(final int phoneCallState) {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNISetPhoneCallState(phoneCallState);
				return null;
			}
		};
		call.execute();
	}
	public static native void JNISetPhoneCallState(int phoneCallState);

	public static void setMute(final boolean bMute) {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNISetMute(bMute);
				return null;
			}
		};
		call.execute();
	}
	public static native void JNISetMute(boolean bMute);

	/**
	 * Passes the last known position, its accuracy and time to the engine in one EngineCall;
	 * method is an int code passed through unchanged.
	 */
	public static void setLastKnownLocation(final double latitude, final double longitude,
			final double accuracy, final long fixTime, final int method) {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNISetLastKnownLocation(latitude, longitude, accuracy, fixTime, method);
				return null;
			}
		};
		call.execute();
	}
	public static native void JNISetLastKnownLocation(double latitude, double longitude,
			double accuracy, long fixTime, int method);

	public static void setDpi(final int xDpi, final int yDpi) {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNISetDpi(xDpi, yDpi);
				return null;
			}
		};
		call.execute();
	}
	public static native void JNISetDpi(int xDpi, int yDpi);
	
	/**
	 * Queued on the engine handler unless the app has been flagged as exiting, in which case the
	 * request is dropped.
	 */
	public static void notifyWhenUiReadyForNextConfirmation(final boolean value) {
		if (appIsAboutToExit == false) {
			R66Application.getInstance().getEngineHandler().post(new Runnable() {
				public void run() {
					JNIEngineNotifyWhenUiReadyForNextConfirmation(value);
				}
			});
		}
	}
	public static native void JNIEngineNotifyWhenUiReadyForNextConfirmation(boolean value);
	
	/**
	 * Queues a touch event for the engine while keeping touch input responsive. When no touch is
	 * pending, the task goes to the front of the engine queue; while earlier ones wait, later
	 * tasks are appended in order. Trace: the first call raises touchPending to 1 and jumps the
	 * queue. A second call before it runs makes 2 and is posted normally, and each task lowers the
	 * count by one before calling the native method.
	 */
	public static void updateMapControl(final int evt, final int penId, final int x, final int y) {
		final Runnable task = new Runnable() {
			public void run() {
				synchronized (Native.class) {
					// The test keeps the count from going below zero.
					if (touchPending != 0) {
						touchPending--;
					}
				}
				JNIUpdateMapControl(evt, penId, x, y);
			}
		};
		
		synchronized (Native.class) {
			touchPending++;
			if (touchPending == 1) {
				// put the map update at the front of the queue
				R66Application.getInstance().getEngineHandler().postAtFrontOfQueue(task);
			}
			else {
				R66Application.getInstance().getEngineHandler().post(task);						
			}
		}
	}

	/**
	 * Logs, then enables or disables the compass sensor through the application on the UI thread.
	 */
	private static void JNICallback_SetCompassSensorEnabled(final boolean enabled )
	{
		R66Log.info(Native.class, "Native.JNICallback_SetCompassSensorEnabled(enabled = " + enabled + " )");
		R66Application.getInstance().getUIHandler().post( new Runnable(){
			public void run() {
				R66Application.getInstance().setCompassSensorEnabled(enabled);
			}
		});
	}
	
	/**
	 * Records the light condition before asking ThemeManager for the applicable theme id. The
	 * current activity is restarted only when it is a themable R66Activity whose theme id differs
	 * from that id; otherwise nothing is redrawn.
	 */
	private static void onAutomaticColorsNotification(final boolean bIsLight)
	{
		R66Application.getInstance().getUIHandler().post(new Runnable(){
			public void run() {
				ThemeManager.setCurrentLightConditions(bIsLight);
				
				int crtThemeId = ThemeManager.getApplicableThemeResourceId();
				if (currentActivity != null && currentActivity instanceof R66Activity && ((R66Activity) currentActivity).isThemable()) {
					if (crtThemeId != ((R66Activity)currentActivity).getThemeResourceId()) {
						((R66Activity)currentActivity).restart();
					}
				}	
			}
		});
	}
	
	/**
	 * Passes the engine thread's time interval to the application on the UI thread.
	 */
	private static void onUpdateTimeInterval(final int interval){
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			public void run() {
				R66Application.getInstance().setTimeIntervalForEngineThread(interval);
			}
		});
	}
	
	/**
	 * Plays the begin sound when begin is true and the end sound otherwise, on the UI thread.
	 */
	private static void onPlaySound(final boolean begin){
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			public void run() {
				if(begin){
					R66Application.getInstance().playSoundBegin();
				}
				else{
					R66Application.getInstance().playSoundEnd();
				}
			}
		});
		
	}
	
	private static boolean canPlayAsBluetoothCall(){
		System.out.println("canPlayAsBluetoothCall");
		return R66Application.getInstance().CanPlayAsBluetoothCall();
	}
	
	/**
	 * These two setters call the application directly on the calling thread, without posting.
	 */
	private static void EnablePlayAsBluetoothCall(final boolean value){
		R66Application.getInstance().EnablePlayAsBluetoothCall(value);
	}
	
	private static void EnablePlayOnDeviceSpeakerInsteadOfBluetooth(final boolean value){
		R66Application.getInstance().EnablePlayOnDeviceSpeakerInsteadOfBluetooth(value);
	}
	
	/**
	 * Showing and hiding the app icon in the status bar both run on the UI thread.
	 */
	private static void onDisplayApplicationIconInStatusBar()
	{
		AppUtils.runOnUIThread(new Runnable()
		{
			public void run()
			{
				AppUtils.displayApplicationIconInStatusBar(true);
			}
		});
	}

	private static void onHideApplicationIconInStatusBar()
	{
		AppUtils.runOnUIThread(new Runnable()
		{
			public void run()
			{
				AppUtils.hideApplicationIconInStatusBar();
			}
		});
	}
	
	/**
	 * Deadline in System.currentTimeMillis() after which turnOffScreen may release the screen; 0
	 * means no screen-off is pending. The notification callbacks set it, and turnOffScreen and
	 * onScreenOff clear it.
	 */
	static long mCloseScreenTimeMs = 0;
	/**
	 * Screen wake lock taken by turnOnScreen. At most one is held, since turnOnScreen,
	 * turnOffScreen and onScreenOff each release the old lock before going on.
	 */
	static PowerManager.WakeLock mWakeLock = null;
	
	/**
	 * Releases any earlier screen lock, then takes a new one with ACQUIRE_CAUSES_WAKEUP and
	 * SCREEN_BRIGHT_WAKE_LOCK, which wakes the display and keeps it bright while held. The lock
	 * stays held until turnOffScreen, onScreenOff or the next call releases it. Nothing happens
	 * without a top activity, which supplies the PowerManager.
	 */
	public static void turnOnScreen()
	{
		if(getTopActivity() != null)
		{
			if(mWakeLock != null)
			{
				mWakeLock.release();
				mWakeLock = null;
			}
			
			PowerManager mPowerManager = (PowerManager) getTopActivity().getSystemService(Context.POWER_SERVICE);
			if(mPowerManager != null)
			{
				mWakeLock = mPowerManager.newWakeLock((PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK), "tag");
				if(mWakeLock != null)
				{
					mWakeLock.acquire();
				}
			}
		}
	}
	
	/**
	 * Acts only once the deadline in mCloseScreenTimeMs has passed; an earlier call, or one with
	 * no pending deadline, does nothing. It then releases the screen lock, clears the deadline,
	 * and takes and at once releases a partial wake lock.
	 */
	public static void turnOffScreen()
	{
		if(getTopActivity() != null)
		{
			// With a deadline of 13000 ms, a call at 13500 ms passes this test, while a call at
			// 12000 ms leaves the screen on.
			if(mCloseScreenTimeMs > 0 && System.currentTimeMillis() > mCloseScreenTimeMs)
			{
				if(mWakeLock != null)
				{
					mWakeLock.release();
					mWakeLock = null;
				}
				
				PowerManager mPowerManager = (PowerManager) getTopActivity().getSystemService(Context.POWER_SERVICE);
				if(mPowerManager != null)
				{
					mCloseScreenTimeMs = 0;
					PowerManager.WakeLock mGoToSleepLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag");
					if(mGoToSleepLock != null)
					{
						mGoToSleepLock.acquire();
						mGoToSleepLock.release();
					}
				}
			}
		}
	}

	/**
	 * Shows a navigation instruction in the status bar and manages the screen around it. If the
	 * screen is off, it is switched on. Whenever the screen was switched on now, or an earlier
	 * deadline is still pending, the deadline becomes now plus displayTimeMs, and turnOffScreen is
	 * scheduled for displayTimeMs plus 500 ms later.
	 */
	private static void onDisplayTextNotificationInStatusBar(final String text, final int displayTimeMs)
	{
		AppUtils.runOnUIThread(new Runnable()
		{
			public void run()
			{
				boolean bScreenTurnedOn = false;
				boolean bShouldTurnScreenOff = false;
				
				if(!ScreenReceiver.isScreenOn())
				{
					turnOnScreen();
					bScreenTurnedOn = true;
				}
				
				// Extending a pending deadline keeps an older delayed turnOffScreen from cutting
				// off a newer message. Trace: a message at 0 ms lasting 3000 ms sets the deadline
				// to 3000, with a check at 3500. A second message at 2000 ms moves the deadline to
				// 5000, so the check at 3500 does nothing and the one at 5500 releases the screen.
				if(bScreenTurnedOn || mCloseScreenTimeMs > 0)
				{
					mCloseScreenTimeMs = System.currentTimeMillis() + displayTimeMs;
					bShouldTurnScreenOff = true;
				}
				
				AppUtils.displayNavigationInstructionInStatusBar(text, displayTimeMs);
				
				if(bShouldTurnScreenOff)
				{
					AppUtils.runDelayedOnUIThread(new Runnable(){
						public void run() {
							turnOffScreen();
						}
					}, displayTimeMs + 500);
				}
			}
		});
	}
	
	/**
	 * Runs only on API level 21 (Lollipop) or later; older devices get nothing. Screen handling
	 * matches the status-bar text notification, except that the deadline is fixed at now plus 4500
	 * ms and the check runs after 5000 ms, whatever displayTimeMs is.
	 */
	private static void displayHeadUpNotification(final String title, final String message, final int displayTimeMs)
	{
		int buildVersion = android.os.Build.VERSION.SDK_INT;
		if( buildVersion>=Build.VERSION_CODES.LOLLIPOP )
		{
			AppUtils.runOnUIThread(new Runnable()
			{
				public void run()
				{
					boolean bScreenTurnedOn = false;
					boolean bShouldTurnScreenOff = false;
					
					if(!ScreenReceiver.isScreenOn())
					{
						turnOnScreen();
						bScreenTurnedOn = true;
					}
					
					if(bScreenTurnedOn || mCloseScreenTimeMs > 0)
					{
						mCloseScreenTimeMs = System.currentTimeMillis() + 4500;
						bShouldTurnScreenOff = true;
					}
					
					AppUtils.showHeadUpNotification(title, message, displayTimeMs);
					
					if(bShouldTurnScreenOff)
					{
						AppUtils.runDelayedOnUIThread(new Runnable(){
							public void run() {
								turnOffScreen();
							}
						}, 5000);
					}
				}
			});
		}
	}
	
	/**
	 * Hides the last heads-up notification, on Lollipop or later only.
	 */
	private static void hideLastHeadUpNotification()
	{
		int buildVersion = android.os.Build.VERSION.SDK_INT;
		if( buildVersion>=Build.VERSION_CODES.LOLLIPOP )
		{
			AppUtils.runOnUIThread(new Runnable()
			{
				public void run()
				{
					AppUtils.hideLastHeadUpNotification();
				}
			});
		}
	}
	
	/**
	 * Hands the validation result, on the UI thread, to the application reached through the top
	 * activity; nothing happens unless the top activity is an R66Activity with an application.
	 */
	private static void OnTransactionValidationCompleted(final String productId, final int resultCode, final boolean consumable) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			public void run() {
				if (topActivity != null && topActivity instanceof R66Activity && ((R66Activity)topActivity).getR66Application() != null) {
					R66Log.debug(Native.class, "Native.OnTransactionValidationCompleted(): productId = " + productId + ", resultCode = " + String.valueOf(resultCode) + ", consumable = " + String.valueOf(consumable));
					((R66Activity)topActivity).getR66Application().validationCompleted(productId, resultCode, consumable);
				}
			}
		});
	}
	
	/**
	 * viewId and url are only logged; the top generic web activity, if there is one, reloads its
	 * page on the UI thread.
	 */
	public static void onWebViewUpdateURL(final long viewId, final String url) {
		R66Log.debug(Native.class, "onWebViewUpdateURL: {0} {1}", viewId, url);
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			public void run() {
				if(IsInWebView()) {
					((GenericWebViewActivity)getTopActivity()).loadWebPage();
				}
			}
		});
	}

	public static void setMapVisible(boolean value){
		mapVisible = value;
	}
	public static boolean isMapVisible(){
		return mapVisible;
	}

	/**
	 * Derives the three-letter language and country codes from the locale. It falls back to eng
	 * and USA when the locale has no three-letter code (MissingResourceException) or when both
	 * codes come out empty. Locale("fr", "FR") gives fra and FRA, and the root locale gives two
	 * empty strings and so eng and USA. A language-only Locale("fr") passes fra with an empty
	 * country.
	 */
	public static void setAPILanguage(Locale currentLocale)
	{
		String iso3Language, iso3Country;
		try
		{
			iso3Language = currentLocale.getISO3Language();
			iso3Country = currentLocale.getISO3Country();
		}
		catch (MissingResourceException ex)
		{
			ex.printStackTrace();
			iso3Language="eng";
			iso3Country="USA";
		}

		if(iso3Language.equals("") && iso3Country.equals(""))
		{
			iso3Language="eng";
			iso3Country="USA";
		}

		setAPILanguage(iso3Language, iso3Country);
	}

	public static native void JNISetUsePhoneme(boolean usePhoneme);
	
	/**
	 * The log line replaces line breaks with spaces so the payload stays on one log line; data
	 * must not be null, since replace is called on it before the engine call.
	 */
	public static void setWebAppData(final String data)
	{
		Log.d(TAG, "Native.setWebAppData(): data = " + data.replace("\r\n", " ").replace("\n", " "));

		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNISetWebAppData(data);
				return null;
			}
		};
		call.execute();
	}
	public static native void JNISetWebAppData(final String data) ;
	/**
	 * Sends the two three-letter codes to the engine in one EngineCall.
	 */
	public static final void setAPILanguage(final String iso3Language, final String iso3Country) {
		R66Log.debug(Native.class, "Native.setAPILanguage(): iso3Language = " + iso3Language + ", iso3Country = " + iso3Country);

		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNISetAPILanguage(iso3Language, iso3Country);
				return null;
			}
		};
		call.execute();
	}
	public static native void JNISetAPILanguage(String iso3Language, String iso3Country);
	
	public static final void ttsVoiceUpdated() {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNITTSVoiceUpdated();
				return null;
			}
		};
		call.execute();
	}
	
	/**
	 * 0 is returned when the engine call yields no value.
	 */
	public static int getMapColorSetting() {
		EngineCall<Integer> engineCall = new EngineCall<Integer>() {
			protected Integer callEngine() {
				return JNIGetMapColorSetting();
			}
		};
		final Integer result = engineCall.execute();
		return result != null ? result.intValue() : 0;
	}
	
	/**
	 * Defaults to true (metric) when the engine call yields no value, unlike most boolean queries
	 * here, which default to false.
	 */
	public static boolean getUseMetric() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				return JNIGetUseMetric();
			}
		};

		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : true;
	}
	
	/**
	 * The media-card event and the position-save request are queued on the engine handler without
	 * waiting.
	 */
	public static void mediaCardEvent(final boolean mounted) {
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			public void run() {
				JNIMediaCardEvent(mounted);
			}
		});
	}

	public static void saveLastKnownPosition() {
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			public void run() {
				JNISaveLastKnownPosition();
			}
		});
	}

	/**
	 * May return null when the engine gives no value.
	 */
	public static byte[] getGpsPosAsLandmark() {
		EngineCall<byte[]> call = new EngineCall<byte[]>() {
			protected byte[] callEngine() {
				return JNIEngineGetGpsPosAsLandmark();
			}
		};

		return call.execute();
	}

	public static String getEmailSubject(final String uiRevision, final int emailType) {
		EngineCall<String> call = new EngineCall<String>() {
			protected String callEngine() {
				return JNIGetEmailSubject(uiRevision, emailType);
			}
		};

		return call.execute();
	}

	/**
	 * Shuts the native platform down and then calls UnInitialize inside the same engine call, so
	 * the EGL wrapper is finished only after the engine has been told.
	 */
	public static void uninitializePlatform() {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNIUninitializePlatform();
				UnInitialize();
				return null;
			}
		};
		call.execute();
	}

	////////////////////////////////////////////////////////
	// Natives.
	////////////////////////////////////////////////////////

	public static native int JNIGetMapColorSetting();
	private static final native boolean JNIGetUseMetric();
	public static native void JNITTSVoiceUpdated();
	public static native void JNIMediaCardEvent(boolean mounted);
	public static native void JNISaveLastKnownPosition();
	public static native String JNIGetEmailSubject(String uiRevision, int emailType);
	public static native void JNIUninitializePlatform();
	public static native void JNIInitializePlatform( final int displayWidth, int displayHeight, 
			boolean useOGL, boolean inPhoneMode, boolean is3DDevice, 
			String dataPath, String userBridgeDataPath, String cachePath, String tmpPath, 
			String mapsPath, String voicesPath, String specificFontsPath, String logFilePath, String userTempPath,
			final Context androidContext, String androidPackageName );
	public static native void JNISetEglSurface( int width, int height, int dpiWidth, int dpiHeight);
	public static native void JNISetEglSurfaceWithoutRendering(int width, int height, int dpiWidth, int dpiHeight);
	public static native void JNIResetRenderingArea();
	public static native void JNISetOGLParameters(byte[] parameters);
	public static native void JNISetSurfaceOrientation(int orientation, int displayWidth, int displayHeight, int statusBarHeight);
	public static native boolean JNIEngineIsSimulationActive();
	public static native boolean JNIEngineIsNavigationActive();
	public static native void JNISetLogFilePath(String logPath);
	
	public static native boolean JNIIsFirstAppRun();
	private static native void JNISynchronizeKeys();
	public static native void JNIInitializeGps();
	public static native boolean JNIOnHardwareButtonPressed(final int buttonId);
	public static native void JNIOnScreenOn();
	public static native void JNIOnScreenOff();
	public static native void JNIOnEnterBackground();
	public static native void JNIOnEnterForeground();

	/**
	 * Wraps the answer in a Boolean that is never null; no result counts as not the first run.
	 */
	public static Boolean isFirstAppRun() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				return JNIIsFirstAppRun();
			}
		};

		final Boolean result = call.execute();
		return result != null ? Boolean.valueOf(result.booleanValue()) : Boolean.valueOf(false);
	}

	/**
	 * GPS initialization is queued on the engine handler; the caller does not wait.
	 */
	public static void initializeGps() {
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			public void run() {
				JNIInitializeGps();
			}
		});
	}

	public static void synchronizeKeys() {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNISynchronizeKeys();
				return null;
			}
		};
		call.execute();
	}

	/**
	 * The engine decides whether it consumed the button; no answer counts as not handled.
	 */
	public static boolean onHardwareButtonPressed(final int button) {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			public Boolean callEngine() {
				return JNIOnHardwareButtonPressed(button) ? Boolean.TRUE : Boolean.FALSE;
			}
		};

		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : false;
	}

	public static void onScreenOn() {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNIOnScreenOn();
				return null;
			}
		};
		call.execute();
	}

	/**
	 * After notifying the engine, marks the screen as having been off (EglDoneCurrent clears
	 * this), releases any screen lock and zeroes the deadline. A turnOffScreen still scheduled by
	 * a notification then finds nothing to do.
	 */
	public static void onScreenOff() {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNIOnScreenOff();
				return null;
			}
		};
		call.execute();

		R66Application.getInstance().setWasScreenOff(true);
		if(mWakeLock != null)
		{
			mWakeLock.release();
			mWakeLock = null;
		}
		mCloseScreenTimeMs = 0;
	}

	public static void onEnterBackground() {
		EngineCall<Void> call = new EngineCall<Void>() {
			public Void callEngine() {
				JNIOnEnterBackground();
				return null;
			}
		};
		call.execute();
	}

	/**
	 * After the engine is told, pending toasts are handled. If the application still has an
	 * undisplayed toast, a task runs 2000 ms later and clears the flag only when the app is still
	 * in the foreground and the flag is still set.
	 */
	public static void onEnterForeground() {
		EngineCall<Void> call = new EngineCall<Void>() {
			public Void callEngine() {
				JNIOnEnterForeground();
				return null;
			}
		};
		call.execute();

		final R66Application instance = R66Application.getInstance();
		if (instance.hasNonDisplayedToast()) {
			instance.getLastNonDisplayedToastStatus();
			Runnable onlineToastTask = new Runnable() {
				public void run() {
					if (instance.isAppInForeground() && instance.hasNonDisplayedToast()) {
						instance.setHasNonDisplayedToast(false);
					}
				}
			};
			instance.getUIHandler().postDelayed(onlineToastTask, 2000L);
		}
	}
	
	/**
	 * All position fields, with their has flags, are captured and queued for the engine as one
	 * call; the caller does not wait.
	 */
	public static void setGpsPosition(final long fixTime, final long deviceTime,
			final double latitude, final double longitude,
			final boolean hasAltitude, final double altitude,
			final boolean hasAccuracy, final double accuracy,
			final boolean hasBearing, final double bearing,
			final boolean hasSpeed, final double speed,
			final int method) {
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			public void run() {
				JNISetGpsPosition(fixTime, deviceTime,
						latitude, longitude,
						hasAltitude, altitude,
						hasAccuracy, accuracy,
						hasBearing, bearing,
						hasSpeed, speed,
						method);
			}
		});
	}

	public static native void JNISetGpsPosition(long fixTime, long deviceTime,
			double latitude, double longitude,
			boolean hasAltitude, double altitude,
			boolean hasAccuracy, double accuracy,
			boolean hasBearing, double bearing,
			boolean hasSpeed, double speed,
			int method);

	/**
	 * GPS status and satellite-start notices are queued on the engine handler with the values
	 * captured at call time.
	 */
	public static void setGpsStatus(final int status) {
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			public void run() {
				JNISetGpsStatus(status);
			}
		});
	}
	public static native void JNISetGpsStatus(int status);

	public static void startGpsSatellite() {
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			public void run() {
				JNIStartGpsSatellite();
			}
		});
	}
	public static native void JNIStartGpsSatellite();

	public static native int JNIEngineShowSearchResultOnMap(byte[] landmark, int iconId);
	public static native byte[] JNIEngineGetGpsPosAsLandmark();
	public static native byte[] JNIEngineGetOGLRequirements();
	public static native void JNIEngineNotifyObservers();

	public static native void JNISetGpsSatellite(int prn, double azimuth, double elevation, double signal, boolean usedInFix);
	/**
	 * Satellite, search-result and compass updates below are queued on the engine handler, each
	 * capturing its arguments at call time.
	 */
	public static void setGpsSatellite(final int prn, final double azimuth, final double elevation, final double signal, final boolean usedInFix) {
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			public void run() {
				JNISetGpsSatellite(prn, azimuth, elevation, signal, usedInFix);
			}
		});
	}

	public static void showSearchResultOnMap(final byte[] landmark, final int iconId) {
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			public void run() {
				JNIEngineShowSearchResultOnMap(landmark, iconId);
			}
		});
	}

	public static native void JNISetCompassData(double heading, double pitch, double roll);
	public static void setCompassData(final double heading, final double pitch, final double roll) {
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			public void run() {
				JNISetCompassData(heading, pitch, roll);
			}
		});
	}

	public static native void JNISetCompassDataUnavailable();
	public static void setCompassDataUnavailable() {
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			public void run() {
				JNISetCompassDataUnavailable();
			}
		});
	}

	public static void setTopActivity(Activity activity) {
		topActivity = activity;
	}

	public static Activity getTopActivity() {
		return topActivity;
	}
	
	/**
	 * Stores the activity and, when the previous value was null, runs the parked foreground tasks
	 * on the calling thread. A change from one activity to another does not run them. Setting null
	 * while the value is already null also runs them, and a task like popToMap then parks itself
	 * again because no activity is current.
	 */
	public static void setCurrentActivity(Activity activity) {
		boolean performNotify = currentActivity == null ? true : false;
		currentActivity = activity;
		/*
		 * App foreground switch triggered
		 */
		if (performNotify) {
			executeTasksWaitingForForegroundSwitch();
		}
	}
	
	/*
	 * Waits for app to get back from background in order to execute the runnable task given as parameter.
	 * @param the runnable task to be executed when currentActivity gets a non-null value. 
	 */
	public static void waitForForegroundSwitch(Runnable task) {
		// Duplicates are not filtered, so the same task parked twice runs twice.
		tasksWaitingForForegroundSwitch.add(task);
	}
	
	/**
	 * Runs each parked task once, removing it first; the loop walks a snapshot, so a task that
	 * parks itself again is kept for the next switch instead of repeating here. An exception from
	 * one task is logged, and the remaining tasks still run.
	 */
	public static void executeTasksWaitingForForegroundSwitch() {
		for (Runnable task : tasksWaitingForForegroundSwitch) {
			tasksWaitingForForegroundSwitch.remove(task);
			try {
				task.run();
			}
			catch(Exception ex) {
				R66Log.error(Native.class, "Native.executeTasksWaitingForForegroundSwitch(): error = ", ex);
			}
		}
	}
	
	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * Asks the common-UI request handler to process its next queued request.
	 */
	public static void processLeftCommonUiRequests() {
		R66Application.getInstance().getCommonUiRequestHandler().handleCommonUIRequestFromQueue();
	}

	/**
	 * Returns the engine's URL for the given type, or null when the engine call yields no value.
	 */
	public static String getURL(final int type) {
		EngineCall<String> call = new EngineCall<String>() {
			protected String callEngine() {
				return JNIGetURL(type);
			}
		};

		return call.execute();
	}
	public static native String JNIGetURL(int type);

	private static void onWebOperation(int no) {
		R66Log.debug(Native.class, "onWebOperation");
	}

	private static void onURLReceived(String url) {
		R66Log.debug(Native.class, "onURLReceived: {0}", url);
	}

	/**
	 * Pushes orientation, display size and status-bar height to the engine in one EngineCall.
	 */
	public static void setSurfaceOrientation(final int orientation, final int displayWidth, final int displayHeight, final int statusBarHeight)
	{
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				Native.JNISetSurfaceOrientation(orientation, displayWidth, displayHeight, statusBarHeight);
				return null;
			}
		};
		call.execute();
	}

	/**
	 * Turns an engine reason code and message into a common-UI request on the UI thread.
	 */
	private static void DisplayMessage(final int reason, final String message) 
	{
		R66Application.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				R66Application.getInstance().getCommonUiRequestHandler().handleCommonUIRequest(reason, message);					// Common UI Request implementation.
			}
		});
	}

	/**
	 * This callback and the two network callbacks below pass listener ids and connection state to
	 * the OnlineModeHandler on the UI thread.
	 */
	private static void OnStartupNetworkConnectionRequest(final int listenerID) {
		R66Log.debug(Native.class, "Native.OnStartupNetworkConnectionRequest( listenerID: {0} ) ", listenerID);
		R66Application.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				OnlineModeHandler onlineHandler = R66Application.getInstance().getOnlineModeHandler();
				onlineHandler.onStartupNetworkConnectionRequest(listenerID);
			}
		});
	}

	private static void OnNetworkConnectionNeeded(final int listenerId)
	{		
		R66Log.debug(Native.class, "Native.OnNetworkConnectionNeeded(): listenerID: {0}", listenerId);

		R66Application.getInstance().getUIHandler().post(new Runnable()
		{		
			public void run()
			{
				OnlineModeHandler onlineHandler = R66Application.getInstance().getOnlineModeHandler();
				onlineHandler.onNetworkConnectionRequest(listenerId);
			}
		});
	}	

	private static void JNICallback_OnlineModeConnectionStatusUpdate(final boolean connected) {
		R66Log.debug(Native.class, "Native.JNICallback_OnlineModeConnectionStatusUpdate() connected: {0}", connected);
		R66Application.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				OnlineModeHandler onlineHandler = R66Application.getInstance().getOnlineModeHandler();
				onlineHandler.onOnlineModeConnectionStatusUpdate(connected);
			}
		});
	}

	/**
	 * Shows a yes/no confirmation for the engine's listener only when the top activity is an
	 * R66Activity with no active common-UI request and no GPS dialog; otherwise it retries every
	 * 300 ms until both hold. A negative answer also processes the next queued common-UI request.
	 */
	private static void OnYesNoConfirmation(final int listenerID, final String message) 
	{
		R66Log.debug(Native.class, "Native.OnYesNoConfirmation(): listenerID: {0}; message: {1}", listenerID, message);

		R66Application.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				if(	topActivity != null && // We should have an activity.
					topActivity instanceof R66Activity && // It should be a R66Activity.
					((R66Activity)topActivity).getCommonUIRequest() == null && // It should not have an active UI request.
					((R66Activity)topActivity).isShowingGPSDialog() == false ) // There should be no ISGPS dialog displayed.

				{
					// Prepare the UI request.
					YesNoCommonUIDialogRequest request = new YesNoCommonUIDialogRequest( listenerID, 139, message ) {
						@Override
						public void sendUIResponse(CommonUIConstants.TConfirmationType response)
						{
							// The base class sends the answer first, and only then does a negative
							// answer trigger processing of the next queued request.
							super.sendUIResponse(response);
							if( response.equals(CommonUIConstants.TConfirmationType.ECTNegative) )
								Native.processLeftCommonUiRequests();
						}
					};

					R66Application.getInstance().getCommonUiRequestHandler().handleCommonUIRequest(request);														// Common UI Request implementation.
				} else {
					// Retries the same runnable, so the dialog appears on the first 300 ms tick
					// after the blocking dialog or request is gone.
					R66Application.getInstance().getUIHandler().postDelayed(this, 300L);
				}
			}
		});
	}

	/**
	 * Opens the URL in the notifications web view only when the EGL wrapper reports its OpenGL
	 * requirements met; getR66Egl creates the wrapper if it does not exist yet.
	 */
	private static void onWebLBSLoadURL(final String url) {
		R66Application.getInstance().getUIHandler().post(new Runnable() 
		{
			public void run() 
			{
				if(Native.getR66Egl().oglRequirementsAreSatisfied() == true) 
				{
					NotificationsWebViewActivity.openURL(url);
				}
			}
		});
	}

	private static void onWebLBSCloseWebView() {
		R66Application.getInstance().getUIHandler().post(new Runnable() 
		{
			public void run() 
			{
				NotificationsWebViewActivity.close();
			}
		});
	}

	/**
	 * Queues the user's answer to a common-UI request on the engine handler; sendUIResponseUnsafe
	 * does the same through the handler's postUnsafe.
	 */
	public static final void sendUIResponse(final int listenerID, final int uiResponse) {
		R66Application.getInstance().getEngineHandler().post(new Runnable()
		{
			public void run()
			{
				Native.JNIConfirmCommonUIOperation(listenerID, uiResponse);
			}
		});
	}

	public static final void sendUIResponseUnsafe(final int listenerID, final int uiResponse) {
		R66Application.getInstance().getEngineHandler().postUnsafe(new Runnable()
		{
			public void run()
			{
				Native.JNIConfirmCommonUIOperation(listenerID, uiResponse);
			}
		});
	}
	public static native void JNIConfirmCommonUIOperation(int listenerID, int uiResponse);
	
	public static native void JNISetContactInfo();
	public static native void JNIStartGroupOfFields();
	public static native void JNIEndGroupOfFields();
	public static native void JNICreateContactInfo();
	public static native void JNIAddField(int fieldId, String fieldValue);
	public static native void JNICreateUnmanagedViewFailed(int viewType);
	public static native void JNIHandleIntentURI(String intentUri);
	
	public static native String JNIGetEngineUUID();
	
	public static native void JNISendLowMemoryInfoReport(String info);

	public static native int JNIValidateTransaction(String transactionData, String itemId);

	/**
	 * Sends the proxy type as its Proxy.Type ordinal (DIRECT 0, HTTP 1, SOCKS 2); proxyType must
	 * not be null, since ordinal() is read inside the queued task.
	 */
	public static final void connectionStatusChanged(final int connectionMode, final Proxy.Type proxyType, final String proxyHost, final int proxyPort) {
		R66Application.getInstance().getEngineHandler().post(new Runnable()
		{
			public void run()
			{
				JNIConnectionStatusChanged(connectionMode, proxyType.ordinal(), proxyHost, proxyPort);
			}
		});
	}
	private static native void JNIConnectionStatusChanged(final int connectionMode, final int proxyType, final String proxyHost, final int proxyPort);

	/**
	 * The SIM and network identity setters here and below each queue one native call on the engine
	 * handler, with the value captured at call time.
	 */
	public static final void setSimMobileCountryCode(final int simMobileCountryCode)
	{
		R66Application.getInstance().getEngineHandler().post(new Runnable()
		{
			public void run()
			{
				JNISetSimMobileCountryCode( simMobileCountryCode );
			}
		});
	}
	private static native void JNISetSimMobileCountryCode(int simMobileCountryCode);

	public static final void setMobileCountryCode(final int mobileCountryCode)
	{
		R66Application.getInstance().getEngineHandler().post(new Runnable()
		{
			public void run()
			{
				JNISetMobileCountryCode( mobileCountryCode );
			}
		});
	}
	private static native void JNISetMobileCountryCode(int mobileCountryCode);

	public static final void setSimOperator(final String simOperator)
	{
		R66Application.getInstance().getEngineHandler().post(new Runnable()
		{
			public void run()
			{
				JNISetSimOperator( simOperator );
			}
		});
	}
	private static native void JNISetSimOperator(String simOperator);

	public static final void setNetworkOperator(final String networkOperator)
	{
		R66Application.getInstance().getEngineHandler().post(new Runnable()
		{
			public void run()
			{
				JNISetNetworkOperator( networkOperator );
			}
		});
	}
	private static native void JNISetNetworkOperator(String networkOperator);

	public static final void setNetworkImsi(final String networkImsi)
	{
		R66Application.getInstance().getEngineHandler().post(new Runnable()
		{
			public void run()
			{
				JNISetNetworkImsi( networkImsi );
			}
		});
	}
	private static native void JNISetNetworkImsi(String networkImsi);

	/**
	 * Queues cancellation of the extras download on the engine handler.
	 */
	public static final void CancelDownloadingMissingExtrasContent()
	{
		R66Application.getInstance().getEngineHandler().post(new Runnable()
		{
			public void run()
			{
				JNICancelDownloadingMissingExtrasContent();
			}
		});
	}
	public static native void JNICancelDownloadingMissingExtrasContent();	

	/**
	 * Returns whatever object the engine builds for a direct buffer of the given size, or null
	 * when the engine call yields no value.
	 */
	public static final Object setupDirectBuffer(final int width, final int height)
	{
		EngineCall<Object> call = new EngineCall<Object>()
		{
			protected Object callEngine()
			{
				return JNISetupDirectBuffer(width, height);
			}
		};

		return call.execute();
	}
	private static native Object JNISetupDirectBuffer(int width, int height);

	/**
	 * The icon queries here and below return false when the engine call yields no value.
	 */
	public static final boolean getIcon(final int iconID, final int width, final int height)
	{
		EngineCall<Boolean> call = new EngineCall<Boolean>()
		{
			@Override
			protected Boolean callEngine()
			{
				return JNIGetIcon(iconID, width, height);
			}
		};
		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : false;
	}
	private static native boolean JNIGetIcon(int iconID, int width, int height);

	public static final boolean getComposedIcon(final int downloadType, final int downloadValue, final int badgeType, final int badgeValue, final int width, final int height)
	{
		EngineCall<Boolean> call = new EngineCall<Boolean>()
		{
			@Override
			protected Boolean callEngine()
			{
				return JNIGetComposedIcon(downloadType, downloadValue, badgeType, badgeValue, width, height);
			}
		};
		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : false;
	}
	private static native boolean JNIGetComposedIcon(int downloadType, int downloadValue, int badgeType, int badgeValue, int width, int height);

	public static final boolean getItemStatusIcon(final long itemId, final int width, final int height){
		EngineCall<Boolean> call = new EngineCall<Boolean>()
		{
			@Override
			protected Boolean callEngine()
			{
				return JNIGetItemStatusIcon(itemId, width, height);
			}
		};
		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : false;
	}
	private static native boolean JNIGetItemStatusIcon(long storeViewItemId, int width, int height);

	public static final boolean getCarPreviewIcon(final long carStoreItemId)
	{
		EngineCall<Boolean> call = new EngineCall<Boolean>()
		{
			@Override
			protected Boolean callEngine()
			{
				return JNIGetCarPreviewIcon(carStoreItemId);
			}
		};
		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : false;
	}
	private static native boolean JNIGetCarPreviewIcon(long carStoreItemId);

	/**
	 * Flag bytes and country name come straight from the engine, or are null when it gives none.
	 */
	public static final byte[] getCountryFlagByIso(final String iso)
	{
		EngineCall<byte[]> call = new EngineCall<byte[]>() 
		{
			protected byte[] callEngine() 
			{
				return JNIGetCountryFlagByIso(iso);
			}
		};
		return call.execute();
	}
	private static native byte[] JNIGetCountryFlagByIso(String iso);

	public static final String getCountryNameByIso(final String iso)
	{
		EngineCall<String> call = new EngineCall<String>() 
		{
			protected String callEngine() 
			{
				return JNIGetCountryNameByIso(iso);
			}
		};
		return call.execute();
	}
	private static native String JNIGetCountryNameByIso(String iso);

	/**
	 * Passes the orientation to the engine in one EngineCall.
	 */
	public static final void setOrientation(final int orientation)
	{
		EngineCall<Void> call = new EngineCall<Void>()
		{
			protected Void callEngine()
			{
				JNISetOrientation(orientation);
				return null;
			}			
		};
		call.execute();
	}
	public static native void JNISetOrientation(int orientation);

	/**
	 * Defaults to true when the engine call yields no value.
	 */
	public static boolean isStatusBarShownInMapView() {
		EngineCall<Boolean> call = new EngineCall<Boolean>()
		{
			protected Boolean callEngine()
			{
				return JNIIsStatusBarShownInMapView();
			}			
		};
		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : true;
	}
	public static native boolean JNIIsStatusBarShownInMapView();

	public static native boolean JNIIsFullScreenApp();
	public static native boolean JNIUpdateMapControl(int evt, int penId, int x, int y);
	public static final native void JNIGpsAvailabilityUpdated();

	public static final void gpsAvailabilityUpdated()
	{
		R66Application.getInstance().getEngineHandler().post(new Runnable()
		{
			public void run()
			{
				JNIGpsAvailabilityUpdated();
			}
		});
	}

	public static native void JNIPrintLog(int severity, String message);
	/* 
	 * =======================================
	 * BackBone JNI calls to work with MVC.
	 * =======================================
	 */

	// Callback from CPP
	private static void JNICallback_showBusyIndicator(final long viewId)
	{		
		// Shows the progress view on whichever activity is current when the runnable runs; that
		// activity is cast to R66ActionBarActivity.
		R66Application.getInstance().getUIHandler().post( new Runnable() {
			public void run() {
				if(currentActivity != null) {
					((R66ActionBarActivity)currentActivity).setProgressViewVisibility(true);
				}
			}
		});	
	}

	private static void JNICallback_hideBusyIndicator(final long viewId)
	{		
		R66Log.info(Native.class, "Native.JNICallback_hideBusyIndicator()");
		// Hides the progress view on the activity that is current at run time.
		R66Application.getInstance().getUIHandler().post( new Runnable() {
			public void run() {
				if(currentActivity != null) {
					((R66ActionBarActivity)currentActivity).setProgressViewVisibility(false);
				}
			}
		});	
	}
	
	private static void ShowBusyIndicator(final boolean show)
	{		
		R66Log.info(Native.class, "Native.ShowBusyIndicator()");
		// Works like the two callbacks above, with the visibility given by show.
		R66Application.getInstance().getUIHandler().post( new Runnable() {
			public void run() {				
				if(currentActivity != null) {
					((R66ActionBarActivity)currentActivity).setProgressViewVisibility(show);
				}
			}
		});	
	}
	
	private static void ShowBackgroundView(final boolean showMenu)
	{		
		R66Log.info(Native.class, "Native.ShowBackgroundView(): " + showMenu);
		// Shows or hides the map's menu on the UI thread when a map activity is registered.
		R66Application.getInstance().getUIHandler().post( new Runnable() {
			public void run() {				
				if(getMapActivity() != null) {
					getMapActivity().showMenu(showMenu);
				}
			}
		});	
	}
	
	/**
	 * Logs and returns true; no GPS service is started here.
	 */
	private static boolean JNICallback_EnableGpsService()
	{
		R66Log.info(Native.class, "Native.JNICallback_EnableGpsService()");
		
		return true;
	}
	
	private static void JNICallback_DisableGpsService()
	{
		R66Log.info(Native.class, "Native.JNICallback_DisableGpsService()");
	}
	
	/**
	 * Logs and returns true.
	 */
	private static boolean JNICallback_IsPositionSourceAvailable()
	{
		R66Log.info(Native.class, "Native.JNICallback_IsPositionSourceAvailable()");
		
		return true;
	}

	/* 
	 * =======================================
	 * End of MVC Callbacks
	 * =======================================
	 */

	public static final void webLBSNotifyBrowserClosed() {
		// Queued on the engine handler to tell the engine its browser was closed.
		R66Application.getInstance().getEngineHandler().post(new Runnable()
		{
			public void run()
			{	
				JNIWebLBSNotifyBrowserClosed();
			}
		});
	}	
	public static native void JNIWebLBSNotifyBrowserClosed();

	private static native byte[] JNIFormatLandmarkForMessage(byte[] messageDataBuffer);

	public static native void JNISetDeviceScreenProperties(int displayWidth, int displayHeight, int statusBarHeight, int naturalDeviceOrientation);

	/**
	 * Sends size, status-bar height and natural orientation to the engine in one EngineCall.
	 */
	public static final void setDeviceScreenProperties(final int displayWidth, final int displayHeight, final int statusBarHeight, final int naturalDeviceOrientation)
	{
		EngineCall<Void> engineCall = new EngineCall<Void>()
		{
			@Override
			protected Void callEngine()
			{
				JNISetDeviceScreenProperties(displayWidth, displayHeight, statusBarHeight, naturalDeviceOrientation);
				return null;
			}
		};
	
		engineCall.execute();
	}
	
	public static native boolean JNIIsTTSVoice();
	/**
	 * Defaults to true when the engine call yields no value.
	 */
	public static boolean isTTSVoice()
	{
		EngineCall<Boolean> call = new EngineCall<Boolean>()
		{
			protected Boolean callEngine()
			{
				return JNIIsTTSVoice();
			}			
		};
		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : true;
	}

	/**
	 * URL checks default to false when the engine call yields no value.
	 */
	public static boolean canHandleUrl(final String url)
	{
		EngineCall<Boolean> call = new EngineCall<Boolean>() 
		{
			protected Boolean callEngine() 
			{
				return JNICanHandleUrl(url);
			}
		};
		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : false;
	}

	public static native boolean JNIIsRoute66UriScheme(String url);
	public static boolean isRoute66UriScheme(final String url)
	{
		EngineCall<Boolean> call = new EngineCall<Boolean>()
		{
			protected Boolean callEngine()
			{
				return JNIIsRoute66UriScheme(url);
			}
		};

		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : false;
	}
	
	public static void setRemoteNotificationId(final String id) {
		EngineCall<Void> engineCall = new EngineCall<Void>()
		{
			@Override
			protected Void callEngine()
			{
				JNISetRemoteNotificationId(id);
				return null;
			}
		};
	
		engineCall.execute();
	}
	public static native void JNISetRemoteNotificationId(String id);
	
	/**
	 * The visibility and background-view setters below run their native call through EngineCall
	 * and return nothing.
	 */
	public static void setBackgroundViewVisibilityState(final boolean visibilityState) {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNISetBackgroundViewVisibilityState(visibilityState);
				return null;
			}
		};
		call.execute();
	}
	public static native void JNISetBackgroundViewVisibilityState(boolean visibilityState);
	
	public static void setPopoverGridViewVisibilityState(final boolean visibilityState) {
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNISetPopoverGridViewVisibilityState(visibilityState);
				return null;
			}
		};
		call.execute();
	}
	public static native void JNISetPopoverGridViewVisibilityState(boolean visibilityState);
	
	public static void createBackgroundView()
	{
		R66Log.debug(Native.class, "Native.createBackgroundView()");
		
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNICreateBackgroundView();
				return null;
			}
		};
		call.execute();
	}
	public static native void JNICreateBackgroundView();

	/**
	 * Returns null for a null calendar; otherwise the application formats the calendar's Date
	 * using the style and content codes.
	 */
	private static String GetFormattedDateTime(final Calendar calendar, final int formatStyle, final int formatContent) 
	{
		String time = null;
		if(calendar == null)
			return null;

		Date date = calendar.getTime();
		time = R66Application.getInstance().getFormattedDateTime(date, formatStyle, formatContent);

		return time;
	}

	private static boolean Use24HoursFormat()
	{
		return R66Application.getInstance().use24HoursFormat();		
	}

	private static boolean UseMetricSystem()
	{
		return R66Application.getInstance().useMetricSystem();		
	}
	
	private static String GetDeviceISO3Code()
	{
		return R66Application.getInstance().getISO3CountryAtStartUp();	
	}

	public static void hourNotationChanged()
	{
		EngineCall<Void> call = new EngineCall<Void>() {
			protected Void callEngine() {
				JNIHourNotationChanged();
				return null;
			}
		};
		call.execute();
	}
	public static native void JNIHourNotationChanged();
	
	/**
	 * Reads brightness from the current activity, cast to R66ActionBarActivity; null when no
	 * activity is current.
	 */
	private static int[] GetScreenBrightnessStatus()
	{
		int screenBrightness[] = null;
		
		if(getCurrentActivity() != null)
		{
			screenBrightness = (int[])((R66ActionBarActivity)getCurrentActivity()).getScreenBrightnessStatus();
		}
		
		return screenBrightness;
	}
	
	/**
	 * Applies the level and animation time, on the UI thread, to the activity that is current when
	 * the runnable runs.
	 */
	private static void SetScreenBrightness(final int screenBrightnessLevel, final float animationTime)
	{
		R66Log.debug(Native.class, "Native.SetScreenBrightness(): screenBrightnessLevel = " + screenBrightnessLevel);
		
		R66Application.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				if(getCurrentActivity() != null)
					((R66ActionBarActivity)getCurrentActivity()).setScreenBrightness(screenBrightnessLevel, animationTime);
			}
		});
	}
	
	private static void SetScreenState(final boolean screenState)
	{
		R66Log.debug(Native.class, "Native.SetScreenState(): screenState = " + screenState);
		
		R66Application.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				R66Application.setScreenState(screenState);
			}
		});
	}

	/**
	 * -1 is returned when the engine call yields no value.
	 */
	public static final int getScreenBrightnessLevel() {
		EngineCall<Integer> engineCall = new EngineCall<Integer>() {
			protected Integer callEngine() {
				return JNIGetScreenBrightnessLevel();
			}
		};

		final Integer result = engineCall.execute();
		return result != null ? result.intValue() : -1;
	}
	public static native int JNIGetScreenBrightnessLevel();
	
	/**
	 * The share, share-location and rate actions run on the UI thread from the top activity and
	 * are dropped when none is registered.
	 */
	private static void ShareThisApp(final String subject, final String message)
	{
		R66Application.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				if(Native.getTopActivity() != null)
				{
					AppUtils.shareThisApp(Native.getTopActivity(), subject, message);
				}
			}
		});
	}

	private static void ShareLocation(final String subject, final String message)
	{
		R66Application.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				if(Native.getTopActivity() != null)
				{
					AppUtils.shareLocation(Native.getTopActivity(), subject, message);
				}
			}
		});
	}
	
	private static void RateThisApp()
	{
		R66Application.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				if(Native.getTopActivity() != null)
				{
					AppUtils.rateApplication(Native.getTopActivity());
				}
			}
		});
	}
	
	private static boolean IsFeatureSupported(final int featureId)
	{
		return R66Application.getInstance().getSupportedFeatureFlag(featureId);
	}

	/**
	 * Returns 0 unless the top activity is an R66ActionBarActivity that reports a status.
	 */
	private static int GetPermissionStatus(final int permission)
	{
		int success = 0;

		if (topActivity != null) 
			if(topActivity instanceof R66ActionBarActivity)
				success = ((R66ActionBarActivity)topActivity).GetPermissionStatus(permission);

		return success;
	}

	private static boolean IsGoogleWalletSupported()
	{
		return (R66Application.isInAppBillingSupported() == true);
	}
	
	private static int GetAndroidAPILevel() {
		return R66Application.getAndroidAPILevel();
	}
	
	private static boolean IsNetworkPositioningEnabled() 
	{
		/* check if the Network location is enabled */
		return R66Application.getInstance().isNetworkPositioningEnabled();
	}

	private static boolean IsGPSPositioningEnabled() 
	{
		/* check if the GPS location is enabled */
		return R66Application.getInstance().isGPSPositioningEnabled();
	}
	
	private static boolean IsPositioningEnabled() 
	{
		/* check if the Location Service is enabled */
		return R66Application.getInstance().isPositioningEnabled();
	}
	
	/**
	 * Opens the system location settings on the UI thread.
	 */
	private static void OpenSystemLocationService()
	{
		R66Application.getInstance().getUIHandler().post(new Runnable()
		{
			public void run() 
			{
				AppUtils.openSystemLocationService();
			}
		});
	}
	
	/**
	 * The two settings-page openers act only when the top activity is an R66ActionBarActivity.
	 */
	private static void OpenAppPermissionsPage() 
	{
		R66Application.getInstance().getUIHandler().post(new Runnable() 
		{
			public void run() 
			{
				if( Native.topActivity != null )
				{
					if( topActivity instanceof R66ActionBarActivity )
					{
						((R66ActionBarActivity)Native.topActivity).openApplicationSettingsPage();
					}
				}				
			}
		});
	}
	
	private static void OpenDeviceSettingsPage() 
	{
		R66Application.getInstance().getUIHandler().post(new Runnable() 
		{
			public void run() 
			{
				if( Native.topActivity != null )
				{
					if( topActivity instanceof R66ActionBarActivity )
					{
						((R66ActionBarActivity)Native.topActivity).openDeviceSettingsPage();
					}
				}				
			}
		});
	}
	
	/**
	 * Ordinals 0, 1 and 2 are the values setNavigationTextSize sends to the engine.
	 */
	enum ETextSize
    {
        ETextSizeSmall,
        ETextSizeNormal,
        ETextSizeLarge
    }
	
	/**
	 * Maps the system font scale to a size class inside the engine call. Below 1.0 gives Small
	 * (0), above 1.1 gives Large (2), and anything from 1.0 to 1.1 inclusive stays Normal (1). So
	 * 0.85 gives 0, 1.0 and 1.1 give 1, and 1.15 gives 2.
	 */
	public static void setNavigationTextSize(final float fontScale)
	{
		EngineCall<Void> call = new EngineCall<Void>()
		{
			@Override
			protected Void callEngine()
			{
				int size = ETextSize.ETextSizeNormal.ordinal();
				if(fontScale < 1.0f)
				{				
					size = ETextSize.ETextSizeSmall.ordinal();
				}
				if(fontScale > 1.1f)
				{
					size = ETextSize.ETextSizeLarge.ordinal();
				}
				
				JNISetNavigationTextSize(size);
				return null;
			}			
		};
		call.execute();
	}
	public static native void JNISetNavigationTextSize(int size);
	
	/**
	 * Asks the map activity to exit, on the UI thread; without a map activity nothing happens.
	 */
	public static void ExitApplication() 
	{
		R66Application.getInstance().getUIHandler().post(new Runnable() 
		{
			public void run() 
			{
				if(getMapActivity() != null)
					getMapActivity().exitApplication();
			}
		});
	}

	private static void SetMagneticFieldDetectionState(boolean state)
	{
	}
		
	/**
	 * The magnetic-field, keyboard and car-mode queries below default to false when the engine
	 * call yields no value.
	 */
	public static boolean magneticFieldDetectionIsDesired()
	{
		EngineCall<Boolean> call = new EngineCall<Boolean>()
		{
			protected Boolean callEngine()
			{
				return JNIMagneticFieldDetectionIsDesired();
			}
		};
		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : false;
	}
	public static native boolean JNIMagneticFieldDetectionIsDesired();
	
	public static boolean makeKeyboardVisible()
	{
		EngineCall<Boolean> call = new EngineCall<Boolean>()
		{
			protected Boolean callEngine()
			{
				return JNIMakeKeyboardVisible();
			}
		};
		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : false;
	}
	public static native boolean JNIMakeKeyboardVisible();
	
	public static void setDefaultScreenState(final boolean defaultScreenState)
	{
		EngineCall<Void> call = new EngineCall<Void>()
		{
			protected Void callEngine()
			{
				JNISetDefaultScreenState(defaultScreenState);
				return null;
			}
		};
		call.execute();
	}
	public static native void JNISetDefaultScreenState(boolean defaultScreenState);
	
	public static void setDefaultApplicationState(final boolean defaultApplicationState)
	{
		EngineCall<Void> call = new EngineCall<Void>()
		{
			protected Void callEngine()
			{
				JNISetDefaultApplicationState(defaultApplicationState);
				return null;
			}
		};
		call.execute();
	}
	public static native void JNISetDefaultApplicationState(boolean defaultApplicationState);
		
	public static boolean showCarModeGridView()
	{
		EngineCall<Boolean> call = new EngineCall<Boolean>()
		{
			protected Boolean callEngine()
			{
				return JNIShowCarModeGridView();
			}			
		};
		final Boolean result = call.execute();
		return result != null ? result.booleanValue() : false;
	}
	public static native boolean JNIShowCarModeGridView();
	
	public static void smartMagneticCarKitState(final boolean state, final boolean withAction)
	{
		EngineCall<Void> call = new EngineCall<Void>()
		{
			protected Void callEngine()
			{
				JNISmartMagneticCarKitState(state, withAction); 
				return null;
			}
		};
		call.execute();
	}
	public static native void JNISmartMagneticCarKitState(boolean state, boolean withAction);

	/**
	 * Notifies and removes every listener registered for networkType, so each registration gets
	 * one answer, while listeners for other networks stay. The engine is told afterwards, with the
	 * type as its ordinal.
	 */
	public static void sendSocialNetworkConfirmation(final boolean canUseSocialNetwork, final AppUtils.SocialNetworkType networkType, final String userName, final String userNickName, final String userId, final String userEmail) 
	{
		R66Log.debug(Native.class, "Native.socialNetworkConfirmation(): canUseSocialNetwork = " + canUseSocialNetwork + ", networkType = " + networkType + ", userName = " + userName + ", userNickName = " + userNickName + ", userId = " + userId + ", userEmail = " + userEmail);
		
		Iterator<ISocialNetworkListener> iter = socialNetworkListeners.iterator();
		while(iter.hasNext())
		{
			ISocialNetworkListener socialNetworkListener = (ISocialNetworkListener)iter.next();
			if(socialNetworkListener.getType() == networkType)
			{
				socialNetworkListener.onSocialNetworkConfirmation(canUseSocialNetwork, userName);
				// Iterator.remove is the removal an ArrayList allows during iteration.
				iter.remove();
			}
		}

		R66Log.debug(Native.class, "Native.socialNetworkConfirmation(): socialNetworkListeners.size() = " + socialNetworkListeners.size());

		EngineCall<Void> call = new EngineCall<Void>()
		{
			protected Void callEngine()
			{
				JNISendSocialNetworkConfirmation(canUseSocialNetwork, networkType.ordinal(), userName, userNickName, userId, userEmail);				
				return null;
			}
		};
		
		call.execute();
	}
	
	public static native void JNISendSocialNetworkConfirmation(boolean canUseSocialNetwork, int networkType, String userName, String userNickName, String userId, String userEmail);

	/**
	 * Passes the permission result straight to the engine in one EngineCall.
	 */
	public static void sendPermissionRequestConfirmation(final boolean permissionGranted, final int permissionType) 
	{
		R66Log.debug(Native.class, "Native.sendPermissionRequestConfirmation(): permissionGranted = " + permissionGranted + ", permissionType = " + permissionType);

		EngineCall<Void> call = new EngineCall<Void>()
		{
			protected Void callEngine()
			{
				JNISendPermissionRequestConfirmation(permissionGranted, permissionType);
				return null;
			}
		};

		call.execute();
	}
	public static native void JNISendPermissionRequestConfirmation(boolean permissionGranted, int permissionType);

	public static void addSocialNetworkListener(ISocialNetworkListener l)
	{
		/**
		 * We should insert only if the listener does not already exist.
		 */
		boolean bShouldInsertNewListener = true;
		
		for(ISocialNetworkListener it: socialNetworkListeners)
		{
			// Identity comparison: a different object that is equal to an existing listener is
			// still added.
			if(it == l)
			{
				bShouldInsertNewListener = false;
				break;
			}
		}
		
		if(bShouldInsertNewListener)
		{
			socialNetworkListeners.add(l);
		}
		
		R66Log.debug(Native.class, "Native.addSocialNetworkListener(): socialNetworkListeners.size() = " + socialNetworkListeners.size());
	}
	
	/**
	 * Cloud-sync authorization and disconnect requests run on the UI thread; the disconnect is
	 * skipped when no cloud-sync instance exists.
	 */
	private static void requestCloudSyncAuthorization()
	{
		AppUtils.runOnUIThread(new Runnable()
		{
			public void run()
			{
				R66Activity.requestCloudSyncAuthorization();
			}
		});
	}
	
	private static void requestCloudSyncDisconnect()
	{
		AppUtils.runOnUIThread(new Runnable()
		{
			public void run()
			{
				if (R66Activity.getCloudSyncInstance() != null)
					R66Activity.getCloudSyncInstance().requestDisconnect();
			}
		});
	}
	
	/**
	 * Returns the engine's UUID string, or null when the engine call yields no value.
	 */
	public static String GetEngineUUID()
	{
		EngineCall<String> engineCall = new EngineCall<String>()
		{
			@Override
			protected String callEngine()
			{
				return JNIGetEngineUUID();
			}
		};

		return engineCall.execute();
	}

	/**
	 * Sends the low-memory report to the engine in one EngineCall.
	 */
	public static void sendLowMemoryInfoReport(final String info){
		EngineCall<Void> call = new EngineCall<Void>()
		{
			protected Void callEngine()
			{
				JNISendLowMemoryInfoReport(info);
				return null;
			}
		};
		
		call.execute();
	}
	
	public static void sendReportByMail(String errorFilePath) {
		((R66Activity)topActivity).sendNativeCrashEmail(errorFilePath); 
	}
    
    /**
	 * DownloadManager class calls
	 */
	
	public static long DownloadMapNow( String sourceurl, String destinationDir, String fileName, String title, String description,
			                    boolean canDownloadOverGSM, boolean canDownloadOnRoming )
	{
		// Map downloads are delegated to the application's background download service; the
		// returned long is that service's download id, which the id-based calls below expect.
		return R66Application.getInstance().getBackgroundDownloadService().DownloadMapNow(sourceurl, destinationDir, fileName, title, description, canDownloadOverGSM, canDownloadOnRoming);
	}

	public static void CancelMapDownload(long id)
	{
		R66Application.getInstance().getBackgroundDownloadService().CancelMapDownload( id);
	}
	
	/**
	 * The id-based queries and updates here and below pass the download id through to the same
	 * service unchanged.
	 */
	public static long getDownloadedBytesSoFar(long id)
	{
		return R66Application.getInstance().getBackgroundDownloadService().getDownloadedBytesSoFar(id);
	}
	
	public static int getDownloadStateForId(long id)
	{
		return R66Application.getInstance().getBackgroundDownloadService().getDownloadStateForId(id);
	}
	
	public static long getTotalBytesToDownload(long id)
	{
		return R66Application.getInstance().getBackgroundDownloadService().getTotalToBeDownloaded(id);
	}
	
	public static boolean AddDownloadID( long id )
	{
		return R66Application.getInstance().getBackgroundDownloadService().AddId(id);
	}
	
	public static void RemoveDownloadId( long id )
	{
		R66Application.getInstance().getBackgroundDownloadService().RemoveId( id );
	}
	
	public static void RequestStatusNotification()
	{
		R66Application.getInstance().getBackgroundDownloadService().RequestStatus();
	}	
	
	
	/*
	 * Android Job scheduler calls
	 */
	
    public static  void ExecuteScheduledJob(Context context) {
        // Launches the app's own launcher intent from the given context, adding the launcher
        // category; a null context, package manager or launch intent means nothing is started.
        if(context != null){
            PackageManager manager = context.getPackageManager();
            if(manager != null){
            	String packName = context.getPackageName();
            	Intent i = manager.getLaunchIntentForPackage(packName);
                if (i != null) {
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    context.startActivity(i);
                }
            }
        }
    }
    
	/**
	 * Schedules the night update job on the UI thread with the application context; the two second
	 * counts are passed through unchanged.
	 */
	private static void ScheduleUpdateDuringNight(final int secondsdelay, final int secondsmaxDelayAfter)
	{
		AppUtils.runOnUIThread(new Runnable()
		{
			public void run()
			{
				JobSchedulerUtil.scheduleJob(R66Application.getInstance().getApplicationContext(), secondsdelay, secondsmaxDelayAfter);
			}
		});
	}
	
	public static native void JNINotifyUpdateDuringNightTriggered();
	
	public static native void JNINotifyDownloadStatus( long id, int status, long downloadedBytes, long totalBytesToDownload);
	public static native void JNINotifySCOAvailable();

	////////////////////////////////////////////////////////
	// Older generation's direct API (search2, downloadmaps, classic licences, settings, weather,
	// navigation, shortcuts, send/receive, statistics, map/camera). Each wrapper runs its native
	// through EngineCall; when the engine gives no result the default after the comma is returned
	// (NO_ANSWER for error codes). Observers are kept here; the engine answers them through the
	// callbacks at the end of this section, on the UI thread. Licence calls only carry requests and
	// answers: the engine decides. The members that take an R66Landmark or a LicensesManager
	// listener are at the end of the class.
	////////////////////////////////////////////////////////

	private interface EngineQuery<T> { T ask(); }

	/**
	 * Error code returned by the int wrappers below when the engine call yields no value; it is
	 * the integer value of R66Error.KGeneral.
	 */
	private static final int NO_ANSWER = R66Error.KGeneral.intValue;

	/**
	 * Single-slot observers: setting one replaces the previous one. The callbacks read the field
	 * once into a local, so a change between the null check and the call cannot slip in.
	 */
	private static volatile IKeySyncObserver keySyncObserver = null;
	private static volatile IExtrasOperationObserver extrasObserver = null;
	private static volatile IInformationObserver informationObserver = null;
	private static volatile ILicensesListener licensesListener = null;
	/**
	 * Copy-on-write lists, so the UI-thread callbacks can iterate while other threads add or
	 * remove; addIfAbsent keeps each observer in the list only once.
	 */
	private static final CopyOnWriteArrayList<INavigationObs> navigationObservers = new CopyOnWriteArrayList<INavigationObs>();
	private static final CopyOnWriteArrayList<INavigation> progressListeners = new CopyOnWriteArrayList<INavigation>();

	/**
	 * Runs query.ask() inside an EngineCall and substitutes none when execute() gives null; for
	 * example, getLandmarksCount with no answer comes back as 0.
	 */
	private static <T> T askEngine(final EngineQuery<T> query, final T none) {
		final T result = new EngineCall<T>() { protected T callEngine() { return query.ask(); } }.execute();
		return result != null ? result : none;
	}

	/**
	 * Runs the task inside an EngineCall and discards the result.
	 */
	private static void tellEngine(final Runnable task) {
		new EngineCall<Void>() { protected Void callEngine() { task.run(); return null; } }.execute();
	}

	/**
	 * Posts the task to the application's UI handler.
	 */
	private static void onUIThread(final Runnable task) {
		R66Application.getInstance().getUIHandler().post(task);
	}

	// Settings.
	public static void showSafetyCameras(boolean show) { tellEngine(() -> JNIShowSafetyCameras(show)); }
	/**
	 * The lambdas capture the method parameters, which are effectively final, so the native call
	 * uses the values passed at call time.
	 */
	public static void setMapStyle(int style) { tellEngine(() -> JNISetMapStyle(style)); }
	public static void alarmsSetForLandmarksStore(int storeType, boolean enabled) { tellEngine(() -> JNIAlarmsSetForLandmarksStore(storeType, enabled)); }
	public static void alarmsSetForLandmarkCategory(int storeType, int categoryId, boolean enabled) { tellEngine(() -> JNIAlarmsSetForLandmarkCategory(storeType, categoryId, enabled)); }
	public static void alarmsWarningOnlyAlongRoute(boolean onlyAlongRoute) { tellEngine(() -> JNIAlarmsWarningOnlyAlongRoute(onlyAlongRoute)); }
	public static void alarmsSetDistance(int distance) { tellEngine(() -> JNIAlarmsSetDistance(distance)); }
	public static void setAlarmOnSpeed(boolean enabled) { tellEngine(() -> JNISetAlarmOnSpeed(enabled)); }
	public static void setAlarmOnSafetyCameras(boolean enabled) { tellEngine(() -> JNISetAlarmOnSafetyCameras(enabled)); }
	public static void setVolume(int volume) { tellEngine(() -> JNISetVolume(volume)); }
	public static void setDynamicVolume(boolean enabled) { tellEngine(() -> JNISetDynamicVolume(enabled)); }
	/**
	 * null when the engine call yields no value.
	 */
	public static int[] getMinMaxVolumeValues() { return askEngine(() -> JNIGetMinMaxVolumeValues(), null); }
	public static void setColorScheme(String colorScheme) { tellEngine(() -> JNISetColorScheme(colorScheme)); }
	public static String getCurrentColorSchemeName() { return askEngine(() -> JNIGetCurrentColorSchemeName(), null); }
	public static void setMapColors(int colors) { tellEngine(() -> JNISetMapColors(colors)); }
	public static void setShowMapScale(boolean show) { tellEngine(() -> JNISetShowMapScale(show)); }
	public static void set3DPerspective(boolean enabled, boolean animated) { tellEngine(() -> JNISet3DPerspective(enabled, animated)); }
	/**
	 * false when the engine call yields no value.
	 */
	public static boolean is3DPerspective() { return askEngine(() -> JNIIs3DPerspective(), false); }
	public static void set3DObjectsTransparency(int transparency, int surfaceHeight) { tellEngine(() -> JNISet3DObjectsTransparency(transparency, surfaceHeight)); }
	public static void enableBuildings() { tellEngine(() -> JNIEnableBuildings()); }
	public static void disableBuildings() { tellEngine(() -> JNIDisableBuildings()); }
	public static void setUseMetric(boolean metric) { tellEngine(() -> JNISetUseMetric(metric)); }
	public static void setARCameraElevation(float elevation) { tellEngine(() -> JNISetARCameraElevation(elevation)); }
	public static void setBacklight(int backlight) { tellEngine(() -> JNISetBacklight(backlight)); }
	public static void setTrafficInterval(int interval) { tellEngine(() -> JNISetTrafficInterval(interval)); }
	public static void showTraffic(boolean show) { tellEngine(() -> JNIShowTraffic(show)); }
	public static void showWiki(boolean show) { tellEngine(() -> JNIShowWiki(show)); }
	public static void showWeather(boolean show) { tellEngine(() -> JNIShowWeather(show)); }
	public static void setTravelMode(int mode) { tellEngine(() -> JNISetTravelMode(mode)); }
	public static void displayLaneInformation(boolean display) { tellEngine(() -> JNIDisplayLaneInformation(display)); }
	public static void setNavBarTransparency(int transparency) { tellEngine(() -> JNISetNavBarTransparency(transparency)); }
	public static void setAutomaticZooming(boolean enabled) { tellEngine(() -> JNISetAutomaticZooming(enabled)); }
	public static void setAvoidMotorways(boolean avoid) { tellEngine(() -> JNISetAvoidMotorways(avoid)); }
	public static void setAvoidTollRoads(boolean avoid) { tellEngine(() -> JNISetAvoidTollRoads(avoid)); }
	public static void setAvoidFerries(boolean avoid) { tellEngine(() -> JNISetAvoidFerries(avoid)); }
	public static void setMapLanguage(boolean nativeLanguage) { tellEngine(() -> JNISetMapLanguage(nativeLanguage)); }
	public static boolean getOnlineMode() { return askEngine(() -> JNIGetOnlineMode(), false); }
	public static boolean isOnline() { return askEngine(() -> JNIIsOnline(), false); }
	public static String getVoiceNameByFileName(String fileName) { return askEngine(() -> JNIGetVoiceNameByFileName(fileName), null); }
	public static boolean getVoiceIcon(long voiceId, int width, int height, boolean night) { return askEngine(() -> JNIGetVoiceIcon(voiceId, width, height, night), false); }
	/**
	 * NO_ANSWER when the engine call yields no value.
	 */
	public static int cancelVoiceDownload(long voiceId) { return askEngine(() -> JNICancelVoiceDownload(voiceId), NO_ANSWER); }
	public static native boolean JNISettingsIsCameraFieldOfViewAutomatic();
	public static native double JNISettingsGetCameraHorizontalFieldOfView();
	public static native double JNISettingsGetCameraVerticalFieldOfView();
	public static native void JNISettingsSetCameraFieldOfViewAutomatic(boolean automatic);
	public static native void JNISettingsSetCameraFieldsOfView(int horizontalFov, int verticalFov);

	private static native void JNIShowSafetyCameras(boolean show);
	private static native void JNISetMapStyle(int style);
	private static native void JNIAlarmsSetForLandmarksStore(int storeType, boolean enabled);
	private static native void JNIAlarmsSetForLandmarkCategory(int storeType, int categoryId, boolean enabled);
	private static native void JNIAlarmsWarningOnlyAlongRoute(boolean onlyAlongRoute);
	private static native void JNIAlarmsSetDistance(int distance);
	private static native void JNISetAlarmOnSpeed(boolean enabled);
	private static native void JNISetAlarmOnSafetyCameras(boolean enabled);
	private static native void JNISetVolume(int volume);
	private static native void JNISetDynamicVolume(boolean enabled);
	private static native int[] JNIGetMinMaxVolumeValues();
	private static native void JNISetColorScheme(String colorScheme);
	private static native String JNIGetCurrentColorSchemeName();
	private static native void JNISetMapColors(int colors);
	private static native void JNISetShowMapScale(boolean show);
	private static native void JNISet3DPerspective(boolean enabled, boolean animated);
	private static native boolean JNIIs3DPerspective();
	private static native void JNISet3DObjectsTransparency(int transparency, int surfaceHeight);
	private static native void JNIEnableBuildings();
	private static native void JNIDisableBuildings();
	private static native void JNISetUseMetric(boolean metric);
	private static native void JNISetARCameraElevation(float elevation);
	private static native void JNISetBacklight(int backlight);
	private static native void JNISetTrafficInterval(int interval);
	private static native void JNIShowTraffic(boolean show);
	private static native void JNIShowWiki(boolean show);
	private static native void JNIShowWeather(boolean show);
	private static native void JNISetTravelMode(int mode);
	private static native void JNIDisplayLaneInformation(boolean display);
	private static native void JNISetNavBarTransparency(int transparency);
	private static native void JNISetAutomaticZooming(boolean enabled);
	private static native void JNISetAvoidMotorways(boolean avoid);
	private static native void JNISetAvoidTollRoads(boolean avoid);
	private static native void JNISetAvoidFerries(boolean avoid);
	private static native void JNISetMapLanguage(boolean nativeLanguage);
	private static native boolean JNIGetOnlineMode();
	private static native boolean JNIIsOnline();
	private static native String JNIGetVoiceNameByFileName(String fileName);
	private static native boolean JNIGetVoiceIcon(long voiceId, int width, int height, boolean night);
	private static native int JNICancelVoiceDownload(long voiceId);

	// Colour schemes.
	public static int openColorSchemesCatalog() { return askEngine(() -> JNIOpenColorSchemesCatalog(), NO_ANSWER); }
	/**
	 * The colour-scheme int wrappers return NO_ANSWER, and the completion check returns false,
	 * when the engine call yields no value.
	 */
	public static void cancelCurrentOpeningColorSchemeOperation() { tellEngine(() -> JNICancelCurrentOpeningColorSchemeOperation()); }
	public static int downloadColorSchemeItem(long itemId) { return askEngine(() -> JNIDownloadColorSchemeItem(itemId), NO_ANSWER); }
	public static int cancelColorSchemeDownload(long itemId) { return askEngine(() -> JNICancelColorSchemeDownload(itemId), NO_ANSWER); }
	public static int deleteColorSchemeItem(long itemId) { return askEngine(() -> JNIDeleteColorSchemeItem(itemId), NO_ANSWER); }
	public static boolean isColorSchemeItemDldComplete(long itemId) { return askEngine(() -> JNIIsColorSchemeItemDldComplete(itemId), false); }
	public static byte[] getDownloadedActiveColorSchemes() { return askEngine(() -> JNIGetDownloadedActiveColorSchemes(), null); }

	private static native int JNIOpenColorSchemesCatalog();
	private static native void JNICancelCurrentOpeningColorSchemeOperation();
	private static native int JNIDownloadColorSchemeItem(long itemId);
	private static native int JNICancelColorSchemeDownload(long itemId);
	private static native int JNIDeleteColorSchemeItem(long itemId);
	private static native boolean JNIIsColorSchemeItemDldComplete(long itemId);
	private static native byte[] JNIGetDownloadedActiveColorSchemes();

	// Voices (VoicesManager): the catalog's answer, a download's progress and end come back to
	// VoicesManager.onVoicesCatalogOpened / onVoiceDownloadProgress / onVoiceDownloadCompleted.
	public static int openVoicesCatalog() { return askEngine(() -> JNIOpenVoicesCatalog(), NO_ANSWER); }
	/**
	 * Voice downloads and deletions return NO_ANSWER, and the downloaded-voices buffer is null,
	 * when the engine gives nothing.
	 */
	public static int downloadVoiceItem(long voiceId) { return askEngine(() -> JNIDownloadVoiceItem(voiceId), NO_ANSWER); }
	public static int deleteVoiceItem(long voiceId) { return askEngine(() -> JNIDeleteVoiceItem(voiceId), NO_ANSWER); }
	public static byte[] getDownloadedVoices() { return askEngine(() -> JNIGetDownloadedVoices(), null); }
	public static void setVoice(String voiceFileName) { tellEngine(() -> JNISetVoice(voiceFileName)); }
	public static boolean isVoiceFileRequired() { return askEngine(() -> JNIIsVoiceFileRequired(), false); }
	public static void setUserDownloadedVoice(boolean downloaded) { tellEngine(() -> JNISetUserDownloadedVoice(downloaded)); }

	private static native int JNIOpenVoicesCatalog();
	private static native int JNIDownloadVoiceItem(long voiceId);
	private static native int JNIDeleteVoiceItem(long voiceId);
	private static native byte[] JNIGetDownloadedVoices();
	private static native void JNISetVoice(String voiceFileName);
	private static native boolean JNIIsVoiceFileRequired();
	private static native void JNISetUserDownloadedVoice(boolean downloaded);

	// Map state, shortcuts, GPS.
	public static boolean isVolumeMuted() { return askEngine(() -> JNIIsVolumeMuted(), false); }
	public static void setVolumeMuted(boolean muted) { tellEngine(() -> JNISetVolumeMuted(muted)); }
	public static void toggleNightDayColors() { tellEngine(() -> JNIToggleNightDayColors()); }
	public static boolean isFollowGps() { return askEngine(() -> JNIIsFollowGps(), false); }
	public static void setFollowGPS(boolean follow) { tellEngine(() -> JNISetFollowGPS(follow)); }
	public static boolean isGpsValid() { return askEngine(() -> JNIIsGpsValid(), false); }
	public static long[] getSunsetAndSunriseTimes(double latitude, double longitude) { return askEngine(() -> JNIGetSunsetAndSunriseTimes(latitude, longitude), null); }
	/**
	 * -1 when the engine call yields no value.
	 */
	public static int getTransportMode() { return askEngine(() -> JNIGetTransportMode(), -1); }
	public static void getCursorWgsPosition(double[] coordinates) { tellEngine(() -> JNIGetCursorWgsPosition(coordinates)); }
	public static byte[] getCursorLandmark() { return askEngine(() -> JNIGetCursorLandmark(), null); }
	/**
	 * Replaces the observer that OnInformationCompleted notifies; passing null silences that
	 * notification.
	 */
	public static void setInformationObserver(IInformationObserver observer) { informationObserver = observer; }

	private static native boolean JNIIsVolumeMuted();
	private static native void JNISetVolumeMuted(boolean muted);
	private static native void JNIToggleNightDayColors();
	private static native boolean JNIIsFollowGps();
	private static native void JNISetFollowGPS(boolean follow);
	private static native boolean JNIIsGpsValid();
	private static native long[] JNIGetSunsetAndSunriseTimes(double latitude, double longitude);
	private static native int JNIGetTransportMode();
	private static native void JNIGetCursorWgsPosition(double[] coordinates);
	private static native byte[] JNIGetCursorLandmark();

	// Routing and navigation.
	public static boolean zoomToRecentsRoute(int routeIndex) { return askEngine(() -> JNIZoomToRecentsRoute(routeIndex), false); }
	/**
	 * Route commands return false when the engine call yields no value.
	 */
	public static boolean computeRoute(int routeIndex, boolean stayInRouting, boolean isDriving) { return askEngine(() -> JNIComputeRoute(routeIndex, stayInRouting, isDriving), false); }
	public static boolean isNavigationDisclaimerAccepted() { return askEngine(() -> JNIIsNavigationDisclaimerAccepted(), false); }
	public static boolean navigateTo(byte[] landmark, boolean isDriving) { return askEngine(() -> JNINavigateTo(landmark, isDriving), false); }
	public static boolean navigateVia(byte[] landmark) { return askEngine(() -> JNINavigateVia(landmark), false); }
	public static void startNavigation() { tellEngine(() -> JNIStartNavigation()); }
	public static void startSimulation() { tellEngine(() -> JNIStartSimulation()); }
	public static void resumeNavigation() { tellEngine(() -> JNIResumeNavigation()); }
	public static void stopNavigation() { tellEngine(() -> JNIStopNavigation()); }
	public static void avoidTrafficIncident(int instructionIndex) { tellEngine(() -> JNIAvoidTrafficIncident(instructionIndex)); }
	public static void setRoadblock(int distance) { tellEngine(() -> JNISetRoadblock(distance)); }
	public static boolean isSearchAlongRoutePossible() { return askEngine(() -> JNIIsSearchAlongRoutePossible(), false); }
	public static byte[] getRouteDescription() { return askEngine(() -> JNIGetRouteDescription(), null); }
	public static R66CommonUIRoute getActiveRoute() { return askEngine(() -> JNIGetActiveRoute(), null); }
	/**
	 * Returns an empty array rather than null when the engine call yields no value, so callers can
	 * iterate the result directly.
	 */
	public static R66CommonUIRoute[] getRecentRoutes() { return askEngine(() -> JNIGetRecentRoutes(), new R66CommonUIRoute[0]); }
	/**
	 * Returns an R66TripStatistics built from zeros and true when the engine call yields no value,
	 * so the result is never null.
	 */
	public static R66TripStatistics statisticsGetForTrip() { return askEngine(() -> JNIStatisticsGetForTrip(), new R66TripStatistics(0, 0, 0, 0, 0, 0, true)); }
	/**
	 * addIfAbsent makes a second registration of the same observer a no-op. A removal during
	 * notification affects only later callbacks, because iteration uses a snapshot.
	 */
	public static void addNavigationObserver(INavigationObs observer) { navigationObservers.addIfAbsent(observer); }
	public static void removeNavigationObserver(INavigationObs observer) { navigationObservers.remove(observer); }
	public static void addProgressListener(INavigation listener) { progressListeners.addIfAbsent(listener); }
	public static void removeProgressListener(INavigation listener) { progressListeners.remove(listener); }
	public static native boolean JNIIsRouteInfo();
	public static native boolean JNIIsPedestrianRoute();

	private static native boolean JNIZoomToRecentsRoute(int routeIndex);
	private static native boolean JNIComputeRoute(int routeIndex, boolean stayInRouting, boolean isDriving);
	private static native boolean JNIIsNavigationDisclaimerAccepted();
	private static native boolean JNINavigateTo(byte[] landmark, boolean isDriving);
	private static native boolean JNINavigateVia(byte[] landmark);
	private static native void JNIStartNavigation();
	private static native void JNIStartSimulation();
	private static native void JNIResumeNavigation();
	private static native void JNIStopNavigation();
	private static native void JNIAvoidTrafficIncident(int instructionIndex);
	private static native void JNISetRoadblock(int distance);
	private static native boolean JNIIsSearchAlongRoutePossible();
	private static native byte[] JNIGetRouteDescription();
	private static native R66CommonUIRoute JNIGetActiveRoute();
	private static native R66CommonUIRoute[] JNIGetRecentRoutes();
	private static native R66TripStatistics JNIStatisticsGetForTrip();

	// Search and landmark stores (history = true: the search history store, false: favourites).
	public static int search(String text) { return askEngine(() -> JNISearch(text), NO_ANSWER); }
	/**
	 * Search calls return the engine's int code, or NO_ANSWER when it gives none.
	 */
	public static int whatsNearby(double latitude, double longitude, double altitude) { return askEngine(() -> JNIWhatsNearby(latitude, longitude, altitude), NO_ANSWER); }
	public static int searchAddress(String country, String county, String settlement, String city, String street, String houseNumber, String postcode, boolean forceFreeTextSearch) { return askEngine(() -> JNISearchAddress(country, county, settlement, city, street, houseNumber, postcode, forceFreeTextSearch), NO_ANSWER); }
	public static int searchNearby(int poiId) { return askEngine(() -> JNISearchNearby(poiId), NO_ANSWER); }
	public static void cancelSearch() { tellEngine(() -> JNICancelSearch()); }
	public static void setSearchReferencePoint(double latitude, double longitude, double altitude) { tellEngine(() -> JNISetSearchReferencePoint(latitude, longitude, altitude)); }
	public static void useDefaultReferencePoint() { tellEngine(() -> JNIUseDefaultReferencePoint()); }
	public static void enableSearchAlongRoute(boolean enabled) { tellEngine(() -> JNIEnableSearchAlongRoute(enabled)); }
	/**
	 * Removes the landmark at index from the history store when history is true and from the
	 * favourites otherwise.
	 */
	public static int removelandmark(int index, boolean history) { return askEngine(() -> JNIRemoveLandmarkAt(index, history), NO_ANSWER); }
	/**
	 * 0 when the engine call yields no value.
	 */
	public static int getLandmarksCount(boolean history) { return askEngine(() -> JNIGetLandmarksCount(history), 0); }
	public static byte[] getLandmark(int index, boolean history) { return askEngine(() -> JNIGetLandmark(index, history), null); }
	/**
	 * The sort criterion is sent as its ordinal, so criteria must not be null.
	 */
	public static void sortLandmarkStore(CommonUIConstants.TSortCriteria criteria, boolean ascending, boolean history) { tellEngine(() -> JNISortLandmarkStore(criteria.ordinal(), ascending, history)); }
	public static void filterLandmarkList(String filter, boolean history) { tellEngine(() -> JNIFilterLandmarkList(filter, history)); }
	public static boolean getFormattedNameAndDetails(double latitude, double longitude, String name, String country, String countryCode, String county, String settlement, String city, String street, String number, String[] formatted) { return askEngine(() -> JNIGetFormattedNameAndDetails(latitude, longitude, name, country, countryCode, county, settlement, city, street, number, formatted), false); }
	public static native int JNIGetFavouritesLadmarkStoreId();
	public static native int JNIAddFavourite(byte[] serializedLandmark, int iconId);
	public static native int JNIRemoveFavourite(int landmarkId);
	public static native int JNIUpdateFavourite(int landmarkId, byte[] serializedLandmark);
	public static native byte[] JNIGetFavourites();

	private static native int JNISearch(String text);
	private static native int JNIWhatsNearby(double latitude, double longitude, double altitude);
	private static native int JNISearchAddress(String country, String county, String settlement, String city, String street, String houseNumber, String postcode, boolean forceFreeTextSearch);
	private static native int JNISearchNearby(int poiId);
	private static native void JNICancelSearch();
	private static native void JNISetSearchReferencePoint(double latitude, double longitude, double altitude);
	private static native void JNIUseDefaultReferencePoint();
	private static native void JNIEnableSearchAlongRoute(boolean enabled);
	private static native int JNIRemoveLandmarkAt(int index, boolean history);
	private static native int JNIGetLandmarksCount(boolean history);
	private static native byte[] JNIGetLandmark(int index, boolean history);
	private static native void JNISortLandmarkStore(int criteria, boolean ascending, boolean history);
	private static native void JNIFilterLandmarkList(String filter, boolean history);
	private static native boolean JNIGetFormattedNameAndDetails(double latitude, double longitude, String name, String country, String countryCode, String county, String settlement, String city, String street, String number, String[] formatted);

	// Guided address search.
	public static boolean isAddressSearchEnabled() { return askEngine(() -> JNIIsAddressSearchEnabled(), false); }
	/**
	 * Guided-search commands run through tellEngine, and the queries through askEngine, with
	 * NO_ANSWER for int codes and null for buffers and strings when the engine gives nothing.
	 */
	public static void prepareNewGuidedAddressSearch() { tellEngine(() -> JNIPrepareNewGuidedAddressSearch()); }
	public static void cancelGuidedAddressSearch() { tellEngine(() -> JNICancelGuidedAddressSearch()); }
	public static int loadAddressSearchCoutriesList(String filter) { return askEngine(() -> JNILoadAddressSearchCoutriesList(filter), NO_ANSWER); }
	public static int loadAddressSearchCitiesList(String filter) { return askEngine(() -> JNILoadAddressSearchCitiesList(filter), NO_ANSWER); }
	public static int loadAddressSearchStreetsList(String filter) { return askEngine(() -> JNILoadAddressSearchStreetsList(filter), NO_ANSWER); }
	public static int loadAddressSearchCrossingsList(String filter) { return askEngine(() -> JNILoadAddressSearchCrossingsList(filter), NO_ANSWER); }
	public static int loadAddressSearchHouseNumbersList(String filter) { return askEngine(() -> JNILoadAddressSearchHouseNumbersList(filter), NO_ANSWER); }
	public static byte[] getCountriesForGuidedAddressSearch() { return askEngine(() -> JNIGetCountriesForGuidedAddressSearch(), null); }
	public static byte[] getSelectedCountryForGuidedAddressSearch() { return askEngine(() -> JNIGetSelectedCountryForGuidedAddressSearch(), null); }
	public static byte[] getCitiesForGuidedAddressSearch() { return askEngine(() -> JNIGetCitiesForGuidedAddressSearch(), null); }
	public static byte[] getStreetsForGuidedAddressSearch() { return askEngine(() -> JNIGetStreetsForGuidedAddressSearch(), null); }
	public static byte[] getCrossingsForGuidedAddressSearch() { return askEngine(() -> JNIGetCrossingsForGuidedAddressSearch(), null); }
	public static byte[] getHouseNumbersForGuidedAddressSearch() { return askEngine(() -> JNIGetHouseNumbersForGuidedAddressSearch(), null); }
	public static int setCountryForGuidedAddressSearch(int index) { return askEngine(() -> JNISetCountryForGuidedAddressSearch(index), NO_ANSWER); }
	public static int setCityForGuidedAddressSearch(int index) { return askEngine(() -> JNISetCityForGuidedAddressSearch(index), NO_ANSWER); }
	public static int setStreetForGuidedAddressSearch(int index) { return askEngine(() -> JNISetStreetForGuidedAddressSearch(index), NO_ANSWER); }
	public static int setCrossingForGuidedAddressSearch(int index) { return askEngine(() -> JNISetCrossingForGuidedAddressSearch(index), NO_ANSWER); }
	public static int setHouseNumberForGuidedAddressSearch(int index) { return askEngine(() -> JNISetHouseNumberForGuidedAddressSearch(index), NO_ANSWER); }
	public static byte[] getSelectedCity() { return askEngine(() -> JNIGetSelectedCity(), null); }
	public static byte[] getSelectedStreet() { return askEngine(() -> JNIGetSelectedStreet(), null); }
	public static byte[] getSelectedCrossing() { return askEngine(() -> JNIGetSelectedCrossing(), null); }
	public static byte[] getSelectedHouseNumber() { return askEngine(() -> JNIGetSelectedHouseNumber(), null); }
	public static String getLastValidSearchCityFilter() { return askEngine(() -> JNIGetLastValidSearchCityFilter(), null); }
	public static String getLastValidSearchStreetFilter() { return askEngine(() -> JNIGetLastValidSearchStreetFilter(), null); }
	public static String getLastValidSearchCrossingFilter() { return askEngine(() -> JNIGetLastValidSearchCrossingFilter(), null); }
	public static String getLastValidSearchHouseNumberFilter() { return askEngine(() -> JNIGetLastValidSearchHouseNumberFilter(), null); }

	private static native boolean JNIIsAddressSearchEnabled();
	private static native void JNIPrepareNewGuidedAddressSearch();
	private static native void JNICancelGuidedAddressSearch();
	private static native int JNILoadAddressSearchCoutriesList(String filter);
	private static native int JNILoadAddressSearchCitiesList(String filter);
	private static native int JNILoadAddressSearchStreetsList(String filter);
	private static native int JNILoadAddressSearchCrossingsList(String filter);
	private static native int JNILoadAddressSearchHouseNumbersList(String filter);
	private static native byte[] JNIGetCountriesForGuidedAddressSearch();
	private static native byte[] JNIGetSelectedCountryForGuidedAddressSearch();
	private static native byte[] JNIGetCitiesForGuidedAddressSearch();
	private static native byte[] JNIGetStreetsForGuidedAddressSearch();
	private static native byte[] JNIGetCrossingsForGuidedAddressSearch();
	private static native byte[] JNIGetHouseNumbersForGuidedAddressSearch();
	private static native int JNISetCountryForGuidedAddressSearch(int index);
	private static native int JNISetCityForGuidedAddressSearch(int index);
	private static native int JNISetStreetForGuidedAddressSearch(int index);
	private static native int JNISetCrossingForGuidedAddressSearch(int index);
	private static native int JNISetHouseNumberForGuidedAddressSearch(int index);
	private static native byte[] JNIGetSelectedCity();
	private static native byte[] JNIGetSelectedStreet();
	private static native byte[] JNIGetSelectedCrossing();
	private static native byte[] JNIGetSelectedHouseNumber();
	private static native String JNIGetLastValidSearchCityFilter();
	private static native String JNIGetLastValidSearchStreetFilter();
	private static native String JNIGetLastValidSearchCrossingFilter();
	private static native String JNIGetLastValidSearchHouseNumberFilter();

	// Send and receive (format: the exchange format code of SendReceiveManager).
	public static String exportCurrentPosition(byte format) { return askEngine(() -> JNIExportCurrentPosition(format), null); }
	/**
	 * Exports return the engine's text in the given format, or null when it gives none.
	 */
	public static String exportCursorPosition(byte format) { return askEngine(() -> JNIExportCursorPosition(format), null); }
	public static String exportCurrentRoute(byte format) { return askEngine(() -> JNIExportCurrentRoute(format), null); }
	public static String exportSavedRoute(String routeName, byte format) { return askEngine(() -> JNIExportSavedRoute(routeName, format), null); }
	/**
	 * Parses imported content in the given format into a buffer, or returns null when the engine
	 * gives none.
	 */
	public static byte[] importParseFormat(String content, byte format) { return askEngine(() -> JNIImportParseFormat(content, format), null); }

	private static native String JNIExportCurrentPosition(byte format);
	private static native String JNIExportCursorPosition(byte format);
	private static native String JNIExportCurrentRoute(byte format);
	private static native String JNIExportSavedRoute(String routeName, byte format);
	private static native byte[] JNIImportParseFormat(String content, byte format);

	// Weather.
	public static int weatherRequestFor(double latitude, double longitude) { return askEngine(() -> JNIWeatherRequestFor(latitude, longitude), NO_ANSWER); }
	public static void weatherCancelRequest() { tellEngine(() -> JNIWeatherCancelRequest()); }
	/**
	 * null when the engine call yields no value.
	 */
	public static WGSPoint weatherGetGpsPosition() { return askEngine(() -> JNIWeatherGetGpsPosition(), null); }
	public static native byte[] JNIWeatherGetGraph(int daysCount, int width, int height);
	public static native byte[] JNIWeatherGetTodayForecast(int width, int height);

	private static native int JNIWeatherRequestFor(double latitude, double longitude);
	private static native void JNIWeatherCancelRequest();
	private static native WGSPoint JNIWeatherGetGpsPosition();

	// Map download (catalog, index as the downloadmaps model holds them).
	public static void mapsOpenCatalog(boolean languageChanged) { tellEngine(() -> JNIMapsOpenCatalog(languageChanged)); }
	/**
	 * Catalog commands go through tellEngine; the download actions answer false when the engine
	 * call yields no value.
	 */
	public static void mapsOpenSubCatalog(int catalogIndex) { tellEngine(() -> JNIMapsOpenSubCatalog(catalogIndex)); }
	public static void mapsCancelOpen() { tellEngine(() -> JNIMapsCancelOpen()); }
	public static void mapsClear() { tellEngine(() -> JNIMapsClear()); }
	public static byte[] mapsGetData(int catalogIndex) { return askEngine(() -> JNIMapsGetData(catalogIndex), null); }
	public static byte[] mapsGetDownloaded() { return askEngine(() -> JNIMapsGetDownloaded(), null); }
	public static boolean mapsStartDownload(int catalog, int index) { return askEngine(() -> JNIMapsStartDownload(catalog, index), false); }
	public static boolean mapsPauseDownload(int catalog, int index) { return askEngine(() -> JNIMapsPauseDownload(catalog, index), false); }
	public static boolean mapsCancelDownload(int catalog, int index) { return askEngine(() -> JNIMapsCancelDownload(catalog, index), false); }
	public static boolean mapsDelete(int catalog, int index) { return askEngine(() -> JNIMapsDelete(catalog, index), false); }

	private static native void JNIMapsOpenCatalog(boolean languageChanged);
	private static native void JNIMapsOpenSubCatalog(int catalogIndex);
	private static native void JNIMapsCancelOpen();
	private static native void JNIMapsClear();
	private static native byte[] JNIMapsGetData(int catalogIndex);
	private static native byte[] JNIMapsGetDownloaded();
	private static native boolean JNIMapsStartDownload(int catalog, int index);
	private static native boolean JNIMapsPauseDownload(int catalog, int index);
	private static native boolean JNIMapsCancelDownload(int catalog, int index);
	private static native boolean JNIMapsDelete(int catalog, int index);
	// The engine's answers on a maps operation, by the id the operation runs under (DownloadMapsManager).
	private static void OnMapsOperationCompleted(final long id, final int returnCode) { onUIThread(() -> DownloadMapsManager.getInstance().operationCompleted(id, returnCode)); }
	/**
	 * Progress for a maps operation goes to DownloadMapsManager on the UI thread, keyed by the
	 * same id as its completion.
	 */
	private static void OnMapsOperationProgress(final long id, final int progress) { onUIThread(() -> DownloadMapsManager.getInstance().updateProgress(id, progress)); }

	// AR cars.
	public static int arCarsOpenCatalog() { return askEngine(() -> JNIArCarsOpenCatalog(), NO_ANSWER); }
	/**
	 * AR-car calls return NO_ANSWER for int codes, 0 or 0L for progress and for the active model
	 * id, null for buffers and names, and false for flags when the engine gives no value.
	 */
	public static int arCarsCancelOpenCatalog() { return askEngine(() -> JNIArCarsCancelOpenCatalog(), NO_ANSWER); }
	public static byte[] arCarsGetAvailable() { return askEngine(() -> JNIArCarsGetAvailable(), null); }
	public static byte[] arCarsGetAvailableCarModelByFileName(String fileName) { return askEngine(() -> JNIArCarsGetAvailableCarModelByFileName(fileName), null); }
	public static int arCarsDownload(int shopItemIndex) { return askEngine(() -> JNIArCarsDownload(shopItemIndex), NO_ANSWER); }
	public static boolean arCarsPauseDownload(int shopItemIndex) { return askEngine(() -> JNIArCarsPauseDownload(shopItemIndex), false); }
	public static int arCarsCancelDownload(int shopItemIndex) { return askEngine(() -> JNIArCarsCancelDownload(shopItemIndex), NO_ANSWER); }
	public static int arCarsGetDownloadProgress(int shopItemIndex) { return askEngine(() -> JNIArCarsGetDownloadProgress(shopItemIndex), 0); }
	public static boolean arCarsIsDownloading(int shopItemIndex) { return askEngine(() -> JNIArCarsIsDownloading(shopItemIndex), false); }
	public static boolean arCarsIsDownloadingPaused(int shopItemIndex) { return askEngine(() -> JNIArCarsIsDownloadingPaused(shopItemIndex), false); }
	public static int arCarsDeleteById(long carId) { return askEngine(() -> JNIArCarsDeleteById(carId), NO_ANSWER); }
	public static long arCarsGetActiveCarModelId() { return askEngine(() -> JNIArCarsGetActiveCarModelId(), 0L); }
	public static String arCarsGetActiveCarModelFileName() { return askEngine(() -> JNIArCarsGetActiveCarModelFileName(), null); }
	public static boolean arCarsSetActiveCarModelByFileName(String fileName) { return askEngine(() -> JNIArCarsSetActiveCarModelByFileName(fileName), false); }
	public static void arCarsPreparePreviewDownloader() { tellEngine(() -> JNIArCarsPreparePreviewDownloader()); }
	public static boolean arCarsDownloadPreview(long carStoreItemId) { return askEngine(() -> JNIArCarsDownloadPreview(carStoreItemId), false); }
	public static void arCarsFinalizePreviewDownloader() { tellEngine(() -> JNIArCarsFinalizePreviewDownloader()); }

	private static native int JNIArCarsOpenCatalog();
	private static native int JNIArCarsCancelOpenCatalog();
	private static native byte[] JNIArCarsGetAvailable();
	private static native byte[] JNIArCarsGetAvailableCarModelByFileName(String fileName);
	private static native int JNIArCarsDownload(int shopItemIndex);
	private static native boolean JNIArCarsPauseDownload(int shopItemIndex);
	private static native int JNIArCarsCancelDownload(int shopItemIndex);
	private static native int JNIArCarsGetDownloadProgress(int shopItemIndex);
	private static native boolean JNIArCarsIsDownloading(int shopItemIndex);
	private static native boolean JNIArCarsIsDownloadingPaused(int shopItemIndex);
	private static native int JNIArCarsDeleteById(long carId);
	private static native long JNIArCarsGetActiveCarModelId();
	private static native String JNIArCarsGetActiveCarModelFileName();
	private static native boolean JNIArCarsSetActiveCarModelByFileName(String fileName);
	private static native void JNIArCarsPreparePreviewDownloader();
	private static native boolean JNIArCarsDownloadPreview(long carStoreItemId);
	private static native void JNIArCarsFinalizePreviewDownloader();

	// Camera (augmented view).
	public static void setCameraProperties(int previewWidth, int previewHeight, int previewRotation, boolean smoothImageShifting, int horizontalViewAngle, int verticalViewAngle, int previewHorizontalViewAngle, int previewVerticalViewAngle) { tellEngine(() -> JNISetCameraProperties(previewWidth, previewHeight, previewRotation, smoothImageShifting, horizontalViewAngle, verticalViewAngle, previewHorizontalViewAngle, previewVerticalViewAngle)); }
	/**
	 * Overload chosen by argument types: this one takes a shared ByteBuffer and float angles, the
	 * one above int angles and no buffer.
	 */
	public static void setCameraProperties(int previewWidth, int previewHeight, int previewRotation, boolean smoothImageShifting, ByteBuffer sharedBuffer, float horizontalViewAngle, float verticalViewAngle, float previewHorizontalViewAngle, float previewVerticalViewAngle) { tellEngine(() -> JNISetCameraPropertiesWithBuffer(previewWidth, previewHeight, previewRotation, smoothImageShifting, sharedBuffer, horizontalViewAngle, verticalViewAngle, previewHorizontalViewAngle, previewVerticalViewAngle)); }
	public static void releaseCamSurface() { tellEngine(() -> JNIReleaseCamSurface()); }
	public static boolean useSplitView() { return askEngine(() -> JNIUseSplitView(), false); }
	/**
	 * 0 when the engine call yields no value.
	 */
	public static int getLeftSplitViewSize() { return askEngine(() -> JNIGetLeftSplitViewSize(), 0); }
	public static native void JNIEngineSetCameraPreviewRotation(int previewRotation);
	public static native void JNIEngineSetCanUseCameraImageBuffer();

	private static native void JNISetCameraProperties(int previewWidth, int previewHeight, int previewRotation, boolean smoothImageShifting, int horizontalViewAngle, int verticalViewAngle, int previewHorizontalViewAngle, int previewVerticalViewAngle);
	private static native void JNISetCameraPropertiesWithBuffer(int previewWidth, int previewHeight, int previewRotation, boolean smoothImageShifting, ByteBuffer sharedBuffer, float horizontalViewAngle, float verticalViewAngle, float previewHorizontalViewAngle, float previewVerticalViewAngle);
	private static native void JNIReleaseCamSurface();
	private static native boolean JNIUseSplitView();
	private static native int JNIGetLeftSplitViewSize();

	// Callback from CPP: the camera (augmented) view. The engine opens and closes the camera preview
	// under the map; once setCameraProperties has told it the preview size it hands over the buffer
	// the frames are copied into, and asks for each frame (JNIEngineSetCanUseCameraImageBuffer
	// answers that one is there). Handed to the map activity on the UI thread.
	private static void OpenCamera() {
		// Reads the map activity once into a local, so the null check and the call use the same
		// instance even if setMapActivity runs in between.
		onUIThread(() -> { MainMapActivity m = getMapActivity(); if (m != null) m.openCamera(); });
	}
	/**
	 * Closes the camera preview on the map activity, if one is registered when the runnable runs.
	 */
	private static void CloseCamera() {
		onUIThread(() -> { MainMapActivity m = getMapActivity(); if (m != null) m.closeCamera(); });
	}
	/**
	 * The buffer reference is captured at call time and handed to the map activity on the UI
	 * thread.
	 */
	private static void SetCameraSharedBuffer(final ByteBuffer sharedBuffer) {
		onUIThread(() -> { MainMapActivity m = getMapActivity(); if (m != null) m.setCameraSharedBuffer(sharedBuffer); });
	}
	private static void OnGetImageBuffer() {
		onUIThread(() -> { MainMapActivity m = getMapActivity(); if (m != null) m.onGetImageBuffer(); });
	}

	// Licences, extras and the content store: requests go to the engine, its answers come back
	// through the observers below. Nothing here decides a licence.
	public static int synchronizeKeys(IKeySyncObserver observer) { keySyncObserver = observer; return askEngine(() -> JNISynchronizeKeysWithObserver(), NO_ANSWER); }
	/**
	 * synchronizeKeys(observer) above stores its observer before asking the engine, so an answer
	 * posted during that call already finds it; this setter only replaces the observer.
	 */
	public static void setKeySyncObserver(IKeySyncObserver observer) { keySyncObserver = observer; }
	public static void setExtrasObserver(IExtrasOperationObserver observer) { extrasObserver = observer; }
	public static IExtrasOperationObserver getExtrasObserver() { return extrasObserver; }
	public static void setLicensesListener(ILicensesListener listener) { licensesListener = listener; }
	/**
	 * 0 when the engine call yields no value.
	 */
	public static int getExpiringLicensesNumber(long time, int extrasType, int days) { return askEngine(() -> JNIGetExpiringLicensesNumber(time, extrasType, days), 0); }
	public static int openExtrasCatalog(int catalogType) { return askEngine(() -> JNIOpenExtrasCatalog(catalogType), NO_ANSWER); }
	public static int openExtrasSubCatalog(int index) { return askEngine(() -> JNIOpenExtrasSubCatalog(index), NO_ANSWER); }
	public static int openExtrasParentCatalog() { return askEngine(() -> JNIOpenExtrasParentCatalog(), NO_ANSWER); }
	public static void cancelOpenExtrasCatalog() { tellEngine(() -> JNICancelOpenExtrasCatalog()); }
	public static void licensesActivateWithVoucherCode(String voucherCode, String email, String language) { tellEngine(() -> JNILicensesActivateWithVoucherCode(voucherCode, email, language)); }
	public static void licensesOpenNavigationLicensesBrowser() { tellEngine(() -> JNILicensesOpenNavigationLicensesBrowser()); }
	public static void licensesOpenTrafficLicensesBrowser() { tellEngine(() -> JNILicensesOpenTrafficLicensesBrowser()); }
	public static void licensesOpenSafetyLicensesBrowser() { tellEngine(() -> JNILicensesOpenSafetyLicensesBrowser()); }
	public static void licensesOpenStoreBrowser(int catalogType) { tellEngine(() -> JNILicensesOpenStoreBrowser(catalogType)); }
	public static void licensesCloseStoreBrowser() { tellEngine(() -> JNILicensesCloseStoreBrowser()); }
	public static void licensesOpenSubcatalog(int catalogId) { tellEngine(() -> JNILicensesOpenSubcatalog(catalogId)); }
	public static void licensesCloseSubcatalog(int catalogId) { tellEngine(() -> JNILicensesCloseSubcatalog(catalogId)); }
	public static void licensesOpenParentCatalog() { tellEngine(() -> JNILicensesOpenParentCatalog()); }
	/**
	 * Purchase steps return NO_ANSWER when the engine call yields no value; the card data array is
	 * passed to the engine as given.
	 */
	public static int licensesStartBuyingLicense(long itemShopId) { return askEngine(() -> JNILicensesStartBuyingLicense(itemShopId), NO_ANSWER); }
	public static int licensesCancelBuyingLicense(long itemShopId) { return askEngine(() -> JNILicensesCancelBuyingLicense(itemShopId), NO_ANSWER); }
	public static int licensesFinishBuyingLicense(long itemShopId, int priceIndex, int cardIndex, String[] cardData) { return askEngine(() -> JNILicensesFinishBuyingLicense(itemShopId, priceIndex, cardIndex, cardData), NO_ANSWER); }
	public static int licensesStartBuyingSubscription(long itemShopId) { return askEngine(() -> JNILicensesStartBuyingSubscription(itemShopId), NO_ANSWER); }
	public static int licensesCancelBuyingSubscription(long itemShopId) { return askEngine(() -> JNILicensesCancelBuyingSubscription(itemShopId), NO_ANSWER); }
	public static int licensesFinishBuyingSubscription(long itemShopId, int priceIndex, int cardIndex, String[] cardData) { return askEngine(() -> JNILicensesFinishBuyingSubscription(itemShopId, priceIndex, cardIndex, cardData), NO_ANSWER); }
	public static int licensesTerminateSubscription(long itemShopId) { return askEngine(() -> JNILicensesTerminateSubscription(itemShopId), NO_ANSWER); }
	public static void licensesConfirmDownloadingItemContent(long itemShopId, boolean confirmed) { tellEngine(() -> JNILicensesConfirmDownloadingItemContent(itemShopId, confirmed)); }
	public static void cancelUpdateTrafficInfo() { tellEngine(() -> JNICancelUpdateTrafficInfo()); }
	public static void cancelUpdateSafetyCameras() { tellEngine(() -> JNICancelUpdateSafetyCameras()); }
	public static void closeContentStore() { tellEngine(() -> JNICloseContentStore()); }
	public static int getContentStoreItem(long itemShopId) { return askEngine(() -> JNIGetContentStoreItem(itemShopId), NO_ANSWER); }
	/**
	 * false when the engine call yields no value, and the Alipay URL is null in that case.
	 */
	public static boolean isAlipayAvailable() { return askEngine(() -> JNIIsAlipayAvailable(), false); }
	public static String getItemAlipayUrl(long itemShopId, int priceIndex) { return askEngine(() -> JNIGetItemAlipayUrl(itemShopId, priceIndex), null); }

	private static native int JNISynchronizeKeysWithObserver();
	private static native int JNIGetExpiringLicensesNumber(long time, int extrasType, int days);
	private static native int JNIOpenExtrasCatalog(int catalogType);
	private static native int JNIOpenExtrasSubCatalog(int index);
	private static native int JNIOpenExtrasParentCatalog();
	private static native void JNICancelOpenExtrasCatalog();
	private static native void JNILicensesActivateWithVoucherCode(String voucherCode, String email, String language);
	private static native void JNILicensesOpenNavigationLicensesBrowser();
	private static native void JNILicensesOpenTrafficLicensesBrowser();
	private static native void JNILicensesOpenSafetyLicensesBrowser();
	private static native void JNILicensesOpenStoreBrowser(int catalogType);
	private static native void JNILicensesCloseStoreBrowser();
	private static native void JNILicensesOpenSubcatalog(int catalogId);
	private static native void JNILicensesCloseSubcatalog(int catalogId);
	private static native void JNILicensesOpenParentCatalog();
	private static native int JNILicensesStartBuyingLicense(long itemShopId);
	private static native int JNILicensesCancelBuyingLicense(long itemShopId);
	private static native int JNILicensesFinishBuyingLicense(long itemShopId, int priceIndex, int cardIndex, String[] cardData);
	private static native int JNILicensesStartBuyingSubscription(long itemShopId);
	private static native int JNILicensesCancelBuyingSubscription(long itemShopId);
	private static native int JNILicensesFinishBuyingSubscription(long itemShopId, int priceIndex, int cardIndex, String[] cardData);
	private static native int JNILicensesTerminateSubscription(long itemShopId);
	private static native void JNILicensesConfirmDownloadingItemContent(long itemShopId, boolean confirmed);
	private static native void JNICancelUpdateTrafficInfo();
	private static native void JNICancelUpdateSafetyCameras();
	private static native void JNICloseContentStore();
	private static native int JNIGetContentStoreItem(long itemShopId);
	private static native boolean JNIIsAlipayAvailable();
	private static native String JNIGetItemAlipayUrl(long itemShopId, int priceIndex);

	// Callback from CPP: the engine's answers to the observers above, handed over on the UI thread.
	private static void OnKeySyncCompleted(final int error, final String message) {
		// Reads the volatile field once, so a replacement between the test and the call cannot
		// turn into a call on null.
		onUIThread(() -> { IKeySyncObserver o = keySyncObserver; if (o != null) o.keySyncCompleted(error, message); });
	}
	private static void OnExtrasOperationProgress(final int percent) {
		// The extras callbacks all go to the single extras observer that is set when the runnable
		// runs; an event with no observer set is dropped.
		onUIThread(() -> { IExtrasOperationObserver o = extrasObserver; if (o != null) o.updateProgressDialog(percent); });
	}
	private static void OnExtrasDownloadCompleted(final int error, final String message) {
		onUIThread(() -> { IExtrasOperationObserver o = extrasObserver; if (o != null) o.onDownloadCompleted(error, message); });
	}
	private static void OnExtrasActivationCompleted(final int error, final String code) {
		onUIThread(() -> { IExtrasOperationObserver o = extrasObserver; if (o != null) o.onActivationCompleted(error, code); });
	}
	private static void OnExtrasCatalogOpened(final int error, final byte[] data) {
		onUIThread(() -> { IExtrasOperationObserver o = extrasObserver; if (o != null) o.onCatalogOpened(error, data); });
	}
	private static void OnInformationCompleted() {
		onUIThread(() -> { IInformationObserver o = informationObserver; if (o != null) o.informationCompleted(); });
	}
	private static void OnRouteUpdated() {
		// Iterates a snapshot of the observers as they stand on the UI thread when the runnable
		// runs.
		onUIThread(() -> { for (INavigationObs o : navigationObservers) o.routeUpdated(); });
	}
	private static void OnNavigationStarted(final int type) {
		onUIThread(() -> { for (INavigationObs o : navigationObservers) o.onStart(type); });
	}
	private static void OnNavigationStopped(final int type) {
		onUIThread(() -> { for (INavigationObs o : navigationObservers) o.onStop(type); });
	}
	private static void OnShowProgress(final boolean determinate) {
		// The show, update and hide progress callbacks go to every registered progress listener,
		// in registration order.
		onUIThread(() -> { for (INavigation l : progressListeners) l.showProgressDialog(determinate); });
	}
	private static void OnUpdateProgress(final int progress) {
		onUIThread(() -> { for (INavigation l : progressListeners) l.updateProgressDialog(progress); });
	}
	private static void OnHideProgress() {
		onUIThread(() -> { for (INavigation l : progressListeners) l.hideProgressDialog(); });
	}
	// The licences listener (LicensesManager), one callback per ILicensesListener event, same names.
	private static void OnCatalogOpened(final int result, final byte[] content) {
		// Same single-read pattern for the licences listener; an event that arrives while no
		// listener is set is dropped.
		onUIThread(() -> { ILicensesListener l = licensesListener; if (l != null) l.OnCatalogOpened(result, content); });
	}
	private static void OnKeysSyncronizationCompleted(final int result) {
		onUIThread(() -> { ILicensesListener l = licensesListener; if (l != null) l.OnKeysSyncronizationCompleted(result); });
	}
	private static void OnActivateWithVoucherCodeCompleted(final int result, final String message) {
		onUIThread(() -> { ILicensesListener l = licensesListener; if (l != null) l.OnActivateWithVoucherCodeCompleted(result, message); });
	}
	private static void ConfirmDownloadingItemContent(final long itemShopId) {
		onUIThread(() -> { ILicensesListener l = licensesListener; if (l != null) l.ConfirmDownloadingItemContent(itemShopId); });
	}
	private static void OnItemReadyToBuy(final long itemShopId) {
		onUIThread(() -> { ILicensesListener l = licensesListener; if (l != null) l.OnItemReadyToBuy(itemShopId); });
	}
	private static void OnItemDownloadStarted(final long itemShopId, final boolean hasProgress) {
		onUIThread(() -> { ILicensesListener l = licensesListener; if (l != null) l.OnItemDownloadStarted(itemShopId, hasProgress); });
	}
	private static void OnItemDownloadProgress(final long itemShopId, final int progress) {
		onUIThread(() -> { ILicensesListener l = licensesListener; if (l != null) l.OnItemDownloadProgress(itemShopId, progress); });
	}
	private static void OnItemBuyCompleted(final long itemShopId, final int result, final String message) {
		onUIThread(() -> { ILicensesListener l = licensesListener; if (l != null) l.OnItemBuyCompleted(itemShopId, result, message); });
	}
	private static void OnSubscriptionReadyToBuy(final long itemShopId) {
		onUIThread(() -> { ILicensesListener l = licensesListener; if (l != null) l.OnSubscriptionReadyToBuy(itemShopId); });
	}
	private static void OnSubscriptionBuyCompleted(final long itemShopId, final int result, final String message) {
		onUIThread(() -> { ILicensesListener l = licensesListener; if (l != null) l.OnSubscriptionBuyCompleted(itemShopId, result, message); });
	}
	private static void OnUnsubscribeCompleted(final long itemShopId, final int result, final String message) {
		onUIThread(() -> { ILicensesListener l = licensesListener; if (l != null) l.OnUnsubscribeCompleted(itemShopId, result, message); });
	}
	/**
	 * One slot shared by updateTrafficInfo and updateSafetyCameras: the listener from the most
	 * recent call receives every later content-update callback. Each callback carries the extras
	 * type, so the listener can tell the updates apart.
	 */
	private static volatile LicensesManager.IContentUpdateListener contentUpdateListener = null;
	public static void licensesSynchronizeLicenseKeys(LicensesManager.IKeySynchronizationCallback callback) { tellEngine(() -> JNILicensesSynchronizeLicenseKeys()); }
	/**
	 * The listener is stored before the engine is asked, so callbacks posted during the call find
	 * it.
	 */
	public static int updateTrafficInfo(LicensesManager.IContentUpdateListener listener) { contentUpdateListener = listener; return askEngine(() -> JNIUpdateTrafficInfo(), NO_ANSWER); }
	public static int updateSafetyCameras(LicensesManager.IContentUpdateListener listener) { contentUpdateListener = listener; return askEngine(() -> JNIUpdateSafetyCameras(), NO_ANSWER); }
	private static native void JNILicensesSynchronizeLicenseKeys();
	private static native int JNIUpdateTrafficInfo();
	private static native int JNIUpdateSafetyCameras();
	/**
	 * The int extras type is converted with TExtrasType.fromValue on the UI thread before the
	 * listener sees it.
	 */
	private static void OnContentUpdateStart(final int extrasType) { onUIThread(() -> { LicensesManager.IContentUpdateListener l = contentUpdateListener; if (l != null) l.onContentUpdateStart(LicensesHelper.TExtrasType.fromValue(extrasType)); }); }
	private static void OnContentUpdateProgress(final int extrasType, final int progress) { onUIThread(() -> { LicensesManager.IContentUpdateListener l = contentUpdateListener; if (l != null) l.onContentUpdateProgress(LicensesHelper.TExtrasType.fromValue(extrasType), progress); }); }
	private static void OnContentUpdateComplete(final int extrasType, final int result) { onUIThread(() -> { LicensesManager.IContentUpdateListener l = contentUpdateListener; if (l != null) l.onContentUpdateComplete(LicensesHelper.TExtrasType.fromValue(extrasType), result); }); }
	/**
	 * Both landmarks are serialized with toByteArray inside the engine call, so neither may be
	 * null; returns false when the engine call yields no value.
	 */
	public static boolean computeRoute(R66Landmark start, R66Landmark destination, boolean isDriving, boolean stayInRouting) { return askEngine(() -> JNIComputeRouteBetween(start.toByteArray(), destination.toByteArray(), isDriving, stayInRouting), false); }
	private static native boolean JNIComputeRouteBetween(byte[] start, byte[] destination, boolean isDriving, boolean stayInRouting);
	/**
	 * The landmark-based store calls serialize the landmark inside the engine call and return
	 * NO_ANSWER, or false for existsLandmark, when the engine gives nothing.
	 */
	public static int addLandmark(R66Landmark landmark, boolean history) { return askEngine(() -> JNIAddLandmark(landmark.toByteArray(), history), NO_ANSWER); }
	public static int updateLandmark(R66Landmark landmark) { return askEngine(() -> JNIUpdateLandmark(landmark.toByteArray()), NO_ANSWER); }
	/**
	 * Overload of removelandmark(int, boolean): this one identifies the landmark by its serialized
	 * content instead of by an index.
	 */
	public static int removelandmark(R66Landmark landmark, boolean history) { return askEngine(() -> JNIRemoveLandmark(landmark.toByteArray(), history), NO_ANSWER); }
	public static boolean existsLandmark(R66Landmark landmark, boolean history, boolean exactMatch) { return askEngine(() -> JNIExistsLandmark(landmark.toByteArray(), history, exactMatch), false); }
	private static native int JNIAddLandmark(byte[] landmark, boolean history);
	private static native int JNIUpdateLandmark(byte[] landmark);
	private static native int JNIRemoveLandmark(byte[] landmark, boolean history);
	private static native boolean JNIExistsLandmark(byte[] landmark, boolean history, boolean exactMatch);
	/**
	 * The engine turns the serialized landmark into a string-list buffer, which
	 * formatLandmarkDataForMessage joins into message text; a null or empty buffer gives null.
	 */
	public static String formatLandmarkForMessage(R66Landmark landmark) { return formatLandmarkDataForMessage(askEngine(() -> JNIFormatLandmarkForMessage(landmark.toByteArray()), null)); }
	// Landmark stores (LandmarkStoreManager): category lists as buffers (count, then id, name, icon each).
	public static byte[] getLandmarkStoreCategories(int storeType) { return askEngine(() -> JNIGetLandmarkStoreCategories(storeType), null); }
	/**
	 * null when the engine call yields no value.
	 */
	public static byte[] getMapPOICategories(int globalCategoryId) { return askEngine(() -> JNIGetMapPOICategories(globalCategoryId), null); }
	public static void setLandmarkStoreVisibility(int storeType, boolean visible) { tellEngine(() -> JNISetLandmarkStoreVisibility(storeType, visible)); }
	public static void setGlobalLandmarkCategoryVisibility(int categoryId, boolean visible) { tellEngine(() -> JNISetGlobalLandmarkCategoryVisibility(categoryId, visible)); }
	/**
	 * count is sent alongside the id array rather than taken from its length.
	 */
	public static void setLandmarkCategoriesSetVisibility(int storeType, int count, int[] categoryIds, boolean visible) { tellEngine(() -> JNISetLandmarkCategoriesSetVisibility(storeType, count, categoryIds, visible)); }
	private static native byte[] JNIGetLandmarkStoreCategories(int storeType);
	private static native byte[] JNIGetMapPOICategories(int globalCategoryId);
	private static native void JNISetLandmarkStoreVisibility(int storeType, boolean visible);
	private static native void JNISetGlobalLandmarkCategoryVisibility(int categoryId, boolean visible);
	private static native void JNISetLandmarkCategoriesSetVisibility(int storeType, int count, int[] categoryIds, boolean visible);
}
