/*
 * Runs a background service that decides from magnetometer readings, checked against accelerometer
 * and proximity readings, whether the phone sits in a car kit. The sensor listeners only copy the
 * latest values into fields under the service's lock. A Timer task polls those fields every 500 ms
 * while the field agrees with the stored state and every 100 ms while it disagrees, and it shifts
 * each mount verdict into a three-bit history. When the history becomes all ones or all zeros, the
 * state flips, is saved to shared preferences and is announced by broadcast. Two receivers
 * separately rewrite the system screen-off timeout.
 */
package com.zenrelor.maps5.sensors;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;

import java.util.Timer;
import java.util.TimerTask;

public class MagneticSensorListener extends Service
{
	private static final String MAGNETIC_FIELD_PREFERENCES = "com.zenrelor.magnetic.field.preferences";
	private static final String CAR_KIT_STATE = "com.zenrelor.car_kit_state";
	private static final String FREQUENCY_STATE = "com.zenrelor.frequency.state";
	private static final String URI_DEVICE_MOUNTED_TO_SMART_CAR_KIT = "route66://?magnetic_field_increase_detected";
	private static final String URI_DEVICE_REMOVED_FROM_SMART_CAR_KIT = "route66://?magnetic_field_decrease_detected";
	private static final String INTENT_ACTION_MAGNETIC_FIELD_DECREASE = "com.zenrelor.action.MAGNETIC_FIELD_CHANGED_DECREASE";
	private static final String INTENT_ACTION_MAGNETIC_FIELD_INCREASE = "com.zenrelor.action.MAGNETIC_FIELD_CHANGED_INCREASE";
    private static final float GRAVITY = 9.81f;
    /**
     * GRAVITY squared (9.81 * 9.81 ≈ 96.24), so the squared acceleration magnitude can be compared
     * without a square root.
     */
    private static final float GRAVITY2 = 96.24f;
	
	/**
	 * Timer periods in milliseconds for the two polling states, used through
	 * EMagneticSensorReadValueState.frequency.
	 */
	private static final int VALUES_VERIFICATION_HIGH_FREQUENCY = 100;
	private static final int VALUES_VERIFICATION_LOW_FREQUENCY = 500;
	
	/**
	 * Passed to registerListener as a sampling period in microseconds, so each sensor is asked for
	 * about one event every 100 ms.
	 */
	private static final int SENSOR_FREQUENCY = 100000;
	/**
	 * Screen-off timeout in milliseconds set on request, which makes the screen turn off almost at
	 * once.
	 */
	private static final int MINIMUM_SCREEN_OFF_TIMEOUT = 100;
	private static final int TRIGGER = 800;
	
	@SuppressLint("InlinedApi")
	private static int MAGNETIC_SENSOR = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? 
							Sensor.TYPE_MAGNETIC_FIELD : Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED;
	
	/**
	 * True from API 18 on, the same level at which MAGNETIC_SENSOR switches to the uncalibrated
	 * sensor type.
	 */
	private static boolean CHECK_UNCALIBRATED_SENSOR = Build.VERSION.SDK_INT > 17;

    // Separate thresholds for SM-G900 models
    private static final boolean USE_S5_THRESHOLD = Build.MODEL.contains("SM-G900");
	
	private static final int TRIGGER_FREQUENCY_STATE_CHANGE = 0x1; // 1
									
	/**
	 * Static, so it outlives a single service instance in the process, but onCreate always
	 * overwrites it from preferences.
	 */
	private static EMagneticSensorReadValueState currentFrequencyState = EMagneticSensorReadValueState.EMSLowFrequency;
	private static ECarKitState currentCarKitState = ECarKitState.ECKSUnmounted;
	/**
	 * Lower bound only; onCreate raises it to the system timeout when that is larger, so restoring
	 * never sets less than 60 s.
	 */
	private static int DEFAULT_SCREEN_OFF_TIMEOUT = 60000;
	
	private MagneticSensorsListener magneticSensorListener;
	private AccelerometerSensorListener accelerometerSensorListener;
	private EnvironmentalSensorListener environmentSensorListener;
	private DeviceInMountTask deviceInMountTask;
	private Timer deviceInMountTimer;
	
