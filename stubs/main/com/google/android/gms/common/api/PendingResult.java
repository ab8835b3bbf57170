/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult, not the
 * real library. The stand-in APIs do their work when they are called, so a PendingResult here
 * already holds its result: await() returns it, and setResultCallback delivers it on the main
 * looper, where the real API delivers its callbacks.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result>
{
    private final R mResult;

    public PendingResult(R result)
    {
        mResult = result;
    }

    public R await()
    {
        return mResult;
    }

    public void setResultCallback(final ResultCallback<? super R> callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onResult(mResult);
            }
        });
    }
}
