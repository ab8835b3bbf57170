/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package com.zenrelor.maps5;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.zenrelor.maps5.permission.C2D_MESSAGE";
	}
}
