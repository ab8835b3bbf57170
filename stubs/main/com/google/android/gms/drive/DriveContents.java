/*
 * Stand-in for Google Play services' com.google.android.gms.drive.DriveContents, not the real
 * library. Contents opened with DriveFile.MODE_READ_ONLY read the file itself; contents opened
 * with DriveFile.MODE_WRITE_ONLY (or made by DriveApi.newDriveContents) start empty and are
 * written to a temporary file that commit (or DriveFolder.createFile) puts in place.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;
import java.io.OutputStream;

public interface DriveContents
{
    InputStream getInputStream();

    OutputStream getOutputStream();

    PendingResult<Status> commit(GoogleApiClient apiClient, MetadataChangeSet changeSet);

    void discard(GoogleApiClient apiClient);
}
