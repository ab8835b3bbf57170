/*
 * Stand-in for Google Play services' com.google.android.gms.common.data.AbstractDataBuffer, not
 * the real library. It holds its items in a list.
 */
package com.google.android.gms.common.data;

import java.util.List;

public abstract class AbstractDataBuffer<T>
{
    private final List<T> mItems;

    protected AbstractDataBuffer(List<T> items)
    {
        mItems = items;
    }

    public int getCount()
    {
        return mItems.size();
    }

    public T get(int position)
    {
        return mItems.get(position);
    }

    /** Frees the buffer's data; the items here are plain objects in memory, so nothing is held. */
    public void release()
    {
    }
}
