/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsRequest, not
 * the real library.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest
{
    private final List<LocationRequest> mLocationRequests;

    private LocationSettingsRequest(List<LocationRequest> locationRequests)
    {
        mLocationRequests = locationRequests;
    }

    /**
     * True when a request asks for high accuracy, which needs the GPS provider.
     */
    boolean needsGps()
    {
        for (LocationRequest request : mLocationRequests)
        {
            if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY)
            {
                return true;
            }
        }
        return false;
    }

    public static final class Builder
    {
        private final List<LocationRequest> mLocationRequests = new ArrayList<LocationRequest>();

        public Builder()
        {
        }

        public Builder addLocationRequest(LocationRequest request)
        {
            mLocationRequests.add(request);
            return this;
        }

        /**
         * Not kept: the stand-in shows no dialog of its own (see LocationServices.SettingsApi).
         */
        public Builder setAlwaysShow(boolean show)
        {
            return this;
        }

        public LocationSettingsRequest build()
        {
            return new LocationSettingsRequest(mLocationRequests);
        }
    }
}
