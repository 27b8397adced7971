/*
 * Formats each record as the time of formatting, not the record's own timestamp, then a colon, two
 * spaces, the message and a newline.
 */
package com.fenvenex.server.main;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class ServerLogFormatter extends Formatter {

	public ServerLogFormatter() {
		super();
	}

	@Override
	public String format(LogRecord r) {
		
		return 	( new SimpleDateFormat( "dd/MM/yy kk:mm:ss" ) ).format( new Date() ) + ":  " +
				r.getMessage() +
				"\n";

	}


}
