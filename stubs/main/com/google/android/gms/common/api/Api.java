/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api, not the real library.
 * Each stand-in API says how a GoogleApiClient that uses it ends its connect(): with
 * ConnectionResult.SUCCESS for an API this stand-in serves itself (Drive, kept in a local folder),
 * otherwise with the error code the client reports to its OnConnectionFailedListeners. An API whose
 * answer depends on the device (Plus: is there an account to sign in with) overrides
 * getConnectionErrorCode(Context).
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class Api<O extends Api.ApiOptions>
{
    private final int mConnectionErrorCode;

    public Api(int connectionErrorCode)
    {
        mConnectionErrorCode = connectionErrorCode;
    }

    /**
     * @param context the client's context
     */
    protected int getConnectionErrorCode(Context context)
    {
        return mConnectionErrorCode;
    }

    public interface ApiOptions
    {
        interface NotRequiredOptions extends ApiOptions
        {
        }

        final class NoOptions implements NotRequiredOptions
        {
            private NoOptions()
            {
            }
        }
    }
}
