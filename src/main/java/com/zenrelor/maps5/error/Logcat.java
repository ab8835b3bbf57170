/*
 * Runs logcat once in dump mode (-d prints the buffer and exits) with timestamps and appends every
 * output line to a builder. The filter keeps warnings and above from all tags plus verbose output
 * from the listed tags. It returns the builder, or null after an IOException.
 */
package com.zenrelor.maps5.error;

import com.zenrelor.maps5.logging.R66Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class Logcat {
	
	static private final String LOGCAT_COMMAND = "logcat";
	static private final String LOGCAT_FILTER = "*:W R66AndroidUI:V R66Log:V R66[JNIEngineWrapper]:V DEBUG:V"; 
	static private final String LOGCAT_DUMP_COMMAND = LOGCAT_COMMAND + " -d -v time " + LOGCAT_FILTER;
	
	static public final StringBuilder getLog(final StringBuilder sBuilder) {
		
		BufferedReader reader = null;
		java.lang.Process process = null;
		try {
			process =
					Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time", LOGCAT_FILTER});
			
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// A null argument gets a fresh builder, so callers may pass null and use the return
			// value instead.
			final StringBuilder builder = sBuilder != null ? sBuilder : new StringBuilder();
			final String newLine = System.getProperty("line.separator");
			while(true) {
				final String line = reader.readLine();
				if(line == null) {
					break;
				}
				builder.append(line).append(newLine);
			}
			
			return builder;
		}
		catch(final IOException exc) {
			R66Log.error(Logcat.class, "IOException in Logcat.getLog()", exc);
		}
		finally {
			if(reader != null) {
				try {
					reader.close();
				}
				catch (final IOException exc) {
				}
			}
			// Runs whether or not reading succeeded: it closes the error stream and destroys the
			// logcat process.
			if(process != null) {
				try {
					process.getErrorStream().close();
				}
				catch (final IOException exc) {
				}
				process.destroy();
			}
		}
		
		return null;
	}
}
