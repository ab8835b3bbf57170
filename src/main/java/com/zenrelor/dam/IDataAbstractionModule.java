/*
 * Java front end of a sensor layer whose setup and environment are handled by native JNI methods.
 * InitDAM stores the context and activity and passes the external storage path to native Init.
 * After that, startSensor and stopSensor each take one eDT_ flag and create, start or stop the
 * matching sensor wrapper, registering broadcast receivers for battery and Wi-Fi. Camera start and
 * stop are posted to the main looper. getAvailabilityForSensor and the camera and GPS accessors
 * forward to whichever wrapper exists and fall back to -1, 0 or null otherwise. InitDAM must run
 * first, since sensor creation and receiver registration use the stored context.
 */
package com.zenrelor.dam;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class IDataAbstractionModule {

	/**
	 * Each type constant is a single bit, so values can be ORed into masks; the sensor methods
	 * below compare against one value, so a combined mask such as eDT_Raw_Acceleration |
	 * eDT_Raw_Gravity (0x41) matches no case and does nothing.
	 */
	public static final int eDT_Raw_Acceleration		= 0x00000001;
	public static final int eDT_Raw_MagneticField		= 0x00000002;
	public static final int eDT_Raw_RotationRate		= 0x00000004;
	public static final int eDT_Raw_Attitude			= 0x00000008;
	public static final int eDT_Raw_Position			= 0x00000010;
	public static final int eDT_Raw_Gravity				= 0x00000040;
    public static final int eDT_Raw_Pressure			= 0x00000080;
    public static final int eDT_Raw_VideoFrame			= 0x00000100;
    public static final int eDT_Raw_UserAcceleration	= 0x00000200;
    public static final int eDT_Raw_Proximity			= 0x00000400;
	public static final int eDT_Raw_WifiInformation		= 0x00001000;
	public static final int eDT_Smoothed_Heading		= 0x00002000;
	public static final int eDT_Raw_CountryCode			= 0x00004000;
	public static final int eDT_Raw_CameraInformation	= 0x00008000;
	public static final int eDT_Raw_DeviceOrientation	= 0x00010000;
	
	public static final int eDT_CarKit_DeviceInMountChange = 0x00020000;
	public static final int eDT_Raw_Crash = 0x00040000;
	public static final int eDT_SensorFusionData = 0x00080000;
	public static final int eDT_SensorFusionHistory	= 0x00100000;
	public static final int eDT_MapMatchingData	= 0x00200000;
	public static final int eDT_Best_Position	= 0x00400000;

	/**
	 * Out of numeric order: 0x800 sits between eDT_Raw_Proximity (0x400) and
	 * eDT_Raw_WifiInformation (0x1000).
	 */
	public static final int eDT_Raw_ActivityTracker	= 0x00000800;
	public static final int eDT_Raw_Battery			= 0x00800000;
	public static final int eDT_Raw_SimulationStatus = 0x01000000;

	/**
	 * Assigned only in InitDAM; the create methods, receiver registration and main-thread handlers
	 * all read it, so they depend on InitDAM having run.
	 */
	private Context context;
	private Activity m_activity;
	/**
	 * Each sensor wrapper stays null until its create method runs, either called directly or
	 * lazily from startSensor; null means not created throughout this class.
	 */
	private AccelerationSensor accS = null;
	private UserAccelerationSensor userAccS = null;
	private RotationRateSensor gyroS = null;
	private MagneticFieldSensor magnetoS = null;
	private AttitudeSensor attS = null;
	private PressureSensor presS = null;
	private GPSSensor gpsS = null;
	private GravitySensor gravityS = null;
	private ICamera cameraS = null;
	private SurfaceView dsv = null;
	private Surface m_surface = null;
	/**
	 * Built lazily by GetLoggedVideoInstance from whatever m_surface holds at that moment.
	 */
	private LoggedVideoAndroid m_loggedVideo = null; 
	private ProximitySensor proximityS = null;
	private DeviceOrientationSensor deviceOrientationS = null;
	private BatterySensor batteryS = null;
	private CompassSensor compassS = null;
	private WifiInfoSensor wifisensor = null;
	private NFCListener nfcsSensor = null;
	
	public IDataAbstractionModule() {
		System.out.println(">IN Constructor DAM");
	}

	/**
	 * Returns total device RAM in whole mebibytes, truncated: 3,221,225,472 bytes gives 3072.
	 * Returns 0 when no activity was stored or the query throws.
	 */
	public int GetTotalMemory() {
		if (m_activity == null) {
			return 0;
		}
		try {
			
			ActivityManager actvityManager = (ActivityManager)
					m_activity.getSystemService(m_activity.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
			actvityManager.getMemoryInfo(mInfo);
			long fTotalMemory = mInfo.totalMem / (1024 * 1024);
			return (int) fTotalMemory;
		}
		catch (Exception exc) {  
		}
		return 0;
	}


	 /**
	  * A null activity is accepted here, but it later makes GetTotalMemory return 0 and is handed
	  * as is to GPSSensor.
	  */
	 public void InitDAM(Context ctxt, Activity activity) {
		 System.out.println(">IN INIT DAM");
		 context = ctxt; 
		 m_activity = activity;
		 
			// external storage path handed to the native layer
		 String messagingPath= Environment.getExternalStorageDirectory().getAbsolutePath();
		 System.out.println(">R66 INIT DAM");
		 if (nfcsSensor == null && activity != null ) {
		 } 
		 
		// Native initialisation receives the storage root path; its int result is discarded.
		Init(messagingPath); 
	}

	private native int Init(String path);
	private native void Start();
	private native void Stop();
	private native void AddListener();
	private native void RemoveListener();

	private native void InitDAMEnv();
	public native void TestNativeSensors();
	public void SetSurfaceView(SurfaceView ldsv) {
		dsv = ldsv;
	}

	/**
	 * Null until the camera wrapper exists, which via startSensor only happens once the posted
	 * main-thread task has run.
	 */
	public List<Camera.Size> GetAvailableResolutions() {
		if (cameraS != null) {
			return cameraS.GetAllResolutions();
		} else {
			return null;
		}

	}

	public void SetCameraResolution(int width, int height) {
		if (cameraS != null) {

			cameraS.SetVideoResolution(width, height);
		}
	}

	/**
	 * Only sets up the native environment; individual sensors are started separately through
	 * startSensor.
	 */
	public void StartDAM() {
		InitDAMEnv();
	}

	public void StopDAM() {
	}

	public void RemoveListenerDAM() {
		RemoveListener();
	}

	public void createAccelerationSensor() {
		accS = new AccelerationSensor(context);
	}

	public void createUserAccelerationSensor() {
		userAccS = new UserAccelerationSensor(context);
	}

	public void createRotationRateSensor() {
		gyroS = new RotationRateSensor(context);
	}

	public void createMagneticFieldSensor() {
		magnetoS = new MagneticFieldSensor(context);
	}

	public void createAttitudeSensor() {
		attS = new AttitudeSensor(context);
	}

	public void createPressureSensor() {
		presS = new PressureSensor(context);
	}

	public void createGPSSensor() {
		gpsS = new GPSSensor(context, m_activity);
	}

	public void createGravitySensor() {
		gravityS = new GravitySensor(context);
	}

	public void createProximitySensor() {
		proximityS = new ProximitySensor(context);
	}

	public void createDeviceOrientationSensor() {
		System.out.println("create device orientation sensor");
		deviceOrientationS = new DeviceOrientationSensor(context);
	}
	
	public void createWifiSensor() {
		if (wifisensor == null)
			wifisensor = new WifiInfoSensor(context);
	}

	public void createCameraSensor() {

		System.out.println("ANDROID VERSION "+android.os.Build.VERSION.SDK_INT);
		 
		 if (android.os.Build.VERSION.SDK_INT >= 21) {
		 cameraS = new CameraSensor(context);
		 }else{
		 cameraS = new CameraSensor(context);
		 }
	}
	
	/**
	 * Created once and kept until stopSensor for eDT_Raw_Battery clears it, after which the next
	 * start builds a new receiver.
	 */
	public void createBatterySensor() {
		
		if (batteryS == null)
			batteryS = new BatterySensor();
	}
	
	public void createCompassSensor() {
		
		if (compassS == null)
			compassS = new CompassSensor(context);
	}

	/**
	 * Returns -1 when the type has no case here (battery, Wi-Fi, country code and others) or its
	 * wrapper was never created; otherwise the wrapper's own value. Example: before any start,
	 * getAvailabilityForSensor(eDT_Raw_Pressure) returns -1.
	 */
	public int getAvailabilityForSensor(int typeOfSensor) {
		int availability = -1;
		switch (typeOfSensor) {
		case eDT_Raw_Acceleration:
			if (accS != null) {
				availability = accS.GetAvailability();
			}
			break;
		case eDT_Raw_MagneticField:
			if (magnetoS != null)
				availability = magnetoS.GetAvailability();
			break;
		case eDT_Raw_RotationRate:
			if (gyroS != null)
				availability = gyroS.GetAvailability();
			break;
		case eDT_Raw_Attitude:
			if (attS != null)
				availability = attS.GetAvailability();
			break;
		case eDT_Raw_Position:
			if (gpsS != null)
				availability = gpsS.GetAvailability();
			break;
		case eDT_Raw_Gravity:
			if (gravityS != null)
				availability = gravityS.GetAvailability();
			break;
		case eDT_Raw_Pressure:
			if (presS != null)
				availability = presS.GetAvailability();
			break;
		case eDT_Raw_VideoFrame:
			if (cameraS != null) {
				availability = cameraS.GetAvailability();
			}
			break;
		case eDT_Raw_UserAcceleration:
			if (userAccS != null) {
				availability = userAccS.GetAvailability();
			}
			break;
		case eDT_Raw_Proximity:
			if (proximityS != null) {
				availability = proximityS.GetAvailability();
			}
			break;
		case eDT_Raw_DeviceOrientation:
			if (deviceOrientationS != null) {
				availability = deviceOrientationS.GetAvailability();
			}
			break;
		case eDT_Smoothed_Heading:
			if (compassS != null) {
				availability = compassS.GetAvailability();
			}
			break;
		default:
			break;
		}
		return availability;
	}

	/**
	 * Creates the wrapper on first use and then starts it; any exception, including one caused by
	 * a null context, is caught and dropped, so a failed start leaves only the log line.
	 */
	public void startSensor(int typeOfSensor) {
		try {
			System.out.println("Received start sensor " + typeOfSensor);
			
			
			switch (typeOfSensor) {
			case eDT_Raw_Acceleration:
				if (accS == null) {
					createAccelerationSensor();
				}
				accS.Start();
				break;
			case eDT_Raw_MagneticField:
				if (magnetoS == null)
					createMagneticFieldSensor();
				magnetoS.Start();
				break;
			case eDT_Raw_RotationRate:
				if (gyroS == null)
					createRotationRateSensor();
				gyroS.Start();
				break;
			case eDT_Raw_Attitude:
				if (attS == null)
					createAttitudeSensor();
				attS.Start();
				break;
			case eDT_Raw_Gravity:
				if (gravityS == null)
					createGravitySensor();
				gravityS.Start();
				break;
			case eDT_Raw_Pressure:
				if (presS == null)
					createPressureSensor();
				presS.Start();
				break;
			case eDT_Raw_Position:

				if (gpsS == null)
					createGPSSensor();
				System.out.println("Received start sensor GPS");
				gpsS.Start();
				break;
			case eDT_Raw_VideoFrame:

				System.out.println("Received start sensor Camera");
				// the camera is created and started on the main thread
				Handler mainHandler = new Handler(context.getMainLooper());
				Runnable myRunnable = new Runnable() {
					@Override
					public void run() {
						if (cameraS == null) {
							createCameraSensor();
						}
						try {
							cameraS.Start();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};
				mainHandler.post(myRunnable);

				break;
			case eDT_Raw_UserAcceleration:
				if (userAccS == null) {
					createUserAccelerationSensor();
				}
				userAccS.Start();
				break;
			case eDT_Raw_Proximity:
				if (proximityS == null) {
					createProximitySensor();
				}
				proximityS.Start();
				break;
			
			// Registering for the sticky battery broadcast hands batteryS the current battery
			// state at once and then each later change.
			case eDT_Raw_Battery:
			{
				createBatterySensor();
				  IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				  context.registerReceiver(batteryS, ifilter);
				  System.out.println("Baterry Started!!!");

				break;
			}
			case eDT_Raw_WifiInformation:
				{
				/*
				 * WifiInfoSensor is a BroadcastReceiver that is notified
				 * of network state changes.
				 */
				createWifiSensor();
				IntentFilter mIntentFilter = new IntentFilter();
				mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);								
				context.registerReceiver(wifisensor, mIntentFilter);
				// Update runs once here, in addition to each network-state broadcast the
				// registered receiver gets.
				wifisensor.Update();
				break;
				}		
			case eDT_Raw_DeviceOrientation:
				if (deviceOrientationS == null) {
					createDeviceOrientationSensor();
				}
				deviceOrientationS.Start();
				break;
				
			case eDT_Smoothed_Heading:
				// createCompassSensor keeps an existing compass, so repeated starts call Start on
				// the same object.
				createCompassSensor();
				compassS.Start();
				break;
				
				
			default:
				break;
			}
		} catch (Exception exc) {
			
		}
	}

	/**
	 * The numeric cases equal the eDT_ flags: 1 acceleration, 16 position, 256 video frame, 4096
	 * Wi-Fi, 65536 device orientation. Stopping leaves each wrapper in place for a later restart,
	 * except for battery.
	 */
	public void stopSensor(int typeOfSensor) {
		
		try {
			System.out.println("Received stop sensor " + typeOfSensor);
			switch (typeOfSensor) {
			case 1:
				if (accS != null) {
					accS.Stop();
				}
				if (nfcsSensor != null) {
					nfcsSensor.stop();
				}
				break;
			case 2:
				if (magnetoS != null)
					magnetoS.Stop();
				break;
			case 4:
				if (gyroS != null)
					gyroS.Stop();
				break;
			case 8:
				if (attS != null)
					attS.Stop();
				break;
			case 16:
				System.out.println("GPS Stop Called");
				if (gpsS != null)
					gpsS.Stop();
				break;
			case 64:
				if (gravityS != null)
					gravityS.Stop();
				break;
			case 128:
				if (presS != null)
					presS.Stop();
				break;

			case 256:
				{
					// Posted to the main looper like the start, so it runs after any camera start
					// task already queued there.
					Handler mainHandler = new Handler(context.getMainLooper());
					Runnable myRunnable = new Runnable() {
						@Override
						public void run() {
							if (cameraS != null) {
								cameraS.Stop();
							}
						}
					};
					mainHandler.post(myRunnable);
				}
				break;
			case 512:
				if (userAccS != null) {
					userAccS.Stop();
				}
				break;
			case 1024:
				if (proximityS != null) {
					proximityS.Stop();
				}
				break;
			case 65536:
				if (deviceOrientationS != null) { 
					deviceOrientationS.Stop(); 
				} 
				break; 
			case 4096:
				if( wifisensor != null )
				{
					// wifisensor is kept after unregistering; a second stop without a new start
					// makes unregisterReceiver throw, which the outer catch absorbs.
					context.unregisterReceiver(wifisensor);
				}
				break;
				
			case eDT_Smoothed_Heading:
				if( compassS != null ){
					compassS.Stop();
				}
				break;
			case eDT_Raw_Battery:
				if( batteryS != null ){ 
					context.unregisterReceiver(batteryS);
					// Clearing the field lets createBatterySensor build a fresh receiver on the
					// next start.
					batteryS = null;
				}
			default:
				break;
			}

		} catch (Exception exc) {
		}
	}

	/**
	 * Registers the GPS wrapper as a location listener with zero minimum time and distance, so it
	 * gets every GPS fix; does nothing before the GPS sensor exists, and a missing location
	 * permission only prints the SecurityException.
	 */
	public void updateSensors(Activity parent) {
		if (gpsS != null) { 
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			try {
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsS);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			
		}
		
	}

	// function which returns the logged video
	public Object GetLoggedVideoInstance() {
		System.out.println("Printing object");
		// The instance is built once with the surface current at that moment; a later setSurface
		// does not reach it.
		if (m_loggedVideo == null) {
			m_loggedVideo = new LoggedVideoAndroid(m_surface);

		}

		return m_loggedVideo;

	}

	public void setSurface(Surface iSurface) {
		m_surface = iSurface;
	}

	public void ResetGLTextures() {
	}
	
	/**
	 * Returns null before InitDAM has stored a context; otherwise the ISO country code of the
	 * current network.
	 */
	public String getCountryCodfromGSM() {
		String countryIsoCod = null;
		if (context != null) {
			TelephonyManager tmng = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);			
			countryIsoCod = tmng.getNetworkCountryIso();	
			System.out.println("The Country Iso is:"+countryIsoCod);
		}
		return countryIsoCod;
	}	
	
	public SurfaceTexture getSurfaceTexture(){
		SurfaceTexture surfaceTexture = null;
		if(cameraS != null){
			surfaceTexture = cameraS.getSurfaceTexture();
		}
		return surfaceTexture;
	}
	
	public void setMediaCodecEncoder(IVideoEncoder mediaEncoder){
		if(cameraS != null){
			cameraS.setMediaCodecEncoder(mediaEncoder);
		}
	}

	/**
	 * Ignored when the GPS sensor has not been created; otherwise the region is handed to the GPS
	 * wrapper under its identifier.
	 */
	public void addalertGPSSensor(double latitude, double longitude, int redionRadius, String regionIdentifier) {
		if (gpsS != null) {
			gpsS.AddAlert(latitude, longitude, redionRadius, regionIdentifier);
		}
	}

	public void removealertGPSSensor(String regionIdentifier) {
		if (gpsS != null) {
			gpsS.DeleteAlert(regionIdentifier);
		}
	}

	/**
	 * Returns 0 when no camera exists, which cannot be told apart from a real exposure bound of 0.
	 */
	public int getCameraMaximumExposureValue() {
		if (cameraS != null) {
			return cameraS.getMaximumExposureValue();
		}
		return 0;
	}

	public int getCameraMinimumExposureValue() {
		if (cameraS != null) {
			return cameraS.getMinimumExposureValue();
		}
		return 0;
	}

	public void setFocusOnPoint(int x, int y, int width) {
		System.out.println("Setting focus on point");
		if (cameraS != null) {
			cameraS.setFocusPoint(x, y, width);
		}
	}

}
