/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil, not
 * the real library. No machine this program runs on has the Google Play services app, so the
 * availability check always answers SERVICE_MISSING.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil
{
    private GooglePlayServicesUtil()
    {
    }

    public static int isGooglePlayServicesAvailable(Context context)
    {
        return ConnectionResult.SERVICE_MISSING;
    }

    /**
     * Always false: there is no store here to install Google Play services from, and this
     * stand-in would not talk to them anyway, so no error is one the user can recover from.
     */
    public static boolean isUserRecoverableError(int errorCode)
    {
        return false;
    }

    /**
     * A plain dialog naming the error. It offers no install, for the reason given above.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
    {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available on this device (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
