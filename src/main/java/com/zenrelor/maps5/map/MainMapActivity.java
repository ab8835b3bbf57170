package com.zenrelor.maps5.map;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.actionbar.R66ActionBarActivity;
import com.zenrelor.maps5.actionbar.data.R66ActionBarData;
import com.zenrelor.maps5.app.GpuConfigActivity;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.app.R66DialogIds;
import com.zenrelor.maps5.config.DPIProperties;
import com.zenrelor.maps5.egl.MapSurfaceView;
import com.zenrelor.maps5.egl.MapSurfaceViewL14;
import com.zenrelor.maps5.egl.R66EglConfigChooser;
import com.zenrelor.maps5.engine.EngineManager;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.camera.CameraSurfaceView;
import com.zenrelor.maps5.map.camera.CameraSurfaceViewL14;
import com.zenrelor.maps5.map.camera.CameraSurfaceViewLegacy;
import com.zenrelor.maps5.menu.slide.SlideMenuAdapter;
import com.zenrelor.maps5.menu.slide.SlidingMenu;
import com.zenrelor.maps5.mvc.CarModeAdapter;
import com.zenrelor.maps5.settings.voices.VoicesManager;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.CommonUIConstants;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.widgets.CustomR66GridView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainMapActivity extends R66Activity implements EngineManager.IEngineInitializationListener, IMapViewObserver {

	//*******************************************************************************************************************************
	// *************************************************          Members            *******************************************	
	//*******************************************************************************************************************************

	/**
	 * Invalid item position of Car Mode Grid View.
	 */
	private static final int INVALID_ITEM_POSITION = -1;
	
	/**
	 * Action that should trigger map navigate.
	 */
	private static final String NAVIGATE = "com.r66.current.navigate";
	
	/**
	 * Action that should trigger map route.
	 */
	public static final String ROUTE = "com.r66.current.route";

	/**
	 * Map ready.
	 */
	private static boolean mapReady = false;
	
	/**
	 * Surface view being used for map drawing.
	 */
	private MapSurfaceView surfaceView;

	/**
	 * Current device orientation.
	 */
	private int mLastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

	/**
	 * Last valid device orientation (the orientation of the screen of the application that is in foreground).
	 */
	private int mLastValidOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	
	/**
	 * Listener for device orientation changes.
	 */
	private OrientationEventListener mOrientationListener;

	/**
	 * Start up progress dialog.
	 */
	ProgressDialog progressDialog;
	Dialog cancelProgressDialog;

	/**
	 * Menu (slide-in) related.
	 */
	private SlidingMenu slidingMenu;
	private ListView slidingMenuList;
	private SlideMenuAdapter menuAdapter;

	/**
	 * Grid View Related. 
	 */
	private CustomR66GridView mGridView;

	/**
	 * The last error code.
	 */
	private int errorCode;

	/**
	 * Timer to be used to delay the handling of screen size change.
	 */
	private Timer surfaceChangedTimer;

	/**
	 * Task to be executed when the timer is triggered.
	 */
	private SurfaceChangedTask surfaceChangedTask;

	/**
	 * Delayed actions list.
	 */
	private List<Runnable> delayedActions = new ArrayList<Runnable>();

	/**
	 * Back Key Down Action.
	 */
	private boolean mBackKeyDown = false;

	/**
	 * Was the surface destroyed?
	 */
	private boolean m_bSurfaceDestroyed = false;
	
	/**
	 * Touch listener.
	 */
	public MapViewTouchListener touchHandler = new MapViewTouchListener();

	/**
	 * Startup progress - download progress.
	 */
	private int downloadResourcesProgress;
	/**
	 * Flag shows that engine initialization has at least started.
	 */
	boolean engineInitializationStarted = false;

	/**
	 * Holds the selected item position of the carModeGrid view.
	 * Is used for highlighting a grid view item.
	 */
	private int mItemPosition = INVALID_ITEM_POSITION;
	
	//*******************************************************************************************************************************
	// **********************************************          Public Methods            *******************************************	
	//*******************************************************************************************************************************

	/**
	 * Get the natural phone orientation for this activity.
	 * 
	 * @return the natural orientation. One of Configuration.ORIENTATION_LANDSCAPE or
	 * Configuration.ORIENTATION_PORTRAIT.
	 */
	@Override
	public int getNaturalDeviceOrientation() {
	    // The display reports width and height for its current rotation. For 90 and 270 they are
	    // swapped back to the natural frame. For example, a portrait-natural phone turned to
	    // ROTATION_90 reports 1920x1080, which becomes 1080x1920 and gives portrait. Any other
	    // rotation value leaves both at 0, which also gives portrait.
	    Display display =  getWindow().getWindowManager().getDefaultDisplay();
	    int rotation = display.getRotation();
	    int width = 0;
	    int height = 0;
	    switch (rotation) {
	        case Surface.ROTATION_90:
	        case Surface.ROTATION_270:
	            width = display.getHeight();
	            height = display.getWidth();
	            break;
	        case Surface.ROTATION_0:
	        case Surface.ROTATION_180:
	            width = display.getWidth();
	            height = display.getHeight();
	            break;
	    }
	    int naturalDeviceOrientation;
	    if (width > height) {
	    	R66Log.debug(this, "MapActivity.getNaturalDeviceOrientation(): Natural Orientation is landscape");
	        naturalDeviceOrientation = Configuration.ORIENTATION_LANDSCAPE;
	    } else {
	    	R66Log.debug(this, "MapActivity.getNaturalDeviceOrientation(): Natural Orientation is portrait");
	        naturalDeviceOrientation = Configuration.ORIENTATION_PORTRAIT;
	    }

	    return naturalDeviceOrientation;
	}

	/**
	 * Executed on resume.
	 */
	@Override
	protected void onResume() {
		R66Log.debug(this, "MapActivity.onResume()");
		
		// The flag is set by onSurfaceDestroyed. It is cleared after one recreation so later
		// resumes do not recreate the surface again.
		if (m_bSurfaceDestroyed) {
			if (surfaceView != null)
				surfaceView.recreateSurface();
			
			m_bSurfaceDestroyed = false;
		}

		super.onResume();
		
		R66Application.releaseFullWakeLock();

		if (getApplicationState() == R66ActionBarActivity.EApplicationState.EASCarMode)
		{
			initializeCarModeViews();
		}

		R66ActionBarData.defaultActionBar = false;
		
		Native.setMapActivity(this);

		R66Application r66App = R66Application.getInstance();

		// Post-init setup runs on every resume once the engine is up. Before that,
		// onEngineInitializationFinished runs it.
		if (r66App.isEngineInitialized()) {
			doPostEngineInitInitializations(r66App);
		}
	}

	private void doPostEngineInitInitializations(R66Application r66App) {
		if (R66ActionBarData.getInstance().isSearchBarPresent() || R66ActionBarData.getInstance().isToolBarPresent()) {
			setActionBarVisibility(true);
		}

		addOrientationListener();

		if (R66Application.getInstance().isMapViewSingleOnTop()) {
		}

		if(AppUtils.executeAction && getApplicationState() == R66ActionBarActivity.EApplicationState.EASNormal)
		{
			boolean bValidSurface = surfaceView != null && surfaceView.isMapSurfaceValid() && surfaceView.hasValidSurface();
			if(bValidSurface)
			{
				AppUtils.handleReceivedAction();				
			}
			else if (!bValidSurface)
			{
			    // With no valid surface yet, the action waits in delayedActions until surfaceReady
			    // runs it. By then mapReady() may already have handled it and cleared the flag, so
			    // the flag is checked again before acting.
			    delayedActions.add( new Runnable()
			        {
			      @Override
				public void run()
			      {
			    	  if (AppUtils.executeAction)
			    		  AppUtils.handleReceivedAction();
			      }
			      });				
			}
		}
		else
		{
			// Outside the normal state a pending received action is dropped, not deferred.
			AppUtils.executeAction = false;
		}

		if (ThemeManager.areNightColorsSet())
			setMenuListNightStyle(true);
		else
			setMenuListNightStyle(false);

		// Rendering starts only on a valid surface that the application has not marked destroyed,
		// and only if the renderer is not already running. This pairs with the stop in onPause.
		if (surfaceView != null &&
			surfaceView.hasValidSurface() &&
			!r66App.isSurfaceDestroyed() &&
			!Native.isRendererActive())
			Native.startRendering();

		Native.setMapVisible(true);

		// Update the requested orientation only while the screen is on.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		if (pm != null && pm.isScreenOn())
		{
			R66Application.getInstance().updateRequestedOrientation();
		}

		if(mGridView != null)
		{
			R66Application.getInstance().getUIHandler().postDelayed(new Runnable() {
	
				@Override
				public void run() 
				{					
					mGridView.invalidate();
				}}, 50);
		}
		
		// Before the map is ready, mapReady() pushes the font scale on its first call instead.
		if (mapReady)
			setNavigationTextSize();
	}

	/**
	 * Executed on pause.
	 */
	@Override
	protected void onPause() {
		R66Log.debug(this, "MapActivity.onPause()");
		super.onPause();
		R66ActionBarData.defaultActionBar = true;
		Native.setMapVisible(false);
		// Rendering is stopped only once the engine exists and the renderer is running. This
		// mirrors the start condition in onResume.
		if(R66Application.getInstance().isEngineInitialized() && Native.isRendererActive())
			Native.stopRendering();
	}

	/**
	 * Save the activity's state.
	 * 
	 * @param outState where to save state
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		saveState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Restore the activity's state.
	 * 
	 * @param savedInstanceState where to restore state from
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (R66Application.isSdCardPresent())
			restoreState(savedInstanceState);
	}

	/**
	 * Restore activity class state.
	 * 
	 * @param savedInstanceState state to be restored
	 */
	private void restoreState(Bundle savedInstanceState) {

	}

	/**
	 * Save activity's state.
	 * 
	 * @param outState where to save state
	 */
	private void saveState(Bundle outState) {

	}

	//*******************************************************************************************************************************
	// **********************************************          Orientation            ************************************************
	//*******************************************************************************************************************************

	/**
	 * Add listener for catching device orientation changes.
	 */
	public void addOrientationListener() {
		// The listener is created once and reused. enable() runs on every call, so each resume
		// re-enables the same instance.
		if (mOrientationListener == null) {
			mOrientationListener = new OrientationEventListener(this) {
				@Override
				public void onOrientationChanged(int orientation) {
					// The angle passed in is ignored. The display rotation is used instead, so the
					// tracked value is always 0, 90, 180 or 270, never a raw sensor angle.
					OrientationChanged(MainMapActivity.getDeviceDegrees());
				}
			};
		}
		mOrientationListener.enable();
	}
	
	/**
	 * Remove listener for catching device orientation changes and reset the last received orientation.
	 */
	public void removeOrientationListener() {
		if (mOrientationListener != null) {
			mOrientationListener.disable();
			mOrientationListener = null;
			// Resetting to unknown makes viewSizeMatchesSurfaceOrientation report a match until a
			// new rotation arrives, and makes that next rotation count as a change.
			mLastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
		}
	}

	/**
	 * Listener of orientation changes.
	 * 
	 * @param orientation device orientation
	 */
	public void OrientationChanged(int orientation) {
		if (orientation != mLastOrientation) {
			R66Log.debug(this, "MapActivity.OrientationChanged(): new orientation is: " + orientation +
					", last valid orientation is: " + mLastValidOrientation + ", is app in foreground: " + R66Application.getInstance().isAppInForeground());
			// Every change is recorded. The foreground copy is updated only while the app is in
			// the foreground, so it keeps the last rotation seen there.
			mLastOrientation = orientation;
			if (R66Application.getInstance().isAppInForeground())
				mLastValidOrientation = mLastOrientation;
		}
	}

	/**
	 * Has the device changed its' orientation during API startup and the current state of the surface size does not match yet.
	 * 
	 * @return true if view's size matches the surface's orientation
	 */
	public boolean viewSizeMatchesSurfaceOrientation() {
		// An unknown last rotation counts as a match. Otherwise 90 or 270 degrees flips the
		// natural orientation. For example, a portrait-natural device at 90 expects a landscape
		// surface, so a 1080x1920 native surface does not match. A square surface always matches.
		boolean result = false;

		int naturalDeviceOrientation = R66Application.getInstance().getNaturalDeviceOrientation();

		if (mLastOrientation == OrientationEventListener.ORIENTATION_UNKNOWN)
			result = true;
		else {
			int surfaceOrientation;
			if (naturalDeviceOrientation == Configuration.ORIENTATION_PORTRAIT)
				if (mLastOrientation == 90 || mLastOrientation == 270)
					surfaceOrientation = Configuration.ORIENTATION_LANDSCAPE;
				else
					surfaceOrientation = Configuration.ORIENTATION_PORTRAIT;
			else {
				if (mLastOrientation == 90 || mLastOrientation == 270)
					surfaceOrientation = Configuration.ORIENTATION_PORTRAIT;
				else
					surfaceOrientation = Configuration.ORIENTATION_LANDSCAPE;
			}
			R66Log.debug(this, "MapActivity.viewSizeMatchesSurfaceOrientation(): naturalDeviceOrientation = " + naturalDeviceOrientation +
					", mLastOrientation = " + mLastOrientation + ", surfaceOrientation = " + surfaceOrientation +
					", Native.surfaceWidth = " + Native.surfaceWidth + ", Native.surfaceHeight = " + Native.surfaceHeigth);
			if ((surfaceOrientation == Configuration.ORIENTATION_LANDSCAPE && Native.surfaceWidth < Native.surfaceHeigth) ||
					(surfaceOrientation == Configuration.ORIENTATION_PORTRAIT && Native.surfaceWidth > Native.surfaceHeigth))
				result = false;
			else
				result = true;
		}

		return result;
	}

	/**
	 * Executed when the configuration changes (after an orientation change).
	 *
	 * @param newConfig new configuration
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if (getApplicationState() == R66ActionBarActivity.EApplicationState.EASCarMode && mGridView != null) {
			mGridView.invalidate();
		}

		if (newConfig != null) {
			if(slidingMenu != null)
			{
 				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
 					updateSlidingMenuLandscapeOffset(Configuration.ORIENTATION_LANDSCAPE);
 				}
 				else
				{
 					// Outside landscape there is no offset, and the behind width is the shorter
 					// screen side.
 					slidingMenu.updateBehindOffset(false, 0, Math.min( getScreenWidth(), getScreenHeight()));
				}
			}

			// The surface orientation is updated, and the delayed resize scheduled, only in the
			// foreground. The rotation itself is recorded either way.
			if (surfaceView != null) {
				if (newConfig.orientation != surfaceView.getSurfaceOrientation()) {
					if (R66Application.getInstance().isAppInForeground()) {
						surfaceView.setSurfaceOrientation(newConfig.orientation);
						// Each call cancels the pending task first, so a burst of configuration
						// changes ends in one resize task, 1 s after the last change.
						startSurfaceChangedTimer();
					}

					OrientationChanged(MainMapActivity.getDeviceDegrees());
				}
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Called when an attribute changes.
	 * 
	 * @param attrs The new window attribute values.
	 */
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
		super.onWindowAttributesChanged(attrs);

		// The window size can change without a configuration change, so the landscape menu offset
		// is recomputed here too.
		updateSlidingMenuLandscapeOffset(getResources().getConfiguration().orientation);
	}

	/**
	 * Update the menu's offset when in landscape mode and in split-screen mode.
	 */
	private void updateSlidingMenuLandscapeOffset(int orientation) {
		
		if (slidingMenu != null && orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (R66Application.isApplicationInSingleWindowMode()) {
				// In single-window mode the offset is the screen's width minus its height, and the
				// behind width is the shorter side. For example, 1920x1080 gives an offset of 840
				// and a width of 1080.
				slidingMenu.updateBehindOffset(true, getScreenWidth() - getScreenHeight(), Math.min( getScreenWidth(), getScreenHeight()) );
			}
			else
			{
		    	int width = getWindow().getAttributes().width;
		    	int height = getWindow().getAttributes().height;
		    	// In multi-window mode the window's own size is used. A window that is not wider
		    	// than tall gets no offset.
		    	int diff = width - height;
		    	if (diff > 0) {
		    		slidingMenu.updateBehindOffset(true, diff, Math.min(width, height));
		    	}
				else
					slidingMenu.updateBehindOffset(false, 0, Math.min(width, height));
			}
		}
	}

	//*******************************************************************************************************************************
	// **************************************************          Creation              *******************************************	
	//*******************************************************************************************************************************

	/**
	 * The map's render surface (null until the map view is built).
	 */
	public MapSurfaceView getSurfaceView()
	{
		return surfaceView;
	}

	/**
	 * Get the current map orientation.
	 * @return map orientation
	 */
	public int getMapOrientation()
	{
		int nEngineOrientation = getDeviceOrientation();

		return nEngineOrientation;
	}

	/**
	 * Get the current display rotation (not taking under consideration the natural orientation of the device).
	 * 
	 * @return the display's rotation (one of the Surface.ROTATION_* values)
	 */
	public static int getDeviceOrientation() {
		// This reads the rotation of whichever activity is on top, not necessarily this one.
		return Native.getTopActivity().getWindowManager().getDefaultDisplay().getRotation();
	}

	/**
	 * Get the current phone orientation (taking natural orientation under consideration).
	 * 
	 * @return the device's orientation in degrees (0, 90, 180 or 270)
	 */
	public static int getDeviceDegrees() {
		// An unrecognized rotation value gives 0.
		int result = 0;
		int rotation = Native.getTopActivity().getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			result = 0;
			break;
		case Surface.ROTATION_90:
			result = 90;
			break;
		case Surface.ROTATION_180:
			result = 180;
			break;
		case Surface.ROTATION_270:
			result = 270;
			break;
		}

		return result;
	}

	/**
	 * Get the height of the status bar, if there is one.
	 * 
	 * @return the height of the device's status bar
	 */
	private int getStatusBarHeight() {
		int result = 0;
		// The platform dimension is looked up by name. The result is 0 when the resource does not
		// exist.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Executed on (application) start up.
	 * 
	 * @param savedInstanceState saved state of the activity - if application has been restored
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		R66Log.debug(this, "MapActivity.onCreate()");
		// A previous map activity is flagged as having lost its surface, so that it recreates the
		// surface when it is resumed again.
		if (Native.getMapActivity() != null) {
			Native.getMapActivity().onSurfaceDestroyed();
		}

		boolean bCanWriteExternalStorage = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		if (!bCanWriteExternalStorage) {
			requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
		}
		
		if (AppUtils.magneticFieldDetectionActivated(this)) {
			addShowWhenLockedFlags();
		}

		R66ActionBarData.defaultActionBar = false;

		SharedPreferences prefs = getSharedPreferences("r66.preferences", MODE_PRIVATE);

		// Only EGL attribute values 0 and 4 are accepted. A missing key or any other stored value
		// sends the user to GpuConfigActivity, and this activity finishes.
		if (prefs != null && prefs.contains("r66.egl.attribute") && 
				(prefs.getInt("r66.egl.attribute", 4) == 0 || prefs.getInt("r66.egl.attribute", 4) == 4))
		{
			R66EglConfigChooser.configAttr = prefs.getInt("r66.egl.attribute", 4);

			if (getIntent() != null && getIntent().getBooleanExtra("route66.application.state.car.mode", false))
			{
				setApplicationState(R66ActionBarActivity.EApplicationState.EASCarMode);
			}

			if (nativeActionBar()) {
				requestWindowFeature(Window.FEATURE_ACTION_BAR);
			}

			// The base class reads the hide-action-bar flag from this bundle. It must therefore
			// exist and hold the flag before super.onCreate.
			if (savedInstanceState == null)
				savedInstanceState = new Bundle();

			savedInstanceState.putBoolean("r66.hide.action.bar", Boolean.TRUE);
			setContentView(R.layout.map_view);
			super.onCreate(savedInstanceState);

			if(getApplicationState() == R66ActionBarActivity.EApplicationState.EASCarMode) {
				// apply the stored real device orientation, if any
				setActionBarVisibility(false);
				int deviceOrientation = R66Application.getInstance().getIntPreferenceValue("com.zenrelor.device.real.orientation");

				// A stored value of -1 means no orientation was saved.
				if (deviceOrientation != -1)
				{
					setRequestedOrientation(deviceOrientation);
				}

			} else {
				R66Application.setDefaultScreenStateON(true);
			}

			// This call may finish the activity, but the rest of onCreate still runs.
			workAroundMapActivityLaunchIssue();

			R66Application.getInstance().registerScreenRotationObserver();

			if (savedInstanceState != null) {
				restoreState(savedInstanceState);
			}

			// Without write permission the card check is skipped and the views are initialized
			// anyway.
			if (bCanWriteExternalStorage && !R66Application.isSdCardPresent()) {
				R66Application.failSDCardNotPresent(this);
			} else {
				initializeActivityViews();
			}
		} else {
			R66Application.gpuTypeNotSet = true;
			// finish() only marks the activity. super.onCreate must still be called, because
			// Android requires it from every onCreate.
			finish();

			Intent intent = new Intent(this, GpuConfigActivity.class);
			startActivity(intent);

			if (savedInstanceState == null) {
				savedInstanceState = new Bundle();
				savedInstanceState.putBoolean("r66.egl.attribute", false);
			} else {
				savedInstanceState.putBoolean("r66.egl.attribute", false);
			}
			super.onCreate(savedInstanceState);
		}
	}

	/**
	 * Initialize activity's layout views (the map surface) and queue the orientation listener setup.
	 */
	private void initializeActivityViews() {
		Native.setMapActivity(this);

		// The slide menu lists the engine's background view (startGenericBackgroundActivity).
		slidingMenu = (SlidingMenu) findViewById(R.id.sliding_menu);
		slidingMenuList = (ListView) findViewById(R.id.sliding_menu_list);
		menuAdapter = SlideMenuAdapter.getInstance(this);
		slidingMenuList.setAdapter(menuAdapter);
		slidingMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuAdapter.onTapItem(position);
			}
		});

		initializeSurfaceView();

		// The orientation listener is set up only once the surface exists. surfaceReady runs this
		// queued action.
		delayedActions.add (new Runnable()
		{
			@Override
			public void run()
			{
				addOrientationListener();

				OrientationChanged(MainMapActivity.getDeviceDegrees());			
			}
		});
	}

	/**
	 * Initialize activity's car mode layout views.
	 */
	private void initializeCarModeViews(){
		// The grid is built only once. After that, mGridView is non-null and this method does
		// nothing.
		if (mGridView == null) {
			String dayNight = AppUtils.getSettingValue("NIGHTCOLORS");
			boolean nightColors = dayNight!= null && dayNight.equals("1");
			if(nightColors){
				findViewById(R.id.generic_grid_view_root).setBackgroundColor(getResources().getColor(R.color.grid_view_background_night));
			}
			findViewById(R.id.generic_grid_view_root).setVisibility(View.VISIBLE);
			mGridView = (CustomR66GridView) findViewById(R.id.generic_grid_view);
			final CarModeAdapter mAdapter = new CarModeAdapter(this, mGridView.getItemSize(), nightColors);
			
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					String carModeUri = mAdapter.getItemUri(position); 
					// The exit URI ends the application. Any other URI runs as an action at once,
					// and car mode is left 500 ms later.
					if(carModeUri.equals("exit_application")){
						exitApplication();
					}
					else{
						AppUtils.setActionUrl(carModeUri);
						AppUtils.executeAction = true;
						AppUtils.handleReceivedAction();
						AppUtils.runDelayedOnUIThread(new Runnable() {
							@Override
							public void run() {
								exitCarMode();				
							}
						}, 500);
					}
					
				}
			});
		}
	}
	
	/**
	 * Return true if map is ready (visible) or false if not.
	 */
	public static boolean isMapReady() {
		return mapReady;
	}

	/**
	 * Exit car mode.
	 */
	private void exitCarMode() {
		setApplicationState(R66ActionBarActivity.EApplicationState.EASNormal);
		setActionBarVisibility(true);
		if (slidingMenu != null) {
			slidingMenu.setTouchModeAbove(0);
		}
		
		// Leaving car mode before the map is ready brings the startup progress view back.
		setProgressViewVisibility(!mapReady);
		findViewById(R.id.generic_grid_view_root).setVisibility(View.GONE);
	}
	
	/**
	 * Initialize the Surface view.
	 */
	private void initializeSurfaceView() {

		// The touch listener is attached only after surfaceView is assigned. The orientation is
		// seeded from the current configuration so onConfigurationChanged has a value to compare
		// with.
		surfaceView = new MapSurfaceViewL14(this);

		initMapViewControls();

		surfaceView.setSurfaceOrientation(getResources().getConfiguration().orientation);
		surfaceView.addMapViewObserver(this);
	}

	/**
	 * Set the menu's visual representation - day or night.
	 * 
	 * @param nightStyle is night style on?
	 */
	public void setMenuListNightStyle(boolean nightStyle) {
		int decorId = nightStyle ? R.drawable.decor_shadow_dark : R.drawable.decor_shadow;
		int backgroundColor = nightStyle ? Color.BLACK : Color.WHITE;
		int dividerColor = nightStyle ? R.color.divider_dark : R.color.divider_light;

		if (slidingMenu != null) {
			slidingMenu.setShadowDrawable(decorId);
			slidingMenu.setFadeEnabled(nightStyle);
		}
		if (slidingMenuList != null) {
			slidingMenuList.setBackgroundColor(backgroundColor);
			slidingMenuList.setDivider(new ColorDrawable(getResources().getColor(dividerColor)));
			slidingMenuList.setDividerHeight(1);
		}

		if (menuAdapter != null) {
			menuAdapter.setNightStyle(nightStyle);
		}
	}

	/**
	 * Show the menu.
	 * 
	 * @param showMenu show the menu? 
	 */
	public void showMenu(boolean showMenu) {
		if (slidingMenu != null) {
			if (showMenu)
				slidingMenu.showMenu();
			else
				slidingMenu.showContent();
		}
	}

	/** 
	 * Destroy the background screen and free the memory (items refs) associated with it.
	 */
	private void destroyBackgroundView() {
		if (menuAdapter != null) {
			menuAdapter.destroyData();
			// This relies on slidingMenuList being set whenever menuAdapter is set.
			slidingMenuList.setAdapter(null);
			menuAdapter = null;
		}
	}

	/**
	 * If this MapActivity is not the task root and was started by the launcher's main intent,
	 * no new MapActivity should be started, so this one is finished.
	 */
	public void workAroundMapActivityLaunchIssue() {
		// Only an instance that is not the task root and was launched by the launcher's MAIN
		// intent is finished.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {

				R66Log.warn(MainMapActivity.class, "The intent used to start this MapActivity is sent by Launcher - FINISHING!");
				finish();
			}
		}
	}

	/**
	 * Executed when we must display the UI (possibly a modal dialog).
	 * Activity's window has focus.
	 */
	@Override
	protected void onPostResume() {
		R66Log.debug(this, "MapActivity.onPostResume()");
		super.onPostResume();

		boolean bCanWriteExternalStorage = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		// Engine initialization waits until write permission and the card are both available. The
		// natural orientation is stored before init so the engine setup can read it.
		if (bCanWriteExternalStorage && R66Application.isSdCardPresent()) {
			if (R66Application.isSdCardPresent() && R66Application.isNoSDCardDialogShowing()) {
				R66Application.sdcardMounted();
			}

			if (!R66Application.getInstance().isEngineInitialized()) {
				printMemoryInfo("MapActivity.onPostResume()");

				R66Application.getInstance().setNaturalDeviceOrientation(getNaturalDeviceOrientation());
				
				R66Application.getInstance().initializeSupportedFeatureFlags();

				R66Application.getInstance().init();

				startInit();
			}
			else
				if (surfaceView != null) {
					surfaceView.setSurfaceVisibility(View.VISIBLE);
				}
		}
	}

	/**
	 * Start initialization.
	 */
	public void startInit() {

		startEngineInitialization();

	}

	/**
	 * Start initialization of the Engine itself (with download of missing items).
	 */
	private void startEngineInitialization() {
		R66Log.debug(this, "MapActivity.startInit(): engineInitializationStarted = " + engineInitializationStarted);
		// The flag is cleared only when init succeeds. After a failure it stays set, so this
		// instance never starts init a second time.
		if (!engineInitializationStarted) {
			engineInitializationStarted = true;

			setProgressViewVisibility(true);

			R66Application.getInstance().getEngineManager().startInitialization(this);
		}
	}

	private void createProgressDialog(String title, String message, boolean progressMode){
		createProgressDialog(0, title, message, progressMode);
	}
	
	/**
	 * Create startup progress dialog.
	 * 
	 * @param drawableID dialog icon resource (0 for none)
	 * @param title dialog title
	 * @param message dialog message
	 * @param progressMode is progress mode on (determinate progress bar being shown)
	 */
	private void createProgressDialog(int drawableID, String title, String message, boolean progressMode){
		// Any existing progress and cancel dialogs are dismissed first, so at most one progress
		// dialog exists. By default, cancelling kills the process; showDownloadingDialog replaces
		// that listener.
		hideProgressDialog();
		progressDialog = new StartupProgressDialog(this);

		progressDialog.setCancelable(true);
		progressDialog
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				System.exit(-1);
			}
		});
		progressDialog.setIndeterminate(!progressMode);
		// set style to show determinate progress bar
		if (progressMode)
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		if(drawableID != 0){
		progressDialog.setIcon(drawableID);
		}
		progressDialog.setTitle(UIUtils.getLargeResizedText(title));
		progressDialog.setMessage(UIUtils.getLargeResizedText(message));

		((StartupProgressDialog)progressDialog).setTouchListener(touchHandler, surfaceView != null ?
				surfaceView.getSurface() : null);
		// Skipped while finishing, so that no window is shown for an activity that is going away.
		if (!isFinishing())
			progressDialog.show();
	}

	/**
	 * Engine initialization notifies us that it needs a confirmation from the application for downloading missing resources. 
	 * The download is always confirmed.
	 * 
	 * @param listenerID listener waiting for the response
	 */
	@Override
	public void onResourcesDownloadConfirmation(int listenerID) {
		// The download is confirmed without asking the user.
		Native.sendUIResponseUnsafe(listenerID, CommonUIConstants.TConfirmationType.ECTPositive.ordinal());
	}

	/**
	 * Engine initialization notifies us that downloading of resources has been started.
	 * 
	 * @param isProgressDetermined is progress mode on (determinate progress bar being shown)
	 */
	@Override
	public void onDownloadResourcesStarted(boolean isProgressDetermined) {
		showDownloadingDialog();
	}

	/**
	 * Show progress dialog that provides user with information regarding downloading process, e.g. progress.
	 */
	private void showDownloadingDialog() {
		dismissCancelProgressDialog();
		String downloadMissingItemsString = getString(R.string.eStrTempDldMissingItems);
		createProgressDialog(android.R.drawable.ic_dialog_info, getString(R.string.eStrTempDldMissingItemsTitle),downloadMissingItemsString, true);
		// The last saved progress is restored, so reopening the dialog after "No" continues from
		// the same value.
		progressDialog.setProgress(downloadResourcesProgress);

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				onCancelDownloadResources();
			}
		});
	}

	/**
	 * Show dialog that interfaces with the user (after he took a decision to cancel download of missing resources).
	 */
	private void onCancelDownloadResources() {
		if (progressDialog != null) {
			hideProgressDialog();
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int whichButton) {
					// positive button - exit application
					if (whichButton == DialogInterface.BUTTON_POSITIVE) {
						System.exit(0);
					} else {
						showDownloadingDialog();
					}
				}};
				cancelProgressDialog = AppUtils.showPositiveNegativeDialog(this, R.string.eStrTempMapCancelDownloadQuery, R.string.eStrYes, R.string.eStrNo, listener);
				cancelProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// The field is cleared on any dismissal, so dismissCancelProgressDialog
						// never touches a dialog that is gone.
						cancelProgressDialog = null;
						
					}});
		}
	}

	/**
	 * Engine initialization notifies us that the progress of resources being downloaded has changed.
	 * 
	 * @param progress download progress
	 */
	@Override
	public void onDownloadResourcesProgress(int progress) {
		// if Download Resources process is active, save progress value
		downloadResourcesProgress = progress;
		// Progress is stored even with no dialog open. It is applied only to a determinate dialog.
		if (progressDialog != null && ! progressDialog.isIndeterminate()) {
			progressDialog.setProgress(progress);
		}
	}

	/**
	 * Engine initialization notifies us that downloading of missing resources has been finished.
	 * 
	 * @param result the result of Engine initialization
	 */
	@Override
	public void onDownloadResourcesFinished(int result) {
		// Any non-zero result ends initialization through the same path as an engine failure.
		if (result != R66Error.KNoError.intValue) {
			// it was cancelled or error - stop load
			onEngineInitializationFinished(result);
		} else {
			// hide determinate progress bar and set indeterminate one
			createProgressDialog(null, getString(R.string.eStrProcessing), false);
		}
	}

	/**
	 * Engine initialization notifies us that the init has been finished.
	 */
	@Override
	public void onEngineInitializationFinished(int result) {
		// if init has finished successfully
		if ( result == R66Error.KNoError.intValue ) {
			// get full screen application flag
			final boolean bFullScreenApp = Native.isFullScreenApp();

			// Cloud messaging registration is skipped for full-screen apps.
			if (!bFullScreenApp)
				AppUtils.registerForGoogleCloudMessaging(this);

			checkIfIabIsSupported();

			// Cleared here so that a later startInit can run again after success.
			engineInitializationStarted = false;
			
			R66Application app = (R66Application)getApplication();

			// set DPI for engine initialization
			Native.setDpi(DPIProperties.getInstance().getDPI(),
				          DPIProperties.getInstance().getDPI());
			
			Locale currentLocale = getResources().getConfiguration().locale;

			VoicesManager.getInstance().getTTSPlayer().initialize(R66Application.getInstance());

			Native.setAPILanguage(currentLocale);
			Native.setDefaultScreenState(R66Application.isDefaultScreenStateON());
			
			if(getApplicationState() == R66ActionBarActivity.EApplicationState.EASCarMode)
			{
				Native.smartMagneticCarKitState(true, false);			
				Native.setDefaultApplicationState(false);
			}

			Display display = getWindowManager().getDefaultDisplay();

			// Pass width, height and status bar height to the Engine
			Native.setDeviceScreenProperties(display.getWidth(),
											 display.getHeight(),
											 getStatusBarHeight(),
											 R66Application.getInstance().getNaturalDeviceOrientation());

			if (surfaceView != null) {
				surfaceView.setSurfaceVisibility(View.VISIBLE);
			}

			// pass the device's natural orientation to the Engine
			if (super.getNaturalDeviceOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				// The engine takes 0 for a portrait-natural device and 1 otherwise.
				Native.setOrientation(0);
			} else {
				Native.setOrientation(1);
			}

			doPostEngineInitInitializations(app);

			restoreTransactions();

			app.setIsFullScreenApp(bFullScreenApp);

			// if full screen mode is set -> set full screen display mode by default
			if (app.isFullScreenApp())
				executeFullScreenMode(true);
		} else {
			hideProgressDialog();

			if ( result == R66Error.KCancel.intValue ) {
				// A cancelled init exits without showing a dialog. Any other error shows dialog
				// 136 with errorCode.
				applicationMustDie();
			} else {
				// store error code for later usage in onCreateDialog method
				errorCode = result;
				if (Native.getMapActivity() != null) {
					safeShowDialog(R66DialogIds.DLG_ENGINE_INITIALIZATION_ERROR);
				} else {
					// With no map activity registered yet, the error dialog waits for
					// surfaceReady.
					delayedActions.add( new Runnable()
				        {
				      @Override
					public void run()
				      {
				    	  safeShowDialog(R66DialogIds.DLG_ENGINE_INITIALIZATION_ERROR);
				      }
				      });
				}
			}
		}
	}

	/**
	 * Attempt to restore transactions (check purchases if required).
	 */
	private void restoreTransactions() {
		
	}

	/**
	 * Invoked when starting to dynamically download a library. 
	 * 
	 * @param downloadSize the size of the library (determined beforehand)
	 */
	@Override
	public void onLibraryDownloadStart(final long downloadSize) {
		// The library callbacks are posted to the UI handler, so the dialog updates run there
		// whatever thread calls them.
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				onDownloadResourcesStarted(true);
			}
		});
	}

	/**
	 * Invoked on progress (amount of data downloaded).
	 * 
	 * @param downloadProgress the amount of data downloaded (in bytes)
	 */
	@Override
	public void onLibraryDownloadProgress(final long downloadProgress) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				// Values above Integer.MAX_VALUE bytes wrap when cast to int.
				onDownloadResourcesProgress((int)downloadProgress);
			}
		});
	}

	/**
	 * Invoked when download finished.  
	 * 
	 * @param result - success or an error
	 */
	@Override
	public void onLibraryDownloadFinished(final R66Error result) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				// result must be non-null, or the posted task throws.
				onDownloadResourcesFinished(result.intValue);
			}
		});
	}

	@Override
	public void onLibraryInstalled() {
		
	}
		
	//*******************************************************************************************************************************
	// **********************************************          MapView Controls            *******************************************	
	//*******************************************************************************************************************************

	private void initMapViewControls() {

		if (surfaceView != null) {
			surfaceView.setSurfaceOnTouchListener(touchHandler);
		}
	}

	//*******************************************************************************************************************************
	// *********************************************          Key and Touch Events            ****************************************	
	//*******************************************************************************************************************************

	// Called when key is pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// onKeyUp acts on BACK only if its key-down was seen by this activity.
			mBackKeyDown = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean bKeyWasConsumed = true;

		if (!R66Application.getInstance().isEngineInitialized()) {
			// before engine initialization started, any key just finishes the activity;
			// while engine initialization is in progress, BACK key is passed to onKeyDown
			if (engineInitializationStarted) {
				if ( keyCode == KeyEvent.KEYCODE_BACK )
					bKeyWasConsumed = super.onKeyDown(keyCode,  event);
			} else
				finish();
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				R66Log.debug(this,"MainMapActivity.onKeyUp(): mBackKeyDown = " + mBackKeyDown);

				if (mBackKeyDown) {
					// The flag is cleared before handling, so one press is handled once.
					mBackKeyDown = false;
					if (!onBackKeyPressed())
						bKeyWasConsumed = super.onKeyDown(keyCode, event);
				}
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {

				Native.onHardwareButtonPressed(THardwareButton.EHBMenu.ordinal());

			} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				Native.onHardwareButtonPressed(THardwareButton.EHBSearch.ordinal());
			} else {
				bKeyWasConsumed = super.onKeyUp(keyCode, event);
			}
		}
		return bKeyWasConsumed;
	}

	/**
	 * Handle results of started activities.
	 * 
	 * @param requestCode - The integer request code originally supplied to
	 * 					startActivityForResult(), allowing you to identify who this result came from.
	 * @param resultCode - The integer result code returned by the child activity through its setResult().
	 * @param data - An Intent, which can return result data to the caller (various data can be attached to Intent as "extras").
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {

		if (requestCode == 104) {
			switch (resultCode) {
				default:
					break;
			}
		}

		// Any result that carries data for request code 0 finishes the activity.
		if ((data != null) && (requestCode == 0)) {
			// just finish application
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handle the back key.
	 * 
	 * @return always true (the key is consumed)
	 */
	private boolean onBackKeyPressed() {
		// The engine gets the back key first. The exit dialog appears only when the engine does
		// not consume the key.
		if (!Native.onHardwareButtonPressed(THardwareButton.EHBBack.ordinal()))
			safeShowDialog(R66DialogIds.EXIT_APPLICATION);

		return true;
	}

	/**
	 * Create various kinds of dialogs - see base class docs.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case R66DialogIds.DLG_ENGINE_INITIALIZATION_ERROR:

				// cancelling the error dialog ends the application
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog) {
						applicationMustDie();
					}
				};

				// click listener is called when OK button is pressed
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialogInterface,
							int which) {
						applicationMustDie();
					}
				};

				dialog = AppUtils.createErrorDlg(this, errorCode, cancelListener, clickListener);
				break;
			case R66DialogIds.EXIT_APPLICATION:
				Context dialogContext = this;
				// The dialog is themed only after engine init, since the night setting comes from
				// ThemeManager.
				if (R66Application.getInstance().isEngineInitialized()) {
					int styleResource = ThemeManager.areNightColorsSet() ?
							R.style.Theme_R66_Dark :
								R.style.Theme_R66_Light;
					dialogContext = new ContextThemeWrapper(this, styleResource);
				}
				AlertDialog.Builder exitAppBuilder = new AlertDialog.Builder(dialogContext);
				exitAppBuilder.setTitle(UIUtils.getLargeResizedText(R.string.eStrExitApplication));
				exitAppBuilder.setIcon(android.R.drawable.ic_dialog_alert);

				// In right-to-left scripts the Yes and No buttons swap sides. "No" removes dialog
				// 112 so it is built again next time. The dialog cannot be cancelled.
				if (UIUtils.IS_LTR_SCRIPT) {
					exitAppBuilder.setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrYes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							exitApplication();
						}
					});
					exitAppBuilder.setNegativeButton(UIUtils.getXLargeResizedText(R.string.eStrNo), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							removeDialog(R66DialogIds.EXIT_APPLICATION);
						}
					});
				} else {
					exitAppBuilder.setNegativeButton(UIUtils.getXLargeResizedText (R.string.eStrYes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							exitApplication();
						}
					});
					exitAppBuilder.setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrNo), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							removeDialog(R66DialogIds.EXIT_APPLICATION);
						}
					});
				}

				exitAppBuilder.setCancelable(false);

				dialog = exitAppBuilder.create();
				break;

			// Both cancelling and confirming end the process with status 0.
			case R66DialogIds.DLG_MIN_REQUIREMENTS_NOT_SATISFIED:
				// cancelling or confirming the error dialog exits the process
				DialogInterface.OnCancelListener cancelListener_noAccel = new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog) {
						System.exit(0);
					}
				};

				DialogInterface.OnClickListener clickListener_noAccel = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialogInterface,
							int which) {
						System.exit(0);
					}
				};

				dialog = AppUtils.createErrorDlg(this, getText(R.string.eStrNoHardwareAcceleration).toString(), cancelListener_noAccel, clickListener_noAccel);

				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	//*******************************************************************************************************************************
	// ***********************************************          Misc              *****************************************************	
	//*******************************************************************************************************************************
	/**
	 * Dismiss the progress dialog and the cancel confirmation dialog.
	 */
	public void hideProgressDialog(){
		dismissCancelProgressDialog();
		dismissProgressDialog();
	}
	/**
	 * Map is visible and fully ready to be used.
	 */
	public void mapReady() {
		// The font scale is pushed only the first time the map becomes ready. Each call also runs
		// a pending received action.
		if (!mapReady) {
			setNavigationTextSize();
		}
		mapReady = true;
		setProgressViewVisibility(false);

		if (AppUtils.executeAction) {
			AppUtils.handleReceivedAction();
		}

		if (Native.magneticFieldDetectionIsDesired()) {
			R66Application.getInstance().startMagneticFieldListener(true);
		}
	}

	/**
	 * Is start up progress (dialog) visible at the moment?
	 * 
	 * @return is start up progress (dialog) visible
	 */
	public boolean isStartupDialogVisible() {
		return isProgressViewVisible();
	}

	/**
	 * Bring map activity on top.
	 * 
	 * @param context context for this to be done
	 */
	public final static void showForNavigation(Context context, boolean clearHistory) {
		if (Native.getTopActivity() instanceof MainMapActivity) {
			// special handling when there is a dialog on top of MapActivity
			Native.getTopActivity().removeDialog(R66DialogIds.EXIT_APPLICATION);
		} else {
			showMap(context, false);
		}
	}
	
	/**
	 * Bring map activity on top - that should trigger map navigate.
	 * 
	 * @param context context for this to be done
	 * @param carMode is the application started from car kit (after pressing a dedicated button?)
	 */
	public final static void showMapNavigation(Context context, boolean carMode) {
		showMap(context, carMode);
	}

	/**
	 * Bring the map forward over the given screen without finishing it.
	 */
	public final static void showMapAndBringItToFront(Context context) {
		context.startActivity(getShowMapIntent(context, false).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}

	/**
	 * Let the user pick the road block from the active route's instructions.
	 */
	public final static void selectRoadBlockFromRouteDescription(Context context) {
		Intent intent = new Intent(context, com.zenrelor.maps5.navigation.RouteDescriptionActivity.class);
		intent.putExtra(com.zenrelor.maps5.navigation.RouteDescriptionActivity.SELECTED_SCOPE, com.zenrelor.maps5.navigation.RouteDescriptionActivity.Scope.SELECT_ROAD_BLOCK);
		context.startActivity(intent);
	}

	/**
	 * Actions to run once the map surface is ready.
	 */
	public List<Runnable> getDelayedActionsList() {
		return delayedActions;
	}

	/**
	 * Called when an activity is reused (when it is restored or when we return to it).
	 * 
	 * @param intent may be passed from external source (launch intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls return this intent rather than the launch one.
		setIntent(intent);
		
		R66Log.debug( this, "MainMapActivity.onNewIntent(): intent.getDataString() = " + (intent != null ? intent.getDataString(): ""));
	}
	
	public final static void showMap(Context context, boolean carModIntent) {
		context.startActivity(getShowMapIntent(context, carModIntent));
	}

	/**
	 * Get the intent to use when launching the map view.
	 * 
	 * @param context context to use
	 * @return intent to use when launching the map view
	 */
	private static Intent getShowMapIntent(Context context, boolean carMode) {
		Intent showMapIntent = new Intent(context, MainMapActivity.class);

		if (R66Application.getInstance().isMapViewSingleOnTop()) {
			R66Log.debug(MainMapActivity.class, "FLAG_ACTIVITY_CLEAR_TOP");
			// setFlags replaces any earlier flags, and the addFlags calls below then combine with
			// it.
			showMapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// Check if the application is in foreground.
		if (!AppUtils.foreground && !R66Application.getInstance().isAppInForeground()) {
			// From the background the activity starts in a new task. From the foreground it reuses
			// the top instance.
			showMapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			R66Log.debug(MainMapActivity.class, "FLAG_ACTIVITY_NEW_TASK");

		}
		else {
			showMapIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			R66Log.debug(MainMapActivity.class, "FLAG_ACTIVITY_SINGLE_TOP");
		}
		//If car mode, add car mode flag to intent.
		if (carMode)
		{
			// In car mode any pending action is cleared. The car mode extra is added only when the
			// map is already in car mode or the grid should be shown.
			AppUtils.executeAction = false;
				
			//Check if the map activity is currently in car mode or the car mode grid should be shown.
			//If so - the application should go into car mode, otherwise do not go into car mode.
			if ((Native.getMapActivity() != null && 
				 Native.getMapActivity().getApplicationState() == R66ActionBarActivity.EApplicationState.EASCarMode) ||
				 Native.showCarModeGridView())		
			{
				showMapIntent.putExtra("route66.application.state.car.mode", true);
			}
			
		}
		return showMapIntent;
	}

	/**
	 * Surface is ready for drawing.
	 * 
	 * @param width surface width
	 * @param height surface height
	 */
	@Override
	public void surfaceReady(int width, int height) {
		
		R66Log.debug(this,"MapActivity.surfaceReady(): delayedActions.size() = " + delayedActions.size());
		
		if(R66Application.getInstance().isEngineInitialized() && getApplicationState() == R66ActionBarActivity.EApplicationState.EASCarMode){
			Native.setPopoverGridViewVisibilityState(true);
		}
		
		// Actions are drained in the order they were queued. The size is checked again on every
		// pass, so an action queued by a running action also runs in this same call rather than
		// waiting for the next surface.
		while (delayedActions.size() != 0) {
		    Runnable action = delayedActions.remove(0);
		    action.run();
		}
	}

	/**
	 * Is this class Themable (theming okay)?
	 * 
	 * @return boolean value signaling whether the view theming is applied or not
	 */
	@Override
	public boolean isThemable() {
		return false;
	}

	/**
	 * Is action bar visible at activity startup
	 * 
	 * @return boolean value signaling whether the activity should be visible
	 * at activity startup or not
	 */
	@Override
	public boolean isActionBarVisibleAtActivityStartup() {
		return false;
	}

	/**
	 * Free the menu and action bar data and exit the application.
	 */
	private void applicationMustDie() {
		// The menu and action bar data are freed before the application exits.
		destroyBackgroundView();
		// clean up indications list
		R66ActionBarData.destroy();

		R66Application.getInstance().exitApplication();
	}

	/**
	 * Exit application.
	 */
	public void exitApplication() {
		Native.setAppIsAboutToExit();
		finish();
		// finish() returns at once. The final cleanup is posted so that it runs on a later
		// UI-handler turn.
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				applicationMustDie();
			}
		});
	}

	//*******************************************************************************************************************************
	// ****************************************          Native Surface Handling          ******************************************	
	//*******************************************************************************************************************************

	/**
	 * Starts timer that executes SurfaceChangedTask with the specified amount of delay.
	 */
	private void startSurfaceChangedTimer() {

		// first of all we must cancel the previous delayed task (if exists)
		cancelSurfaceChangedTask ();

		// A new Timer is created each time because a cancelled java.util.Timer cannot schedule
		// again. The task runs on the timer's own thread after 1000 ms.
		surfaceChangedTimer = new Timer("Surface changed timer");
		surfaceChangedTask = new SurfaceChangedTask();
		surfaceChangedTimer.schedule(surfaceChangedTask, 1000L);
	}

	/**
	 * Cancels previously planned and now obsolete SurfaceChangedTask.
	 */
	public void cancelSurfaceChangedTask () {

		if (surfaceChangedTask != null) {
			surfaceChangedTask.cancel();
			surfaceChangedTask = null;
		}

		if (surfaceChangedTimer != null) {
			surfaceChangedTimer.cancel();
			surfaceChangedTimer = null;
		}
	}

	//*******************************************************************************************************************************
	// ****************************************          Camera (Augmented) View          ******************************************
	//*******************************************************************************************************************************

	/**
	 * Delay of the camera timers.
	 */
	private static final long CAMERA_TIMER_DELAY = 1000L;

	/**
	 * Camera preview under the map, from openCamera to closeCamera.
	 */
	private CameraSurfaceView cameraSurfaceView;

	/**
	 * Set from openCamera until the camera has been ready for CAMERA_TIMER_DELAY or is closed.
	 */
	private volatile boolean waitingForCamera = false;

	/**
	 * Timer of the pending camera task (open, ready or close).
	 */
	private Timer cameraTimer;

	/**
	 * Opens the camera preview under the map (the engine asks for it through Native.OpenCamera).
	 * The texture view can open the camera only once its surface exists; until then
	 * openCameraSurfaceAvailable brings the open back here.
	 */
	public void openCamera() {
		if (cameraSurfaceView == null) {
			cameraSurfaceView = MapSurfaceView.USE_TEXTURE_VIEW ? new CameraSurfaceViewL14(this) : new CameraSurfaceViewLegacy(this);
			cameraSurfaceView.addCameraSurfaceView();
		}

		waitingForCamera = true;
		cameraSurfaceView.openCamera();
	}

	/**
	 * The camera texture's surface has come (CameraTextureView): an open that waits for it runs
	 * through OpenCameraTask, at once or after the timer delay.
	 */
	public void openCameraSurfaceAvailable(boolean delayed) {
		if (waitingForCamera)
			startCameraTimer(new OpenCameraTask(), delayed ? CAMERA_TIMER_DELAY : 0L);
	}

	/**
	 * Closes the camera preview (the engine asks for it through Native.CloseCamera; CloseCameraTask
	 * after a failed start). The camera view releases the engine's camera surface.
	 */
	public void closeCamera() {
		cancelCameraTimer();
		waitingForCamera = false;

		if (cameraSurfaceView != null) {
			cameraSurfaceView.closeCamera();
			cameraSurfaceView.removeCameraSurfaceView();
			cameraSurfaceView = null;
		}
	}

	/**
	 * The engine's buffer that the camera frames are copied into (Native.SetCameraSharedBuffer).
	 */
	public void setCameraSharedBuffer(ByteBuffer sharedBuffer) {
		if (cameraSurfaceView != null)
			cameraSurfaceView.setSharedBuffer(sharedBuffer);
	}

	/**
	 * The engine asks for the next camera frame (Native.OnGetImageBuffer).
	 */
	public void onGetImageBuffer() {
		if (cameraSurfaceView != null)
			cameraSurfaceView.onGetImageBuffer();
	}

	public boolean waitsForCamera() {
		return waitingForCamera;
	}

	/**
	 * The camera has started: the map stops waiting for it after the timer delay.
	 */
	public void startCameraReadyTimer() {
		startCameraTimer(new TimerTask() {
			@Override
			public void run() {
				waitingForCamera = false;
			}
		}, CAMERA_TIMER_DELAY);
	}

	/**
	 * The camera could not start: CloseCameraTask closes its view after the timer delay.
	 */
	public void startCameraFailedTimer() {
		startCameraTimer(new CloseCameraTask(), CAMERA_TIMER_DELAY);
	}

	/**
	 * The engine is told the preview size, rotation and view angles only; it does not shift the
	 * camera image smoothly (FroYoCameraController tells it false too).
	 */
	public boolean supportSmoothCameraImageShifting() {
		return false;
	}

	/**
	 * Rotation of the camera preview for the current screen rotation: the back camera's mounting
	 * angle less the screen's rotation. Camera.open() opens the first back-facing camera, id 0.
	 *
	 * @return the rotation in degrees (0, 90, 180 or 270)
	 */
	public static int getCameraDisplayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		return (info.orientation - getDeviceDegrees() + 360) % 360;
	}

	/**
	 * Get this activity's display rotation.
	 *
	 * @return the display's rotation (one of the Surface.ROTATION_* values)
	 */
	public int getRotation() {
		return getWindowManager().getDefaultDisplay().getRotation();
	}

	private void startCameraTimer(TimerTask task, long delay) {
		// As with the surface changed timer, a cancelled Timer cannot schedule again.
		cancelCameraTimer();
		cameraTimer = new Timer("Camera timer");
		cameraTimer.schedule(task, delay);
	}

	private void cancelCameraTimer() {
		if (cameraTimer != null) {
			cameraTimer.cancel();
			cameraTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		R66Log.debug(this, "MapActivity.onDestroy()");
		super.onDestroy();

		if (surfaceView != null) {
			// The observer is removed first so the destroyed view no longer calls back into this
			// instance.
			surfaceView.removeMapViewObserver(this);
		}

		// Unless the app is exiting, the base map activity is registered back with Native when
		// this instance is not it.
		if ( !Native.isExitingApp() ) {
			// Get current base map activity from application
			MainMapActivity baseMapActivity = R66Application.getInstance().getBaseMapActivity();

			// If the base element is not this instance of the class
			// - set it as the current map activity for the Java & C++ side
			if (baseMapActivity != this)
				Native.setMapActivity(baseMapActivity);
		}
		
		dismissDialogs();

		removeOrientationListener();

		cancelSurfaceChangedTask();
		cancelCameraTimer();

		R66Application.getInstance().unregisterScreenRotationObserver();

		surfaceView = null;
	}

	public void onSurfaceDestroyed()  {
		m_bSurfaceDestroyed = true;
	}

	/** Dismiss Dialogs used by MapActivity */
	private void dismissDialogs(){
		dismissCancelProgressDialog();
		dismissProgressDialog();
	}

	private void dismissCancelProgressDialog(){
		//Dismiss cancel download resources confirmation dialog
		if (cancelProgressDialog != null && cancelProgressDialog.isShowing())
			cancelProgressDialog.dismiss();
		// Cleared even when the dialog was not showing.
		cancelProgressDialog = null;
	}

	private void dismissProgressDialog(){
		//Dismiss startup progress dialog
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
	
	private Object lock = new Object();
	
	public void removeShowWhenLockedFlags() {

		// Both flag methods hold the same lock, so adding and removing the lock-screen flags never
		// interleave.
		synchronized(lock) {
			if (getWindow() != null) {
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
				int wFlags = attrs.flags;
				wFlags = wFlags & ~WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
				wFlags = wFlags & ~WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
				wFlags = wFlags & ~WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
				attrs.flags = wFlags;
				getWindow().setAttributes(attrs);

				setForceShowWhenLocked(false);
			}
		}
	}
	
	public void addShowWhenLockedFlags() {
		
		synchronized(lock) {
			if (getWindow() != null) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				                     WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
						             WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				setForceShowWhenLocked(true);
			}
		}
	}
	
	@Override
	public void checkIfIabIsSupported() {
		String packageName = getPackageName();
		// Package names containing this marker always report in-app billing as unsupported.
		if (packageName != null && packageName.indexOf("magicearth") >= 0) {
			R66Application.setIsInAppBillingSupported(false);
		}
		else {
			getR66Application().checkIfIabIsSupported();
		}
	}

	/**
	 * Pass the system font scale to the Engine when it has changed.
	 */
	private void setNavigationTextSize() {
		// fontScale stays 0 if the setting cannot be read, and 0 is never sent. A scale is sent
		// only when it differs from the stored one, and is then stored.
		float fontScale = 0;
		try {
			fontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE);
		} catch (Exception e) {
			R66Log.error(this,"MainMapActivity.setNativationTextSize(): error while trying to get font scale, e = " + (e != null ? e.getMessage() : ""));
		}
		
		if ((fontScale > 0) && (fontScale != getCurrentFontScale())) {
			
			R66Log.debug(this, "MapActivity.setNavigationTextSize(): fontScale = " + fontScale);
			
			Native.setNavigationTextSize(fontScale);
			
			setCurrentFontScale(fontScale);
		}
	}

	public void lockOrientation (boolean bPortrait){
		if(bPortrait)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
	}
	
	public void unlockOrientation(){
		// Sensor orientation lets the screen follow the device again after lockOrientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