	/**
	 * Latest sensor copies, null until the first event arrives; written by the listeners and read
	 * by the timer task, both under the service lock.
	 */
	float[] accelerationValues;
	float[] magneticValues;
	
	
	/**
	 * Puts the saved timeout back once the screen has actually turned off.
	 */
	BroadcastReceiver screenOFFReceiver = new BroadcastReceiver(){
    
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if ((intent != null) && (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)))
			{
				setScreenState(true);
			}
		}		
	};
	
	/**
	 * Shortens the timeout to MINIMUM_SCREEN_OFF_TIMEOUT on request; registration limits senders
	 * to holders of the app's permission.
	 */
	BroadcastReceiver screenStateReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if ((intent != null) && (intent.getAction().equals("route66.action.SET_SCREEN_OFF")))
			{
				setScreenState(false);
			}
			
		}
		
	};
	
	/**
	 * While this stays 0, deviceInMount reaches none of its proximity branches and just returns
	 * the previous verdict.
	 */
	private float proximityValue = 0;
	/**
	 * Last verdict from deviceInMount, 1 for mounted and 0 for not, fed back as the default for
	 * the next run.
	 */
	private int previousValue = 0;
	/**
	 * Verdict history: the newest verdict is in bit 0 and only the low three bits are kept, so it
	 * ranges from 0 to 7.
	 */
	private int vQueue = 0;
	/**
	 * Set in onDestroy under the lock so that any timer run still pending does nothing.
	 */
	private boolean destroyed = false;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		// Must come first because the restored frequency state decides which listeners to register
		// and which timer period to use.
		getLastValueFromPrefs();
		
		if (currentFrequencyState == EMagneticSensorReadValueState.EMSHighFrequency)
		{
			registerAcceleromoterSensorListener();
			registerEnvironmentalSensorListener();
		}
		
		try 
		{
			DEFAULT_SCREEN_OFF_TIMEOUT = Math.max(Settings.System.getInt(R66Application.getInstance().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT), DEFAULT_SCREEN_OFF_TIMEOUT);
		} 
		catch (Settings.SettingNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		registerMagneticSensorListener();
		registerScreenStateReceivers();
		// First check runs 1800 ms after creation, giving the sensors time to deliver their first
		// values.
		startDeviceInMountTimer(currentFrequencyState.frequency, 1800);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		super.onStartCommand(intent, flags, startId);
		
		// 1 is Service.START_STICKY, so the system restarts the service if it kills it.
		return 1;
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		// Holds the same lock as the timer task, so a running check finishes before the listeners
		// and timer go away.
		synchronized (this)
		{
			destroyed = true;
			unregisterDataListeners();
			stopDeviceInMountTimer();
		}
		unregisterScreenStateReceivers();
	}
	
	public SensorManager getSensorManager()
	{
		return (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}
	
	private void notifyMagneticFieldChanged(String action, String intentAction)
	{
		R66Log.error("MagneticFieldChanged", "MagneticFieldChanged.notifyMagneticFieldChanged - action: " + action);

		Intent sensorValuesChanged = new Intent(intentAction);
		
		sendBroadcast(sensorValuesChanged);
	}
	
	private void saveStateInPrefs() 
	{
		Context context = null;
		SharedPreferences prefs = null;
		
		synchronized (this) 
		{
			context = getApplicationContext();
			prefs = context.getSharedPreferences(MAGNETIC_FIELD_PREFERENCES, Context.MODE_PRIVATE);
			
			if (prefs != null) 
			{
				SharedPreferences.Editor editor = prefs.edit();
				
				if (editor != null) 
				{
					// Stored inverted: true means unmounted and low frequency, which matches the
					// default of true read back when nothing was saved.
					editor.putBoolean(CAR_KIT_STATE, currentCarKitState == ECarKitState.ECKSUnmounted);
					editor.putBoolean(FREQUENCY_STATE, currentFrequencyState == EMagneticSensorReadValueState.EMSLowFrequency);
					editor.commit();
				}
			}
		}
	}
	
	private void getLastValueFromPrefs() 
	{
		Context context = getApplicationContext();
		
		synchronized (this) 
		{
			
			SharedPreferences prefs = context.getSharedPreferences(MAGNETIC_FIELD_PREFERENCES, Context.MODE_PRIVATE);
			
			if (prefs == null) 
			{
				currentCarKitState = ECarKitState.ECKSUnmounted;
				currentFrequencyState = EMagneticSensorReadValueState.EMSLowFrequency;
				vQueue = 0;
				previousValue = 0;
			}
			else
			{
				boolean frequencyState = prefs.getBoolean(FREQUENCY_STATE, true);
				boolean carKitState = prefs.getBoolean(CAR_KIT_STATE, true);
				
				currentFrequencyState = frequencyState ? EMagneticSensorReadValueState.EMSLowFrequency : 
									EMagneticSensorReadValueState.EMSHighFrequency;
				
				currentCarKitState = carKitState ? ECarKitState.ECKSUnmounted : 
											ECarKitState.ECKSMounted;
				
				// Rebuilds a history that fits the restored state: mounted gives 7, so three 0
				// verdicts in a row are needed to unmount, and unmounted gives 0.
				vQueue = currentCarKitState.trigger;
				previousValue = !carKitState ? 1 : 0;
			}
		}
	}	
	
	private void setCurrentFrequencyState(EMagneticSensorReadValueState newFrequencyState)
	{
		currentFrequencyState = newFrequencyState;
		
		if (currentFrequencyState == EMagneticSensorReadValueState.EMSHighFrequency) 
		{
			registerAcceleromoterSensorListener();
			registerEnvironmentalSensorListener();
		}
		else
		{
			unregisterAcelerometerSensorListener();
			unregisterEnvironmentalSensorListener();
		}
		
		stopDeviceInMountTimer();
		// Restarts the timer at the new period after 100 ms; when called from inside the task,
		// cancelling the timer lets the current run finish.
		startDeviceInMountTimer(currentFrequencyState.frequency, 100);
	}
	
	private void setCurrentCarKitState(ECarKitState newCarKitState)
	{
		currentCarKitState = newCarKitState;
	}
	
	private void setScreenState(boolean userScreenState)
	{
		int screenOffTimeout = userScreenState ? DEFAULT_SCREEN_OFF_TIMEOUT : MINIMUM_SCREEN_OFF_TIMEOUT;
		
		Settings.System.putInt(R66Application.getInstance().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenOffTimeout);

	}
	
	private void registerScreenStateReceivers()
	{
		IntentFilter iFilter = new IntentFilter("route66.action.SET_SCREEN_OFF");
		registerReceiver(screenStateReceiver, iFilter, R66Application.PERMISSION_SET_SCREEN_OFF, null);
		
		IntentFilter _iFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenOFFReceiver, _iFilter);
	}
	
	
	private void unregisterScreenStateReceivers()
	{
		unregisterReceiver(screenStateReceiver);
		unregisterReceiver(screenOFFReceiver);
	}
	
	private void startDeviceInMountTimer(int frequency, int delay)
	{
		// Stops any previous timer first so that only one polling task ever runs.
		stopDeviceInMountTimer();
		
		deviceInMountTimer = new Timer();
		deviceInMountTask = new DeviceInMountTask();
		deviceInMountTimer.schedule(deviceInMountTask, delay, frequency);
	}
	
	private void stopDeviceInMountTimer()
	{
		if (deviceInMountTask != null)
		{
			deviceInMountTask.cancel();
		}
		
		if (deviceInMountTimer !=  null)
		{
			deviceInMountTimer.cancel();
			deviceInMountTimer.purge();
			deviceInMountTimer = null;
		}
	}
	
	private boolean isMagneticFieldVeryLow(float[] magneticField)
	{
		// A missing array or one with fewer than three axes counts as very low, which the timer
		// task then reads as "no kit magnet".
		return ((magneticField == null) || (magneticField.length < 3)) ? true 
				:isMagneticFieldVeryLow(magneticField[0], magneticField[1], magneticField[2]);
	}
	
	private boolean isMagneticFieldVeryLow(float mx, float my, float mz)
	{
        // Only x and y are tested and mz is ignored. For example, mx=500, my=100 is not low on
        // SM-G900 (500 > 480) but is low elsewhere (500 ≤ 560 and 100 ≤ 480).
        return USE_S5_THRESHOLD ?
                (
                        !(Math.abs(my) > 440.00000000000006) &&
                        !(Math.abs(mx) > 480)
                )
                : (
                        !(Math.abs(mx) > 560) &&
                        !(Math.abs(my) > 480)
                  );
    }
	
	/**
	 * The parameter shadows the field; the result is either a fresh 0 or 1, or the passed-in value
	 * unchanged when a branch leaves it alone.
	 */
	private int deviceInMount(float mx, float my, float mz, int previousValue){
		float[] acc = accelerationValues;
		if(isMagneticFieldVeryLow(mx, my, mz)){//Magnetic Field is very low
			previousValue = 0;
		}else if(Math.abs(mx) > 2400 || Math.abs(my) > 2400){//Too big magnetic values
			;
		}else if (acc == null || acc.length < 3 || Math.abs(acc[2]) > GRAVITY* 0.866){//It was putted on the table
			previousValue = 0;
		}else if(proximityValue != 0){//proximity
			boolean bMAG_PortrSig = getMagneticPortretSignature(mx, my, mz);
			boolean bMAG_LandsSig = getMagneticLandscapeSignature(mx, my, mz);
			
			if(bMAG_PortrSig || bMAG_LandsSig){
				// Distance of the squared magnitude from g². A phone at rest with acc=(0, 9.81, 0)
				// gives about 0, while strong motion pushes it past 86.6 (reset) or past 38.5
				// (keep the previous verdict).
				float a_magn2 = Math.abs(acc[0]*acc[0] + acc[1]*acc[1] + acc[2]*acc[2] - GRAVITY2);

                if(a_magn2 > 0.9 * GRAVITY2){
					previousValue = 0;
				}else if(a_magn2 > 0.4 * GRAVITY2){//do_accot_2 = 0.4;
					;
				}else{
					// Requires the device axis matching the magnetic signature to carry more than
					// 9.81 * 0.577 ≈ 5.66 m/s² of gravity, i.e. the phone stands fairly upright.
					if(bMAG_PortrSig && (Math.abs(acc[1]) > GRAVITY*0.577) ){//the phone is "in lap" or "in car kit"
						previousValue = 1;
					}else if(bMAG_LandsSig && (Math.abs(acc[0]) > GRAVITY*0.577) ){
						previousValue = 1;
					}
				}
				
			}else{
				previousValue = 0;
			}
		}
		return previousValue;
		
	}
	
	private boolean getMagneticPortretSignature(float mx, float my, float mz)
	{
		if (USE_S5_THRESHOLD)
		{
			// SM-G900 portrait: |mx| ≥ 560 and dominant. For example, mx=600, my=700, mz=600
			// passes, since 700 ≤ 720 and 600 ≤ 660.
			return     !(Math.abs(mx) < 560) &&
					    !(Math.abs(my) > Math.abs(mx) * 1.2) &&
					    !(Math.abs(mz) > Math.abs(mx) * 1.1);
		}
		else
		{
			return getMagneticPortretSignature_S4_1(mx, my, mz);
		}

	}
	
	private boolean getMagneticPortretSignature_S4_1(float mx, float my, float mz)
	{
		// mx and my must have opposite signs (or one is zero), |mx| ≥ 640, |my| ≤ 1.1|mx| and |mz|
		// ≤ |mx|. For example, mx=700, my=-500, mz=300 passes.
		return 
			  !(mx*my > 0)                      &&
			  !(Math.abs(mx) < (320 * 2))       &&
			  !(Math.abs(my) > Math.abs(mx)*1.1) &&
			  !(Math.abs(mz) > Math.abs(mx)*1)  ;
	}
	
	private boolean getMagneticPortretSignature_S4_2(float mx, float my, float mz)
	{
		return
		      !(my*mz > 0)                      &&
		      !(Math.abs(mz) < (480 * 2))       &&
		      !(Math.abs(mx) > Math.abs(mz)*0.9) &&		//[mx/mz]<0.9;
		      !(Math.abs(my) > Math.abs(mz)*0.85);		//[my/mz]<0.85;
	}
	
	private boolean getMagneticLandscapeSignature(float mx, float my, float mz)
	{
		if (USE_S5_THRESHOLD)
		{
			// Landscape mirrors portrait with y as the dominant axis, e.g. on other models my=800
			// allows |mx| up to 600 and |mz| up to 800.
			return !(Math.abs(my) < 560) &&
					!(Math.abs(mx) > Math.abs(my) * 0.85) &&
					!(Math.abs(mz) > Math.abs(my) * 1.25);
		}
		else
		{
			return !(Math.abs(my) < (320 * 2)) &&
					!(Math.abs(mx) > Math.abs(my) * 0.75) &&
					!(Math.abs(mz) > Math.abs(my) * 1);
		}
	}
		         
	private void registerDataListeners()
	{
		registerAcceleromoterSensorListener();
		registerEnvironmentalSensorListener();
		registerMagneticSensorListener();
	}
	
	private void unregisterDataListeners()
	{
		unregisterAcelerometerSensorListener();
		unregisterEnvironmentalSensorListener();
		unregisterMagneticSensorListener();
	}
	
	@SuppressLint("InlinedApi")
	private void registerMagneticSensorListener()
	{	
		if (magneticSensorListener == null)
		{
			magneticSensorListener = new MagneticSensorsListener();
		}
		
		SensorManager sm = getSensorManager();
		
		if (sm != null)
		{
			// Prefers the uncalibrated magnetometer when available and falls back to the
			// calibrated one.
			if ((CHECK_UNCALIBRATED_SENSOR) && (sm.getDefaultSensor(MAGNETIC_SENSOR) != null))
			{
				sm.registerListener(magneticSensorListener, sm.getDefaultSensor(MAGNETIC_SENSOR), SENSOR_FREQUENCY);
			}
			else if (sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null)
			{
				sm.registerListener(magneticSensorListener, sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SENSOR_FREQUENCY);
			}
			else
			{
				// Without any magnetometer the service cannot work, so it stops itself.
				this.stopSelf();
			}
		}
	}
	
	private void unregisterMagneticSensorListener()
	{
		SensorManager sm = getSensorManager();

		if ((sm != null) && (magneticSensorListener != null))
		{
			sm.unregisterListener(magneticSensorListener);
		}
	}
	
	private void registerAcceleromoterSensorListener()
	{
		if (accelerometerSensorListener == null)
		{
			accelerometerSensorListener = new AccelerometerSensorListener();
		}
		
		SensorManager sm = getSensorManager();

		if ((sm != null) && (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null))
		{
			sm.registerListener(accelerometerSensorListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SENSOR_FREQUENCY);
		}
	}
	
	private void unregisterAcelerometerSensorListener()
	{
		SensorManager sm = getSensorManager();

		if ((sm != null) && (accelerometerSensorListener != null))
		{
			sm.unregisterListener(accelerometerSensorListener);
		}
	}
	
	private void registerEnvironmentalSensorListener()
	{
		if (environmentSensorListener == null)
		{
			environmentSensorListener = new EnvironmentalSensorListener();
		}
		
		SensorManager sm = getSensorManager();

		if ((sm != null) && (sm.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null))
		{
			sm.registerListener(environmentSensorListener, sm.getDefaultSensor(Sensor.TYPE_PROXIMITY), SENSOR_FREQUENCY);
		}
	}
	
	private void unregisterEnvironmentalSensorListener()
	{
		SensorManager sm = getSensorManager();

		if ((sm != null) && (environmentSensorListener != null))
		{
			sm.unregisterListener(environmentSensorListener);
		}
	}
	
	/**
	 * Each run holds the service lock for the whole check, so the sensor fields and states cannot
	 * change mid-evaluation.
	 */
	class DeviceInMountTask extends TimerTask
	{
		@Override
		public void run() 
		{
			int newDeviceInMountValue;
			
			synchronized (MagneticSensorListener.this) 
			{
				float[] mgnValues = magneticValues;			
				
				if (!destroyed && (mgnValues != null) && (mgnValues.length >= 3))
				{
					int boolMagneticFieldVeryLow = 0;
					if(isMagneticFieldVeryLow(mgnValues))boolMagneticFieldVeryLow = 1;
					
					// value is 1 when unmounted and 0 when mounted, so the XOR is 1 when a strong
					// field is seen while unmounted or a weak field while mounted, i.e. when the
					// field disagrees with the current state.
					if ((boolMagneticFieldVeryLow ^ currentCarKitState.value) == 1)
					{
						if (currentFrequencyState != EMagneticSensorReadValueState.EMSHighFrequency)
						{
							setCurrentFrequencyState(EMagneticSensorReadValueState.EMSHighFrequency);
						}
						
						newDeviceInMountValue = deviceInMount(mgnValues[0], mgnValues[1], mgnValues[2], previousValue);
						
						// Shifts in the verdict and keeps three bits. From 0, verdicts 1,1,1 give
						// 1, 3, 7; from 7, verdicts 0,0,0 give 6, 4, 0.
						if ((vQueue != 0) || (newDeviceInMountValue != 0))
						{
							vQueue = vQueue << 1;
							vQueue &= ECarKitState.ECKSMounted.trigger;
							vQueue |= newDeviceInMountValue;
						}
						
						// A full history of 7 mounts the device only if it is currently unmounted,
						// so the broadcast fires once per change.
						if ((vQueue == ECarKitState.ECKSMounted.trigger) && 
								(currentCarKitState == ECarKitState.ECKSUnmounted))
						{						
							setCurrentCarKitState(ECarKitState.ECKSMounted);
							saveStateInPrefs();
							
							notifyMagneticFieldChanged(URI_DEVICE_MOUNTED_TO_SMART_CAR_KIT, INTENT_ACTION_MAGNETIC_FIELD_INCREASE);
						}
						else if ((vQueue == ECarKitState.ECKSUnmounted.trigger) && 
								(currentCarKitState == ECarKitState.ECKSMounted))
						{
							 setCurrentCarKitState(ECarKitState.ECKSUnmounted);
							 saveStateInPrefs();
							 
							 notifyMagneticFieldChanged(URI_DEVICE_REMOVED_FROM_SMART_CAR_KIT, INTENT_ACTION_MAGNETIC_FIELD_DECREASE);
						}
						
						// Stored only on this path, so the next verdict starts from the last one
						// computed here.
						previousValue = newDeviceInMountValue;
					}
					else 
					{
						// Once the field agrees with the state again, polling drops back to 500 ms
						// and the accelerometer and proximity listeners are removed.
						if (currentFrequencyState != EMagneticSensorReadValueState.EMSLowFrequency)
						{
							setCurrentFrequencyState(EMagneticSensorReadValueState.EMSLowFrequency);
						}
					}
				} 
			}
		}
	}
	
	class MagneticSensorsListener implements SensorEventListener
	{
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) 
		{
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) 
		{
			synchronized (MagneticSensorListener.this) 
			{
				if ((event != null) && (event.sensor != null))
				{
					// Accepts events from whichever magnetometer type was registered.
					if ((CHECK_UNCALIBRATED_SENSOR)  && (event.sensor.getType() == MAGNETIC_SENSOR))
					{
						// Copied so the task works on its own snapshot rather than on the event's
						// array.
						magneticValues = event.values.clone();
					}
					else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
					{
						magneticValues = event.values.clone();
					}
				}
			}
		}
	}
	
	class AccelerometerSensorListener implements SensorEventListener
	{
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) 
		{
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) 
		{
			synchronized (MagneticSensorListener.this) 
			{
				if ((event != null) && (event.sensor != null) && (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER))
				{
					accelerationValues = event.values.clone();
				}
			}
		}
	}
	
	class EnvironmentalSensorListener implements SensorEventListener
	{
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) 
		{
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) 
		{
			synchronized (MagneticSensorListener.this) 
			{
				if ((event != null) && (event.sensor != null) && (event.values != null) && 
						(event.values.length >= 1) && (event.sensor.getType() == Sensor.TYPE_PROXIMITY))
				{
					// Only the first value is kept; any non-zero reading enables the proximity
					// branch in deviceInMount.
					proximityValue = event.values[0]; 
				}
			}
		}
	}
	
	/**
	 * frequency is the timer period in milliseconds for each polling state.
	 */
	enum EMagneticSensorReadValueState
	{
		EMSLowFrequency(VALUES_VERIFICATION_LOW_FREQUENCY),
		EMSHighFrequency(VALUES_VERIFICATION_HIGH_FREQUENCY);

		
		public final int frequency;
		
		EMagneticSensorReadValueState(int frequency)
		{
			this.frequency = frequency;
		}
	}
	
	/**
	 * trigger is the history value that completes a change into this state; value is the bit
	 * XOR-ed with the very-low flag in the timer task.
	 */
	enum ECarKitState
	{
		// Mounted trigger: three consecutive positive readings (0b111)
		ECKSMounted(7, 0),
		ECKSUnmounted(0, 1);
		
		
		public final int trigger;
		public final int value;
		
		ECarKitState(int trigger, int value)
		{
			this.trigger = trigger;
			this.value = value;
		}
	}
}
