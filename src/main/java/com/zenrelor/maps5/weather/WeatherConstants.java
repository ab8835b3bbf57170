/*
 * Weather unit conversion factors and absolute zero in Celsius. For example, 10 km times 0.6214
 * gives 6.214 miles.
 */
package com.zenrelor.maps5.weather;

public interface WeatherConstants {
    public static final double KM_TO_MILES = 0.6214;
    public static final double ZERO_ABSOLUTE = -273.15;
    public static final double MILIBAR_TO_INCH_OF_MERCURY = 0.0296;
    public static final double CM_TO_INCH = 0.3937;
}
