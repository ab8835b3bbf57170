/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging, not the real
 * library (GCM is no longer served, and no push message ever arrives here). register answers with
 * a plain local value made from the app's package name and the sender ids,
 * "<package name>:<sender id>[,<sender id>...]"; no server issued it. As the real one, it fails
 * with IOException("SERVICE_NOT_AVAILABLE") while the device has no network connection.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging
{
    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context)
    {
        mContext = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return sInstance;
    }

    public String register(String... senderIds) throws IOException
    {
        final NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected())
        {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return mContext.getPackageName() + ":" + TextUtils.join(",", senderIds);
    }
}
