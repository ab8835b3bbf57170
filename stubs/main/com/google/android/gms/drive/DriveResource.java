/*
 * Stand-in for Google Play services' com.google.android.gms.drive.DriveResource, not the real
 * library.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.events.ChangeListener;

/**
 * Unlike the real DriveResource, this stub has no removeChangeListener, so added listeners stay
 * registered.
 */
public interface DriveResource
{
    DriveId getDriveId();

    PendingResult<DriveResource.MetadataResult> getMetadata(GoogleApiClient apiClient);

    PendingResult<DriveResource.MetadataResult> updateMetadata(GoogleApiClient apiClient, MetadataChangeSet changeSet);

    PendingResult<Status> addChangeListener(GoogleApiClient apiClient, ChangeListener listener);

    interface MetadataResult extends Result
    {
        Metadata getMetadata();
    }
}
