/*
 * Signs the user in to Google Plus, reads the profile and reports the outcome to the native engine
 * through Native.sendSocialNetworkConfirmation. askForAuthorization builds and connects the
 * client. onConnected then checks the accounts permission. readAccountDetails sends the person's
 * name, nickname, id and account name, or a failure, and then disconnects. onConnectionFailed
 * starts at most one resolution intent at a time. mConnectionStatus moves from EUnknown through
 * ERequestedAuthorization to EConnected and then EDisconnected, while mRequestClearAccount turns
 * the next profile read into clearing the default account and requesting authorization again.
 */
package com.zenrelor.maps5.googleplus;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.zenrelor.maps5.actionbar.R66ActionBarActivity;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;

public class GooglePlus implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Identifies the result of the resolution intent when it returns to the activity.
     */
    public static final int RESOLVE_CONNECTION_REQUEST_CODE = 209;

    /**
     * Blocks a second resolution intent while one is showing. It is cleared when sending the
     * intent fails, when the retry after a resolution fails, and when a connection succeeds.
     */
    private boolean mIntentInProgress;

    /**
     * Built only by askForAuthorization and never replaced; while it is null, connect and
     * disconnect do nothing and isConnected is false.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * EUnknown is set only by the constructor, so once a client is built needsAuthorization stays
     * false, even after disconnect moves the state to EDisconnected.
     */
    private TGooglePlusConnectionState mConnectionStatus;

    /**
     * True until the first onConnected; nothing in the class sets it back.
     */
    private boolean mNeverConnected;

    /**
     * Set by requestClearAccount and reset by readAccountDetails just before it requests
     * authorization again.
     */
    private boolean mRequestClearAccount;

    public enum TGooglePlusConnectionState
    {
        EUnknown,
        ERequestedAuthorization,
        EDisconnected,
        EConnected
    }

    public GooglePlus()
    {
        mConnectionStatus = TGooglePlusConnectionState.EUnknown;
        mNeverConnected = true;
        mRequestClearAccount = false;
    }

    /**
     * True until askForAuthorization has built a client and started connecting.
     */
    public boolean needsAuthorization()
    {
        R66Log.debug(this, "GooglePlus.needsAuthorization(): mConnectionStatus = " + mConnectionStatus);
        return (mConnectionStatus == TGooglePlusConnectionState.EUnknown);
    }

    /**
     * Does nothing when a client already exists or there is no current activity, so repeated calls
     * never build a second client; the outcome arrives later in onConnected or onConnectionFailed.
     */
    public void askForAuthorization()
    {
        R66Log.debug(GooglePlus.class, "GooglePlus.askForAuthorization()");
        if (mGoogleApiClient == null)
        {
            // Initializing google plus api client
            final Activity activity = Native.getCurrentActivity();
            if (activity != null)
            {
                // Registers this object for both the success and failure callbacks and asks only
                // for the Plus profile scope.
                mGoogleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE).build();
                if (mGoogleApiClient != null)
                {
                    // Set before connect so that needsAuthorization already returns false while
                    // the connection is pending.
                    mConnectionStatus = TGooglePlusConnectionState.ERequestedAuthorization;
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    /**
     * Skips the call while an attempt is under way, so repeated calls do not restart a pending
     * connection.
     */
    public void connect()
    {
        R66Log.debug(GooglePlus.class, "GooglePlus.connect()");
        if (mGoogleApiClient != null)
        {
            if (!mGoogleApiClient.isConnecting())
            {
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Marks EDisconnected even if the client was still connecting; readAccountDetails calls this
     * after every read.
     */
    public void disconnect()
    {
        R66Log.debug(GooglePlus.class, "GooglePlus.disconnect()");
        if (mGoogleApiClient != null)
        {
            mGoogleApiClient.disconnect();
            mConnectionStatus = TGooglePlusConnectionState.EDisconnected;
        }
    }

    /**
     * Needs both the recorded state and the client's own state, so a client whose connection
     * dropped still reads as not connected.
     */
    public boolean isConnected()
    {
        return ((mConnectionStatus == TGooglePlusConnectionState.EConnected) && (mGoogleApiClient != null) && mGoogleApiClient.isConnected());
    }

    public boolean isDisconnected()
    {
        return (mConnectionStatus == TGooglePlusConnectionState.EDisconnected);
    }

    /**
     * If the top activity is an R66ActionBarActivity without GET_ACCOUNTS, that permission is
     * requested with code 6 and the profile is not read here. With any other top activity
     * bCanReadAccounts stays false, so nothing is read or reported from this callback.
     */
    @Override
    public void onConnected(Bundle connectionHint)
    {
        R66Log.debug(GooglePlus.class, "GooglePlus.onConnected(): mRequestClearAccount = " + mRequestClearAccount);
        boolean bCanReadAccounts = false;
        final Activity topActivity = Native.getTopActivity();
        if (topActivity != null && (topActivity instanceof R66ActionBarActivity))
        {
            final R66ActionBarActivity activity = (R66ActionBarActivity) topActivity;
            bCanReadAccounts = activity.checkPermission("android.permission.GET_ACCOUNTS");
            if (!bCanReadAccounts)
            {
                activity.requestPermission("android.permission.GET_ACCOUNTS", 6);
            }
        }

        // The state is updated even while the permission is pending, so a later readAccountDetails
        // still finds isConnected true.
        mConnectionStatus = TGooglePlusConnectionState.EConnected;
        mNeverConnected = false;
        // Clearing the flag lets a later connection failure show a resolution again.
        mIntentInProgress = false;

        if (bCanReadAccounts)
        {
            readAccountDetails(true);
        }
    }

    /**
     * With permission and a connected client, it either reports the profile or, if a person is
     * missing, a failure, or it clears the default account when a clear was requested. Without
     * permission or a connection, it reports a failure with empty fields. It then always
     * disconnects, and a pending clear request is reset and followed by a new authorization
     * request.
     */
    public void readAccountDetails(boolean bCanReadAccounts)
    {
        if (bCanReadAccounts && isConnected())
        {
            if (!mRequestClearAccount)
            {
                final Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                if (currentPerson != null)
                {
                    // The account name is passed to the engine in the email field.
                    String emailAddress = Plus.AccountApi.getAccountName(mGoogleApiClient);

                    Native.sendSocialNetworkConfirmation(true, AppUtils.SocialNetworkType.ESNTGooglePlus, currentPerson.getDisplayName(), currentPerson.getNickname(), currentPerson.getId(), emailAddress);
                }
                else
                {
                    R66Log.debug(GooglePlus.class, "GooglePlus.onConnected(): currentPerson is null!");
                    Native.sendSocialNetworkConfirmation(false, AppUtils.SocialNetworkType.ESNTGooglePlus, "", "", "", "");
                }
            }
            else
            {
                clearDefaultAccount();
            }
        }
        else
        {
            R66Log.debug(GooglePlus.class, "GooglePlus.onConnected(): read accounts permission was denied!");
            Native.sendSocialNetworkConfirmation(false, AppUtils.SocialNetworkType.ESNTGooglePlus, "", "", "", "");
        }

        // After this, isConnected stays false until onConnected runs again.
        disconnect();

        if (mRequestClearAccount)
        {
            // Reset first so the next connection reads the profile instead of clearing the account
            // again.
            mRequestClearAccount = false;
            R66Activity.requestGooglePlusAuthorization(false);
        }
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        R66Log.debug(GooglePlus.class, "GooglePlus.onConnectionSuspended(): cause = " + cause);
    }

    /**
     * With no current activity the failure is dropped without any confirmation. A failure that
     * arrives while a resolution is already in progress is reported to the engine as false.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        R66Log.debug(GooglePlus.class, "GooglePlus.onConnectionFailed(): connectionResult is valid = " + (connectionResult != null ? " true" : "false"));
        final Activity activity = Native.getCurrentActivity();
        if (activity != null)
        {
            if (connectionResult != null && connectionResult.hasResolution())
            {
                R66Log.debug(GooglePlus.class, "GooglePlus.onConnectionFailed(): connectionResult.hasResolution(), mIntentInProgress = " + mIntentInProgress);

                if (!mIntentInProgress)
                {
                    try
                    {
                        mIntentInProgress = true;
                        // The activity receives the resolution result under
                        // RESOLVE_CONNECTION_REQUEST_CODE.
                        connectionResult.startResolutionForResult(activity, RESOLVE_CONNECTION_REQUEST_CODE);
                    }
                    catch (IntentSender.SendIntentException e)
                    {
                        R66Log.error(GooglePlus.class, "GooglePlus.onConnectionFailed(): error message = " + (e != null ? e.getMessage() : ""));
                        // The intent was canceled before it was sent.  Return to the default
                        // state and attempt to connect to get an updated ConnectionResult.
                        mIntentInProgress = false;
                        mGoogleApiClient.connect();
                    }
                }
                else
                {
                    // Clearing the flag lets a later attempt start a new resolution.
                    mIntentInProgress = false;
                    Native.sendSocialNetworkConfirmation(false, AppUtils.SocialNetworkType.ESNTGooglePlus, "", "", "", "");
                }
            }
            else
            {
                R66Log.debug(GooglePlus.class, "GooglePlus.onConnectionFailed(): connectionResult.hasResolution() = false");
                Native.sendSocialNetworkConfirmation(false, AppUtils.SocialNetworkType.ESNTGooglePlus, "", "", "", "");
            }
        }
    }

    public boolean neverConnected()
    {
        return mNeverConnected;
    }

    /**
     * Checks Google Play services against the current activity; whenever it returns false, a
     * failed confirmation has already been sent to the engine.
     */
    public static boolean isFeatureSupported()
    {
        boolean supported = false;
        final Activity activity = Native.getCurrentActivity();
        if (activity != null)
        {
            final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
            if (status != ConnectionResult.SUCCESS)
            {
                R66Log.debug(GooglePlus.class, "GooglePlus.isFeatureSupported(): false, status = " + status);
            }
            else
            {
                supported = true;
                R66Log.debug(GooglePlus.class, "GooglePlus.isFeatureSupported(): true");
            }
        }
        else
        {
            R66Log.debug(GooglePlus.class, "GooglePlus.isFeatureSupported(): false, top activity is null");
        }

        if (!supported)
        {
            Native.sendSocialNetworkConfirmation(false, AppUtils.SocialNetworkType.ESNTGooglePlus, "", "", "", "");
        }

        return supported;
    }

    /**
     * Any exception is only logged, so readAccountDetails still goes on to disconnect and request
     * authorization again.
     */
    public void clearDefaultAccount()
    {
        R66Log.debug(GooglePlus.class, "GooglePlus.clearDefaultAccount()");
        try
        {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
        }
        catch (Exception e)
        {
            R66Log.debug(GooglePlus.class, "GooglePlus.clearDefaultAccount(): exception, e = " + (e != null ? e.toString() : ""));
        }
    }

    /**
     * Only sets the flag; the clear happens in the next readAccountDetails that finds the client
     * connected and allowed to read accounts.
     */
    public void requestClearAccount()
    {
        mRequestClearAccount = true;
    }
}
