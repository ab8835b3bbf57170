/*
 * Stand-in for Google Play services' com.google.android.gms.drive.DriveApi, not the real library.
 * Served by LocalDrive, which keeps the files in a local folder.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

/**
 * Unlike the real DriveApi, this stub has no newOpenFileActivityBuilder or
 * newCreateFileActivityBuilder, so no file picker can be shown.
 */
public interface DriveApi
{
    PendingResult<DriveApi.MetadataBufferResult> query(GoogleApiClient apiClient, Query query);

    PendingResult<DriveApi.DriveContentsResult> newDriveContents(GoogleApiClient apiClient);

    PendingResult<DriveApi.DriveIdResult> fetchDriveId(GoogleApiClient apiClient, String resourceId);

    DriveFolder getRootFolder(GoogleApiClient apiClient);

    DriveFolder getAppFolder(GoogleApiClient apiClient);

    DriveFile getFile(GoogleApiClient apiClient, DriveId id);

    DriveFolder getFolder(GoogleApiClient apiClient, DriveId id);

    PendingResult<Status> requestSync(GoogleApiClient apiClient);

    interface DriveContentsResult extends Result
    {
        DriveContents getDriveContents();
    }

    interface DriveIdResult extends Result
    {
        DriveId getDriveId();
    }

    interface MetadataBufferResult extends Result
    {
        MetadataBuffer getMetadataBuffer();
    }
}
