/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Status, not the real
 * library.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Unlike the real Status, this stub has no hasResolution, getResolution or getStatusMessage, so
 * the message and resolution show only in toString.
 */
public final class Status implements Result
{
    private final int mStatusCode;
    private final String mStatusMessage;
    private final PendingIntent mResolution;

    public Status(int statusCode)
    {
        this(statusCode, null, null);
    }

    public Status(int statusCode, String statusMessage, PendingIntent pendingIntent)
    {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
        mResolution = pendingIntent;
    }

    @Override
    public Status getStatus()
    {
        return this;
    }

    public int getStatusCode()
    {
        return mStatusCode;
    }

    public boolean isSuccess()
    {
        return mStatusCode <= CommonStatusCodes.SUCCESS;
    }

    /**
     * Starts the resolution's activity for a result, as the real one does; without a resolution
     * it does nothing.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
    {
        if (mResolution != null)
        {
            activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    @Override
    public String toString()
    {
        return "Status{statusCode=" + mStatusCode + ", statusMessage=" + mStatusMessage + ", resolution=" + mResolution + "}";
    }
}
