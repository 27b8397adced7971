package com.fenvenex.server.main;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * The handler for console messages: CONFIG records, which ServerLogFilter keeps out of the log
 * files, are written to the process's own standard output. It writes to the original stdout
 * descriptor, because System.out is redirected into the console log once logging is set up.
 */
public class ServerLogHandler extends Handler {

	private static final PrintStream CONSOLE = new PrintStream( new FileOutputStream( FileDescriptor.out ), true );

	@Override
	public void publish( LogRecord r ) {
		if ( r != null && r.getLevel() == Level.CONFIG ) {
			CONSOLE.println( r.getMessage() );
		}
	}

	@Override
	public void flush() {
		CONSOLE.flush();
	}

	@Override
	public void close() {
		flush();
	}

}
