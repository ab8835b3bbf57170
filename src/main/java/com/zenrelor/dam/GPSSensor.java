/*
 * Collects location fixes from the platform LocationManager and forwards each one to native code
 * through PutPositionData while the sensor is started. Start checks the fine-location permission
 * and, when the GPS provider is off, runs an asynchronous location settings check that may show
 * the user a resolution dialog. It then subscribes to both the GPS and network providers, seeds a
 * first fix from the last known network location, and registers the proximity-alert receiver. Stop
 * clears the started flag, drops the updates and unregisters that receiver. AddAlert and
 * DeleteAlert share arrayIntents, which keeps each region's PendingIntent so the alert can be
 * removed later.
 */
package com.zenrelor.dam;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class GPSSensor implements LocationListener, GpsStatus.Listener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	//Native method for passing position data through to the native code.
	native void PutPositionData(long timestampSys, double latitude, double longitude, float speed, float azimuth, float accuracy, double altitude, long timestampGps, boolean isGps);

	Context m_context;
	private LocationManager lm;
	/**
	 * Gates forwarding to native code; set by Start and cleared by Stop.
	 */
	boolean started;
	boolean initialized;

	/**
	 * timestampGps is the fix time reported by the provider; timestampGpsSys is the wall-clock
	 * time when the callback ran, and native code receives both.
	 */
	long timestampGps, timestampGpsSys;
	double latitude, longitude;
	float accuracy;
	double altitude;
	float speed, azimuth;
	private Activity m_activity;
	private GoogleApiClient mGoogleApiClient;
	private Location m_currentBestLocation;
	final float degreesToRadians = 0.0174527F;

	//Geofences section.
	AreaAlertListener m_areaAlertListener;
	private final String PROX_ALERT = "com.zenrelor.dam.PROXIMITY_ALERT";
	/**
	 * Maps a region identifier to the PendingIntent registered for it, because
	 * removeProximityAlert needs that same PendingIntent.
	 */
	private ArrayMap<String, PendingIntent> arrayIntents = null;
	private ProximityReceiver proximityReceiver = null;
	/**
	 * Tracks the registration so that Stop unregisters only after Start has registered;
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;

	private TelephonyManager tm;
	/**
	 * Set to 1 when a LocationManager was obtained and 0 otherwise.
	 */
	int availability;

	public GPSSensor(Context ctx, Activity activity) {
		m_context = ctx;
		m_activity = activity;
		System.out.println("Creating gps");
		lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
		tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		arrayIntents = new ArrayMap<String, PendingIntent>();
		if (lm == null) {
			availability = 0;
		} else {
			availability = 1;
		}
		
		started = false;
		initialized = true;

		proximityReceiver = new ProximityReceiver();
	}

	@Override
	public void onLocationChanged(Location location) {
		boolean isGPSLocation = false;

		// A null location, such as an empty last-known fix passed in by Start, is ignored.
		if (location != null) {
			String provider = location.getProvider();
			// Only fixes from the "gps" provider are flagged as GPS; network fixes are sent with
			// isGps false.
			if (provider.equals("gps")) { isGPSLocation = true; }

			timestampGps = location.getTime();
			timestampGpsSys = System.currentTimeMillis();

			latitude = location.getLatitude();
			longitude = location.getLongitude();
			speed = location.getSpeed();
			azimuth = location.getBearing();
			accuracy = location.getAccuracy();
			altitude = location.getAltitude();

			// The fields are updated even while stopped, but native code is only called while
			// started.
			if (started) { PutPositionData(timestampGpsSys, latitude, longitude, speed, azimuth, accuracy, altitude, timestampGps, isGPSLocation); }
		}
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void onGpsStatusChanged(int arg0) {
	}

	public boolean isGPSEnabled(Context mContext){
		// Uses a LocationManager taken from the given context, not the lm field.
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public int Start() {
		lm = (LocationManager)m_context.getSystemService(Context.LOCATION_SERVICE);
		//This attempts to auto switch on GPS
		started = true;

		int permissionCheck = ContextCompat.checkSelfPermission(m_activity, Manifest.permission.ACCESS_FINE_LOCATION);

		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			try {
				// The settings request runs only when the GPS provider is off, to ask the user to
				// turn it on.
				if (!isGPSEnabled(m_activity)) {
					// notify user
					LocationRequest locationRequest = LocationRequest.create();
					locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
					// These intervals, 5 s and at least 1 s, only describe the request for the
					// settings check; the actual updates are requested further down.
					locationRequest.setInterval(5 * 1000);
					locationRequest.setFastestInterval(1 * 1000);
					LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
							.addLocationRequest(locationRequest);

					builder.setAlwaysShow(true);
					// Disconnects the client left by an earlier Start so that it is not left
					// connected.
					if (mGoogleApiClient != null) {
						mGoogleApiClient.disconnect();
					}
					mGoogleApiClient = new GoogleApiClient.Builder(m_activity)
							.addApi(LocationServices.API)
							.addConnectionCallbacks(this)
							.addOnConnectionFailedListener(this).build();
					mGoogleApiClient.connect();

					// The check is queued right after connect() and its outcome arrives later in
					// onResult, so Start does not wait for the user's answer.
					PendingResult<LocationSettingsResult> result =
							LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
					result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
						@Override
						public void onResult(LocationSettingsResult result) {
							final Status status = result.getStatus();
							final LocationSettingsStates state = result.getLocationSettingsStates();

							switch (status.getStatusCode()) {

								case LocationSettingsStatusCodes.SUCCESS:
									// All location settings are satisfied.
									break;

								// The dialog's outcome is delivered to the activity with the
								// request code passed here.
								case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
									// Location settings are not satisfied.But could be fixed by showing the user
									// a dialog.
									try {
										// Show the dialog by calling startResolutionForResult().
										status.startResolutionForResult(
												m_activity,
												4441);
									} catch (IntentSender.SendIntentException e) {
										// Ignore the error.
									}
									break;

								case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
									// Location settings are not satisfied.However, we have no way to fix the
									// settings so we won't show the dialog.
									break;
							}

						}
					});
				}
			} catch (Exception e) {
				// Any failure in the settings flow is only printed, and Start goes on to request
				// updates.
				e.printStackTrace();
			}
		}

		int rc = -1;
		if (lm != null) {
			try {
				// Each provider is requested in its own try block, so a SecurityException for GPS
				// does not stop the network registration; updates come at most every 1000 ms with
				// no minimum distance.
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			try {
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
				// Sends the cached network fix right away so native code has a position before the
				// first update arrives.
				Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				this.onLocationChanged(loc);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns 0 whenever lm exists, even if both update requests threw.
			rc = 0;

			//Geofence - Add Broadcast receiver to listen on proximity alert events.
			IntentFilter ifilter = new IntentFilter(PROX_ALERT);
			m_context.registerReceiver(proximityReceiver, ifilter);
			receiverRegistered = true;
		}
		return rc;
	}

	public int Stop() {
		int rc = -1;
		// Cleared first so that a callback arriving during teardown is not forwarded.
		started = false;
		if (lm != null) {
			lm.removeUpdates(this);
			rc = 0;
		}
		if (receiverRegistered) {
			m_context.unregisterReceiver(proximityReceiver);
			receiverRegistered = false;
		}

		return rc;
	}

	/**
	 * The constructor always sets initialized, so this returns availability once an instance
	 * exists.
	 */
	public int GetAvailability() {
		if (initialized) {
			return availability;
		} else {
			return -1;
		}
	}


	static native void JNIOnEnterAlertArea(String areaIdentifier);
	static native void JNIOnExitAlertArea(String areaIdentifier);

	static native void PutAlertAreaData(int alertAreaId);
	public void AddAlert(double latitude, double longitude, int redionRadius, String regionIdentifier) {
		System.out.println("Java Adding area Alert at lat " + latitude + " long"+longitude);
		if (lm != null) {
			Intent intent = new Intent(PROX_ALERT);
			intent.putExtra(ProximityReceiver.EXTRA_AREA_IDENTIFIER, regionIdentifier);
			// The request code is the identifier's hash, and FLAG_CANCEL_CURRENT cancels an
			// existing matching PendingIntent, so adding the same identifier again replaces its
			// earlier intent.
			PendingIntent pIntent1 = PendingIntent.getBroadcast( m_context.getApplicationContext(), regionIdentifier.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT );
			// An expiration of -1 keeps the alert until it is removed.
			lm.addProximityAlert(latitude, longitude, redionRadius, -1, pIntent1);
			// A repeated identifier overwrites its earlier map entry.
			arrayIntents.put(regionIdentifier,pIntent1);
		}
	}

	public void DeleteAlert(String regionIndentifier) {
		System.out.println("GPSSensor::DeleteAlert");
		// Identifiers that were never added, or were already deleted, are ignored.
		PendingIntent pIntent = arrayIntents.get(regionIndentifier);
		if( pIntent != null) {
			lm.removeProximityAlert(pIntent);
			arrayIntents.remove(regionIndentifier);
		}
	}

	/**
	 * Connection outcomes are not acted on; only the settings check result is handled.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
	}

	@Override
	public void onConnected(Bundle arg0) {
	}

	@Override
	public void onConnectionSuspended(int arg0) {
	}
}
