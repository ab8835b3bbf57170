/*
 * Stand-in for Google Play services' com.google.android.gms.plus.Plus, not the real library
 * (Google+ is no longer served). Signing in takes the device's first Google account (type
 * "com.google" in AccountManager), with no account chooser: with one, a GoogleApiClient with API
 * connects, PeopleApi's current person is that account and AccountApi gives its name; without one,
 * the client fails to connect with SIGN_IN_REQUIRED and no resolution, there is no current person
 * and no account. The person's profile holds only what the account holds: its name, which stands
 * for the display name and the id; there is no nickname.
 */
package com.google.android.gms.plus;

import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus
{
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>(ConnectionResult.SIGN_IN_REQUIRED)
    {
        @Override
        protected int getConnectionErrorCode(Context context)
        {
            return account(context) != null ? ConnectionResult.SUCCESS : super.getConnectionErrorCode(context);
        }
    };

    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final People PeopleApi = new People()
    {
        @Override
        public Person getCurrentPerson(GoogleApiClient googleApiClient)
        {
            final android.accounts.Account account = account(googleApiClient.getContext());
            if (account == null)
            {
                return null;
            }
            return new Person()
            {
                @Override
                public String getDisplayName()
                {
                    return account.name;
                }

                @Override
                public String getId()
                {
                    return account.name;
                }

                @Override
                public String getNickname()
                {
                    return null;
                }
            };
        }
    };

    public static final Account AccountApi = new Account()
    {
        @Override
        public String getAccountName(GoogleApiClient googleApiClient)
        {
            final android.accounts.Account account = account(googleApiClient.getContext());
            return account != null ? account.name : null;
        }

        /**
         * Nothing to clear: there is no chooser, the next sign-in takes the first account again.
         */
        @Override
        public void clearDefaultAccount(GoogleApiClient googleApiClient)
        {
        }
    };

    private Plus()
    {
    }

    private static android.accounts.Account account(Context context)
    {
        final android.accounts.Account[] accounts = AccountManager.get(context.getApplicationContext()).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }
}
