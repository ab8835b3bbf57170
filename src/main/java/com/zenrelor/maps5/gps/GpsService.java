package com.zenrelor.maps5.gps;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;

/**
 * The application's GPS provider: GPS fixes from the LocationManager, kept as the last location,
 * and the satellites of the last GPS status. The application owns one (R66Application.getGPSService()).
 */
public class GpsService implements LocationListener, GpsStatus.Listener
{
	private final Context context;
	private LocationManager lm;
	private boolean started;
	private final R66Location lastLocation = new R66Location(LocationManager.GPS_PROVIDER);
	private Iterable<GpsSatellite> satellites;

	public GpsService(Context context)
	{
		this.context = context;
	}

	public void startService()
	{
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void stopService()
	{
		lm = null;
	}

	/**
	 * Location updates and GPS status events arrive on the given looper.
	 */
	public void startGps(Looper looper)
	{
		if (lm == null)
			startService();
		if (lm == null)
			return;
		try {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, looper);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		try {
			lm.addGpsStatusListener(this);
		} catch (UnsupportedOperationException e) {
			// Apps that target Android 11 and later get no GpsStatus, so no satellites either.
			R66Log.warn(GpsService.class, "No GPS status: " + e.getMessage());
		}
		started = true;
	}

	public void stopGps()
	{
		if (lm != null) {
			lm.removeUpdates(this);
			try {
				lm.removeGpsStatusListener(this);
			} catch (UnsupportedOperationException e) {
				// As in startGps: no GpsStatus for apps that target Android 11 and later.
			}
		}
		started = false;
	}

	public boolean isStarted()
	{
		return started;
	}

	/**
	 * Not valid until the first fix.
	 */
	public R66Location getLastLocation()
	{
		return lastLocation;
	}

	/**
	 * null until the first GPS status.
	 */
	public Iterable<GpsSatellite> getSattelites()
	{
		return satellites;
	}

	public void setDynamicVolume(boolean enabled)
	{
		Native.setDynamicVolume(enabled);
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if (location != null)
			lastLocation.set(location);
	}

	@Override
	public void onGpsStatusChanged(int event)
	{
		if (lm != null)
			satellites = lm.getGpsStatus(null).getSatellites();
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
}
