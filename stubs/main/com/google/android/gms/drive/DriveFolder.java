/*
 * Stand-in for Google Play services' com.google.android.gms.drive.DriveFolder, not the real
 * library.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

/**
 * Unlike the real DriveFolder, this stub has no listChildren, so queryChildren is the only way to
 * list a folder.
 */
public interface DriveFolder extends DriveResource
{
    PendingResult<DriveFolder.DriveFileResult> createFile(GoogleApiClient apiClient, MetadataChangeSet changeSet, DriveContents driveContents);

    PendingResult<DriveFolder.DriveFolderResult> createFolder(GoogleApiClient apiClient, MetadataChangeSet changeSet);

    PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient apiClient, Query query);

    interface DriveFileResult extends Result
    {
        DriveFile getDriveFile();
    }

    interface DriveFolderResult extends Result
    {
        DriveFolder getDriveFolder();
    }
}
