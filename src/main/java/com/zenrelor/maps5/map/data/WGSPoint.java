/*
 * Holds one position as three final doubles that are set once in the constructor and read through
 * plain getters. No range check is made, so any values passed in, including NaN, are kept as
 * given.
 */
package com.zenrelor.maps5.map.data;

import java.io.Serializable;

/**
 * An immutable WGS84 position (degrees, altitude in metres).
 */
public class WGSPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	private final double latitude;
	private final double longitude;
	private final double altitude;

	public WGSPoint(double latitude, double longitude, double altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}
}
