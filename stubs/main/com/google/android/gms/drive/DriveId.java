/*
 * Stand-in for Google Play services' com.google.android.gms.drive.DriveId, not the real library.
 * It names a resource by its path inside the stand-in's local folder (see LocalDrive), e.g.
 * "root/<id>/<id>"; the path never changes when the resource's title does.
 */
package com.google.android.gms.drive;

public class DriveId
{
    private final String mPath;

    DriveId(String path)
    {
        mPath = path;
    }

    String getPath()
    {
        return mPath;
    }

    DriveId child(String name)
    {
        return new DriveId(mPath + "/" + name);
    }

    public String encodeToString()
    {
        return "DriveId:" + mPath;
    }

    @Override
    public boolean equals(Object other)
    {
        return (other instanceof DriveId) && mPath.equals(((DriveId) other).mPath);
    }

    @Override
    public int hashCode()
    {
        return mPath.hashCode();
    }

    @Override
    public String toString()
    {
        return encodeToString();
    }
}
