/*
 * Stand-in for Google Play services' com.google.android.gms.drive.Metadata, not the real library.
 * A snapshot of one resource of the stand-in's local folder.
 */
package com.google.android.gms.drive;

import java.util.Date;

public class Metadata
{
    private final DriveId mDriveId;
    private final String mTitle;
    private final boolean mFolder;
    private final Date mCreatedDate;
    private final boolean mPinned;

    Metadata(DriveId driveId, String title, boolean folder, Date createdDate, boolean pinned)
    {
        mDriveId = driveId;
        mTitle = title;
        mFolder = folder;
        mCreatedDate = createdDate;
        mPinned = pinned;
    }

    public DriveId getDriveId()
    {
        return mDriveId;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public boolean isFolder()
    {
        return mFolder;
    }

    public Date getCreatedDate()
    {
        return mCreatedDate;
    }

    /**
     * Files can be pinned, folders cannot, as in the real API.
     */
    public boolean isPinnable()
    {
        return !mFolder;
    }

    public boolean isPinned()
    {
        return mPinned;
    }
}
