/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest, not the real
 * library. It only describes a request for the settings check (LocationServices.SettingsApi); no
 * location updates come from this stand-in, so only the priority is kept.
 */
package com.google.android.gms.location;

public final class LocationRequest
{
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * The real default, PRIORITY_BALANCED_POWER_ACCURACY.
     */
    private int mPriority = 102;

    private LocationRequest()
    {
    }

    public static LocationRequest create()
    {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority)
    {
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis)
    {
        return this;
    }

    public LocationRequest setFastestInterval(long millis)
    {
        return this;
    }

    int getPriority()
    {
        return mPriority;
    }
}
