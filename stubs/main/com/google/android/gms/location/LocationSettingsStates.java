/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsStates, not
 * the real library. The program reads none of its members, so it has none.
 */
package com.google.android.gms.location;

public final class LocationSettingsStates
{
    LocationSettingsStates()
    {
    }
}
