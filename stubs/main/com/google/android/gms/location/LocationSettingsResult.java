/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsResult, not
 * the real library.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Unlike the real class, this stub is not Parcelable and has no CREATOR.
 */
public final class LocationSettingsResult implements Result
{
    private final Status mStatus;
    private final LocationSettingsStates mLocationSettingsStates;

    public LocationSettingsResult(Status status, LocationSettingsStates locationSettingsStates)
    {
        mStatus = status;
        mLocationSettingsStates = locationSettingsStates;
    }

    @Override
    public Status getStatus()
    {
        return mStatus;
    }

    public LocationSettingsStates getLocationSettingsStates()
    {
        return mLocationSettingsStates;
    }
}
