/*
 * Stand-in for Google Play services' com.google.android.gms.drive.events.ChangeEvent, not the real
 * library. The stand-in Drive sends one to a file's listeners when its contents are committed or
 * its metadata updated.
 */
package com.google.android.gms.drive.events;

import com.google.android.gms.drive.DriveId;

public final class ChangeEvent
{
    private final DriveId mDriveId;
    private final boolean mContentChanged;
    private final boolean mMetadataChanged;

    public ChangeEvent(DriveId driveId, boolean contentChanged, boolean metadataChanged)
    {
        mDriveId = driveId;
        mContentChanged = contentChanged;
        mMetadataChanged = metadataChanged;
    }

    public DriveId getDriveId()
    {
        return mDriveId;
    }

    public boolean hasContentChanged()
    {
        return mContentChanged;
    }

    public boolean hasMetadataChanged()
    {
        return mMetadataChanged;
    }
}
