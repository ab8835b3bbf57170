/*
 * Turns two custom broadcasts, one for a rise and one for a fall in the magnetic field, into a
 * received URL action for the app. A rise starts an accelerometer listener, records whether the
 * screen is on and pushes the app toward the foreground. A fall is acted on only when the engine
 * is already initialized. executeAction either hands the URL to the running engine, leaves it
 * pending, or launches a map activity in car mode.
 */
package com.zenrelor.maps5.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.zenrelor.maps5.actionbar.R66ActionBarActivity;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.map.MapActivity;
import com.zenrelor.maps5.sensors.OrientationSensorListener;
import com.zenrelor.maps5.util.AppUtils;

public class MagneticFeildChangedReceiver extends BroadcastReceiver implements OrientationSensorListener.OrientationListener {

	private final static String ACTION_MAGNETIC_FIELD_INCREASE = "com.zenrelor.action.MAGNETIC_FIELD_CHANGED_INCREASE";
	private final static String ACTION_MAGNETIC_FIELD_DECREASE = "com.zenrelor.action.MAGNETIC_FIELD_CHANGED_DECREASE";
	private final static String URI_DEVICE_MOUNTED_TO_SMART_CAR_KIT =
			"magicearthpro://?magnetic_field_increase_detected";
	private final static String URI_DEVICE_REMOVED_FROM_SMART_CAR_KIT =
			"magicearthpro://?magnetic_field_decrease_detected";

	/**
	 * Static so it survives across broadcasts. It lets only the first forced action after loading,
	 * or after each fall, set the native default application state.
	 */
	private static boolean setApplicationState = true;
  /**
   * Kept on the instance so onOrientationUpdated can unregister the same listener through the
   * stored context.
   */
  private OrientationSensorListener orientationSensorListener;
  private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			this.context = context;
			final String action = intent.getAction();
			R66Log.error(this, "MagneticFieldChangedReceiver.onReceive - action: " + action);
			if (action != null && action.equals(ACTION_MAGNETIC_FIELD_INCREASE)) {
        getDeviceOrientation(context);
	    	PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Screen state is captured here and passed to native inside executeAction once the engine
        // is up.
        R66Application.setDefaultScreenStateON(pm.isScreenOn());
			  executeAction(context, URI_DEVICE_MOUNTED_TO_SMART_CAR_KIT, true);
			} else if (action != null && action.equals(ACTION_MAGNETIC_FIELD_DECREASE)) {				
				// Re-arms the one-time default application state for the next rise, even when the
				// engine is not running.
				setApplicationState = true;
	 			if (R66Application.getInstance() != null &&
			    (R66Application.getInstance().isEngineInitialized())) {
					executeAction(context, URI_DEVICE_REMOVED_FROM_SMART_CAR_KIT, false);
				}
			}
		}				
	}
	
	/**
	 * Records the URL as the received action first; the remaining branches only decide when and
	 * where it is handled.
	 */
	private void executeAction(Context context, String action, boolean forceForeground) {	
		if (action != null) {
			AppUtils.setReceivedActionType(AppUtils.EReceivedActionType.ERATUrl);
			AppUtils.setActionUrl(action);
			if (R66Application.getInstance().isEngineInitialized()) {
				Native.setDefaultScreenState(R66Application.isDefaultScreenStateON());				
				if (setApplicationState && forceForeground) {
					Native.setDefaultApplicationState(true);
					setApplicationState = false;
				}
				final boolean foreground = R66Application.getInstance().isAppInForeground();
				if (foreground) {
					final R66ActionBarActivity activity = 
						(R66ActionBarActivity) Native.getTopActivity();
					// Only a top activity in its normal state handles the action now; otherwise it
					// stays recorded without a handler call.
					if (activity != null && activity.getApplicationState() ==
						R66ActionBarActivity.EApplicationState.EASNormal) {
						AppUtils.foreground = true;
						AppUtils.handleReceivedAction();
					}
				} else {
					// In the background the action is flagged pending. A forced rise brings map
					// navigation forward if a map activity exists, and a fall handles the action
					// directly. A forced rise with no map activity leaves the action pending.
					AppUtils.executeAction = true;
					AppUtils.foreground = false;
          if (forceForeground && Native.getMapActivity() != null) {
						MainMapActivity.showMapNavigation(context, true);
          } else {
						if (!forceForeground) {
							AppUtils.handleReceivedAction();
						}
					}
				} 
			} else {
				// With the engine not running, a full wake lock is taken and the map is started
				// with the action flagged pending. The GPU-probe preference key picks the target:
				// MainMapActivity when present, otherwise MapActivity.
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				R66Application.acquireFullLock(powerManager);		
				AppUtils.executeAction = true;
				final SharedPreferences prefs = context.getSharedPreferences("r66.preferences",
					Context.MODE_PRIVATE);	
				final Intent mapIntent;
				if (prefs != null && prefs.contains("r66.egl.attribute")) {
					mapIntent = new Intent(context, MainMapActivity.class);
				}
				else {
					mapIntent = new Intent(context, MapActivity.class);
				}
				// NEW_TASK is required to start an activity from a receiver's non-activity
				// context.
				mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mapIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
				mapIntent.putExtra("route66.application.state.car.mode", true);
				context.startActivity(mapIntent);
			}
		}
	}

  /**
   * Creates the listener once and registers it for the accelerometer at the fastest rate, only
   * when that sensor exists.
   */
  private void getDeviceOrientation(Context context) {
    if (orientationSensorListener == null) {
      orientationSensorListener = 
			  new OrientationSensorListener(context, this);
    }
    SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);			
    if (sm != null) {	
      Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      if (sensor != null) {
        sm.registerListener(orientationSensorListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
          SensorManager.SENSOR_DELAY_FASTEST);
      }
    }
  }

  @Override
  public void onOrientationUpdated() {
    // unregister listener after first call
    if (orientationSensorListener != null && context != null) {
      final SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);			
      if (sm != null) {
        sm.unregisterListener(orientationSensorListener);
      }
    }
  }
}
