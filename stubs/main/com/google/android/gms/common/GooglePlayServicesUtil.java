/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil, not
 * the real library. The availability check looks, as the real one does, for the Google Play
 * services app (package com.google.android.gms) on the device: SUCCESS when it is installed,
 * SERVICE_MISSING otherwise. No machine here has that app, so a device that has it is one a test
 * sets up; the stand-in APIs (Drive, Plus, GCM) never talk to it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil
{
    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtil()
    {
    }

    public static int isGooglePlayServicesAvailable(Context context)
    {
        try
        {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return ConnectionResult.SERVICE_MISSING;
        }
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
