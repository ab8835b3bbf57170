package com.zenrelor.maps5.util;

import java.util.Comparator;

/**
 * Comparator that accepts null values: two nulls are equal and null comes before any value.
 */
public class SafeComparator<T extends Comparable<T>> implements Comparator<T> {

	@Override
	public int compare(T lhs, T rhs) {
		if (lhs == rhs) {
			return 0;
		}
		if (lhs == null) {
			return -1;
		}
		if (rhs == null) {
			return 1;
		}
		return lhs.compareTo(rhs);
	}
}
