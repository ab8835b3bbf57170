package com.zenrelor.maps5.gps;

/**
 * Notified when GPS validity changes. The argument is the new state.
 */
public interface IGPSValidObserver
{
    /**
     * If the gps signal is valid then true and otherwise false.
     *
     * @param gpsValid whether the gps signal is valid
     */
    public void gpsValidStateChanged(boolean gpsValid);
}
