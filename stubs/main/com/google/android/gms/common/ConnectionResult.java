/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, not the real
 * library. It carries the error code of a connection that failed; it never has a resolution,
 * because no Google Play services app is present to resolve anything.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult
{
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mStatusCode;

    public ConnectionResult(int statusCode)
    {
        mStatusCode = statusCode;
    }

    /**
     * Always false: the stand-in has no Play services app that could offer a resolution.
     */
    public boolean hasResolution()
    {
        return false;
    }

    /**
     * Does nothing, as the real one does when there is no resolution.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
    {
    }

    @Override
    public String toString()
    {
        return "ConnectionResult{statusCode=" + mStatusCode + ", resolution=null}";
    }
}
