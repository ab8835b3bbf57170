/*
 * Stand-in for Google Play services' com.google.android.gms.drive.metadata.SearchableMetadataField,
 * not the real library. A field a query can filter on (see query.SearchableField).
 */
package com.google.android.gms.drive.metadata;

public interface SearchableMetadataField<T>
{
}
