/*
 * Stand-in for Google Play services' com.google.android.gms.drive.DriveFile, not the real library.
 * The mode values are the real ones.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface DriveFile extends DriveResource
{
    int MODE_READ_ONLY = 268435456;
    int MODE_WRITE_ONLY = 536870912;

    PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient apiClient, int mode, DriveFile.DownloadProgressListener listener);

    interface DownloadProgressListener
    {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
