/*
 * Collects request constants: a string key for exit and integer request codes 100 to 105, all
 * implicitly public static final.
 */
package com.zenrelor.maps5.app;

public interface R66RequestCodes {
	String REQUEST_EXIT = "request.exit";
	int REQUEST_SHORTCUTS = 104;
	int REQUEST_ROUTE_DESCRIPTION = 103;
	int REQUEST_CREDIT_CARD_INFO = 102;
	int REQUEST_CREDIT_CARD_TYPE = 101;
	int REQUEST_PRICE_INDEX = 100;
	int REQUEST_COUNTRY = 105;
}
