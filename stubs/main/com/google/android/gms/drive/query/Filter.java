/*
 * Stand-in for Google Play services' com.google.android.gms.drive.query.Filter, not the real
 * library. Filters are made by Filters.
 */
package com.google.android.gms.drive.query;

public interface Filter
{
}
