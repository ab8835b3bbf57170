/*
 * Stand-in for Google Play services' com.google.android.gms.drive.Drive, not the real library
 * (the Drive Android API is no longer served). DriveApi is a small working replacement that keeps
 * the files in a local folder of the app, <files dir>/drive-standin/ (see LocalDrive); a
 * GoogleApiClient with API therefore connects.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive
{
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>(ConnectionResult.SUCCESS);

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    public static final DriveApi DriveApi = new LocalDrive();

    private Drive()
    {
    }
}
