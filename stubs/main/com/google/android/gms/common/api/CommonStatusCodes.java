/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.CommonStatusCodes, not the
 * real library. The values are the real ones.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes
{
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int INTERNAL_ERROR = 8;

    protected CommonStatusCodes()
    {
    }
}
