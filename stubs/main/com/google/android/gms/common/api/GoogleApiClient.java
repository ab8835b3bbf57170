/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient, not the
 * real library. connect() answers on the main looper, as the real client does: onConnected when
 * every API added connects (Drive always, Plus with an account on the device), otherwise
 * onConnectionFailed with a ConnectionResult that has no resolution (there is no Play services app
 * to offer one).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
    private final Context mContext;
    private final List<Api<?>> mApis;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final List<OnConnectionFailedListener> mConnectionFailedListeners;
    private final Handler mHandler;
    private Runnable mPendingConnect;
    private boolean mConnected;

    GoogleApiClient(Builder builder)
    {
        mContext = builder.mContext;
        mApis = builder.mApis;
        mConnectionCallbacks = builder.mConnectionCallbacks;
        mConnectionFailedListeners = builder.mConnectionFailedListeners;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public Context getContext()
    {
        return mContext;
    }

    /**
     * Here each added Api decides the outcome, and the code of the first one that fails is
     * reported. The real client first binds to the Google Play services app and fails without it.
     */
    public void connect()
    {
        if (mConnected || mPendingConnect != null)
        {
            return;
        }
        mPendingConnect = new Runnable()
        {
            @Override
            public void run()
            {
                mPendingConnect = null;
                int errorCode = ConnectionResult.SUCCESS;
                for (Api<?> api : mApis)
                {
                    errorCode = api.getConnectionErrorCode(mContext);
                    if (errorCode != ConnectionResult.SUCCESS)
                    {
                        break;
                    }
                }
                if (errorCode == ConnectionResult.SUCCESS)
                {
                    mConnected = true;
                    for (ConnectionCallbacks callbacks : mConnectionCallbacks)
                    {
                        callbacks.onConnected(null);
                    }
                }
                else
                {
                    final ConnectionResult result = new ConnectionResult(errorCode);
                    for (OnConnectionFailedListener listener : mConnectionFailedListeners)
                    {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        };
        mHandler.post(mPendingConnect);
    }

    public void disconnect()
    {
        if (mPendingConnect != null)
        {
            mHandler.removeCallbacks(mPendingConnect);
            mPendingConnect = null;
        }
        mConnected = false;
    }

    public boolean isConnected()
    {
        return mConnected;
    }

    public boolean isConnecting()
    {
        return mPendingConnect != null;
    }

    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);

        /**
         * This stub never calls this method. The real client calls it when its connection to
         * Google Play services is lost.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder
    {
        private final Context mContext;
        private final List<Api<?>> mApis = new ArrayList<Api<?>>();
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mConnectionFailedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context)
        {
            mContext = context;
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api)
        {
            mApis.add(api);
            return this;
        }

        /**
         * Not kept: no stand-in API signs in, so there is nothing to ask the scopes for.
         */
        public Builder addScope(Scope scope)
        {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener)
        {
            mConnectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            mConnectionFailedListeners.add(listener);
            return this;
        }

        /**
         * This builds even when no Api was added, and such a client then connects. The real
         * builder refuses to build without one.
         */
        public GoogleApiClient build()
        {
            return new GoogleApiClient(this);
        }
    }
}
