/*
 * Describes an icon by id, cache key, pixel size and cache-validity rule.
 */
package com.zenrelor.maps5.util.icons;

public interface ICachableIcon<T, V> {
	V getId();
	T getCacheId();
	int getWidth();
    int getHeight();
	boolean isCachedAlwaysValid();
}
