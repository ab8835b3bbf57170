/*
 * Adds a validity flag and a satellite count to Android Location. The flag starts false and
 * becomes true whenever set copies another location. The provider constructor marks the
 * coordinates as unset with Double.MAX_VALUE.
 */
package com.zenrelor.maps5.gps;

import android.location.Location;

/**
 * Location wrapper to add a validity value which a normal Location class does not have.
 */
public class R66Location extends Location
{
    private boolean valid = false;

    private int numberOfSattelites;

    /**
     * This copy leaves valid false; only set marks a location valid.
     */
    public R66Location(Location l)
    {
        super(l);
    }

    public R66Location(String provider)
    {
        super(provider);
        setLatitude(Double.MAX_VALUE);
        setLongitude(Double.MAX_VALUE);
    }

    public boolean isValid()
    {
        return valid;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    public int getNumberOfSatellites()
    {
        return numberOfSattelites;
    }

    public void setNumberOfSattelites(int numberOfSattelites)
    {
        this.numberOfSattelites = numberOfSattelites;
    }

    @Override
    public void set(Location l)
    {
        super.set(l);

        setValid(true);
    }
}
