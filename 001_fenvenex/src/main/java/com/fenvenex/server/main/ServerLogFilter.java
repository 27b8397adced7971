package com.fenvenex.server.main;

import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Used on file handlers so configuration-level records stay out of the log files.
 */
public class ServerLogFilter implements Filter {

	@Override
	public boolean isLoggable(LogRecord r) {
		
		// We reject anything with a config level logger
		if ( r.getLevel() == Level.CONFIG ) {
			return false;
		} else {

			// Accept anything that isn't a configuration record
			return true;
			
		}
		
	}

}
