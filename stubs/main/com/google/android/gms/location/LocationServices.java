/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationServices, not the real
 * library. A GoogleApiClient with API fails to connect with SERVICE_MISSING, as the real one does
 * without the Play services app. SettingsApi answers from the device's own LocationManager: the
 * settings are satisfied when the GPS provider is on, or, for requests that do not ask for high
 * accuracy, when the GPS or the network provider is on. Otherwise the status is
 * RESOLUTION_REQUIRED, and its resolution opens the system's location settings screen (the real
 * API shows its own dialog, which needs the Play services app).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class LocationServices
{
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>(ConnectionResult.SERVICE_MISSING);

    public static final SettingsApi SettingsApi = new SettingsApi()
    {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest locationSettingsRequest)
        {
            final Context context = client.getContext();
            final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            final boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            final boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            final boolean satisfied = locationSettingsRequest.needsGps() ? gps : (gps || network);

            final Status status;
            if (satisfied)
            {
                status = new Status(CommonStatusCodes.SUCCESS);
            }
            else
            {
                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                final PendingIntent resolution = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                status = new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are not satisfied", resolution);
            }
            return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(status, new LocationSettingsStates()));
        }
    };

    private LocationServices()
    {
    }
}
