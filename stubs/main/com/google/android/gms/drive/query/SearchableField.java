/*
 * Stand-in for Google Play services' com.google.android.gms.drive.query.SearchableField, not the
 * real library.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

public class SearchableField
{
    public static final SearchableMetadataField<String> TITLE = new SearchableMetadataField<String>()
    {
    };

    private SearchableField()
    {
    }
}
