package com.zenrelor.maps5;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
