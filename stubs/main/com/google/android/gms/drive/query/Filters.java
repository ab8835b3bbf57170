/*
 * Stand-in for Google Play services' com.google.android.gms.drive.query.Filters, not the real
 * library.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.metadata.SearchableMetadataField;

public class Filters
{
    private Filters()
    {
    }

    public static <T> Filter eq(SearchableMetadataField<T> field, T value)
    {
        return new Eq<T>(field, value);
    }

    /**
     * Equality on a field; SearchableField.TITLE is the only field this stand-in has.
     */
    static final class Eq<T> implements Filter
    {
        private final SearchableMetadataField<T> mField;
        private final T mValue;

        Eq(SearchableMetadataField<T> field, T value)
        {
            mField = field;
            mValue = value;
        }

        boolean matches(Metadata metadata)
        {
            if (mField == SearchableField.TITLE)
            {
                return mValue != null && mValue.equals(metadata.getTitle());
            }
            return false;
        }
    }
}
