package com.zenrelor.maps5.util;

import com.zenrelor.maps5.logging.R66Log;

import java.util.TimeZone;

/**
 * Class holding some method for testing during development
 * 
 *
 */
public class TestUtils {
	
	/**
	 * Test method used to log the time zones with zero raw offset
	 */
	public static final void printTimeZones() {
		// Logs only zones whose raw offset is 0 ms, the same base as UTC. DST can still shift them
		// seasonally.
		String tz_ids[] = TimeZone.getAvailableIDs();

		StringBuffer buff = new StringBuffer();
		TimeZone tz;

		for (String id : tz_ids) {
			
			tz = TimeZone.getTimeZone(id);

			if (tz.getRawOffset() == 0) {

				// One buffer is reused and emptied for each matching zone.
				buff.setLength(0);
				
				buff.append(" | ID: " ).append(tz.getID()) ;
				buff.append(" | Name: " ).append(tz.getDisplayName());
				buff.append(" | Used DST: " ).append(tz.useDaylightTime());
				buff.append(" | DST Value: " ).append(tz.getDSTSavings());
				buff.append(" | Raw offset: " ).append(tz.getRawOffset());
				R66Log.debug(TestUtils.class, buff.toString() );
			}    
		}		
	}
}
