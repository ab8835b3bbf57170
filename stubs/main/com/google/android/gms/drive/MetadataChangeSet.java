/*
 * Stand-in for Google Play services' com.google.android.gms.drive.MetadataChangeSet, not the real
 * library. A value left unset (null) is not changed.
 */
package com.google.android.gms.drive;

/**
 * Only the title and the pinned state are kept in this stub, unlike the real class, whose builder
 * also sets fields such as the MIME type.
 */
public final class MetadataChangeSet
{
    private final String mTitle;
    private final Boolean mPinned;

    private MetadataChangeSet(String title, Boolean pinned)
    {
        mTitle = title;
        mPinned = pinned;
    }

    String getTitle()
    {
        return mTitle;
    }

    Boolean getPinned()
    {
        return mPinned;
    }

    public static class Builder
    {
        private String mTitle;
        private Boolean mPinned;

        public Builder()
        {
        }

        public Builder setTitle(String title)
        {
            mTitle = title;
            return this;
        }

        public Builder setPinned(boolean pinned)
        {
            mPinned = pinned;
            return this;
        }

        public MetadataChangeSet build()
        {
            return new MetadataChangeSet(mTitle, mPinned);
        }
    }
}
