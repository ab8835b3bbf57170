/*
 * Stand-in for Google Play services' com.google.android.gms.drive.query.Query, not the real
 * library. A resource matches when it matches every filter (a query without filters matches all).
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

public class Query
{
    private final List<Filter> mFilters;

    private Query(List<Filter> filters)
    {
        mFilters = filters;
    }

    /**
     * The stand-in's own evaluation, used by the stand-in Drive; not a member of the real API.
     */
    public boolean matches(Metadata metadata)
    {
        for (Filter filter : mFilters)
        {
            if (!((Filters.Eq<?>) filter).matches(metadata))
            {
                return false;
            }
        }
        return true;
    }

    public static class Builder
    {
        private final List<Filter> mFilters = new ArrayList<Filter>();

        public Builder()
        {
        }

        public Builder addFilter(Filter filter)
        {
            mFilters.add(filter);
            return this;
        }

        public Query build()
        {
            return new Query(mFilters);
        }
    }
}
