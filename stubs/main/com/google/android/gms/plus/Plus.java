/*
 * Stand-in for Google Play services' com.google.android.gms.plus.Plus, not the real library
 * (Google+ is no longer served). There is no signed-in account here: a GoogleApiClient with API
 * fails to connect with SIGN_IN_REQUIRED and no resolution, PeopleApi has no current person and
 * AccountApi no account.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus
{
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>(ConnectionResult.SIGN_IN_REQUIRED);

    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final People PeopleApi = new People()
    {
        @Override
        public Person getCurrentPerson(GoogleApiClient googleApiClient)
        {
            return null;
        }
    };

    public static final Account AccountApi = new Account()
    {
        @Override
        public String getAccountName(GoogleApiClient googleApiClient)
        {
            return null;
        }

        @Override
        public void clearDefaultAccount(GoogleApiClient googleApiClient)
        {
        }
    };

    private Plus()
    {
    }
}
