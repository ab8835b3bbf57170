/*
 * Declares integer result codes numbered 100 to 107, each implicitly public static final as an
 * interface field.
 */
package com.zenrelor.maps5.app;

public interface R66ResultCodes {
	int RESULT_CLOSE_ACTIVITIES = 100;
	int RESULT_BACK = 101;
	int RESULT_SHOW_ROUTE_INSTRUCTION = 102;
	int RESULT_ON_NAVIGATE_TO_CLICK = 103;
	int RESULT_NEXT_LAYOUT = 104;
	int RESULT_SHOW_STATISTICS = 105;
	int RESULT_SELECT_ROAD_BLOCK = 106;
	int RESULT_SHOW_GPS_INFO = 107;

}
