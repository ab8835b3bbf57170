/*
 * Stand-in for Google Play services' com.google.android.gms.drive.events.ChangeListener, not the
 * real library.
 */
package com.google.android.gms.drive.events;

public interface ChangeListener
{
    void onChange(ChangeEvent event);
}
