/*
 * Stand-in for Google Play services' com.google.android.gms.drive.MetadataBuffer, not the real
 * library.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class MetadataBuffer extends AbstractDataBuffer<Metadata>
{
    MetadataBuffer(List<Metadata> items)
    {
        super(items);
    }
}
