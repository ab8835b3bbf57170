/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api, not the real library.
 * Each stand-in API says how a GoogleApiClient that uses it ends its connect(): with
 * ConnectionResult.SUCCESS for an API this stand-in serves itself (Drive, kept in a local folder),
 * otherwise with the error code the client reports to its OnConnectionFailedListeners.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions>
{
    private final int mConnectionErrorCode;

    public Api(int connectionErrorCode)
    {
        mConnectionErrorCode = connectionErrorCode;
    }

    int getConnectionErrorCode()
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
