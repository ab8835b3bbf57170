/*
 * Holds app-wide constants: startup screenshot file names, unit conversion factors, road block
 * options, an exit request string, URL type codes and transport modes. Each enum stores its
 * numeric code in a public intValue field.
 */
package com.zenrelor.maps5.map;

public class Constants
{
    public static final String STARTUP_SCREENSHOT_PORT = "startup_screenshot_port.jpg";
    public static final String STARTUP_SCREENSHOT_LAND = "startup_screenshot_land.jpg";

    /**
     * Each factor multiplies the source unit, for example 10 km × 0.6214 = 6.214 miles.
     * KM_TO_MILES and MILES_TO_KM are close reciprocals.
     */
    public static final float KM_TO_MILES     = 0.6214f;
    public static final float MILES_TO_KM     = 1.6093f;
    public static final float METERS_TO_MILES = 0.0006214f;
    public static final float METERS_TO_FT    = 3.2808f;
    public static final float METERS_TO_YARDS = 1.0936f;
    public static final float YARDS_TO_METERS = 0.9144f;

    public enum RoadBlocks
    {
        RB_100  ( 100 ),
        RB_1000 ( 1000 ),
        RB_5000 ( 5000 ),
        /**
         * RB_SELECT carries -1, which keeps it apart from the positive distance values.
         */
        RB_SELECT ( -1 );        

        public int intValue = 0;


        private RoadBlocks( int value )
        {
            intValue = value;
        }
    }

    public static final String EXIT_REQUEST = "EXIT";
    
    //---------------- URL types ---------------------------------------

    public static final int TURLType_EURLHelp = 0;
    public static final int TURLType_EURLTerms = 1;
    public static final int TURLType_EURLPrivacy = 2;
    public static final int TURLType_EURLLegal = 3;
    public static final int TURLType_EURLCvcHelp = 4;

    public enum TTransportMode
    {
        ETM_Car(0),ETM_Lorry(1),ETM_Pedestrian(2),ETM_Bicycle(3);
        
        public int intValue = 0;
        
        private TTransportMode( int value )
        {
            intValue = value;
        }
        
        /**
         * Scans values() in order and returns null for an unknown code, for example fromInt(2)
         * gives ETM_Pedestrian and fromInt(7) gives null.
         */
        public static TTransportMode fromInt( int intValue )
        {
            for ( TTransportMode mode : values() )
            {
                if ( mode.intValue == intValue )
                    return mode;
            }
            return null;
        }
    }
}
