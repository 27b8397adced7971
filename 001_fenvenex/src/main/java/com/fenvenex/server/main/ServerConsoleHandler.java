package com.fenvenex.server.main;

import com.fenvenex.utilities.string.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logger and handler state shared by every instance; setupLogging and resetLogging
 * overwrite it, so the last call wins for all static info, debug, trace and error calls.
 */
public class ServerConsoleHandler {


	// Static members
	public static boolean m_debug = false;

	/**
	 * Saved by setupLogging so resetLogging can rebuild the same logger; stays null until
	 * setupLogging has run.
	 */
	private static String m_consoleName 		= null;
	public static Logger m_console 				= null;
	public static Handler m_fileHandler 		= null;	
	private static String m_logFile    			= null;
	private static int m_limit                     ;
	private static int m_numFiles                  ;
	private static Level m_level  				= null;
	private static ConsolePrintStream stream;
	
	// Protected Methods
	protected PrintStream setupLogging( String	consoleName ,
										String	logFile	,
										Level	level	,
										int 	limit	, 
										int 	numFiles ) throws IOException {
		
		// Stash the parameters needed to reset the logging action
		m_consoleName = consoleName;
		m_logFile    = logFile;      
		m_limit      = limit;        
		m_numFiles   = numFiles;     
		m_level      = level  ;     
		
		// Create a logger for the console
		m_console = Logger.getLogger( "Console" ); 
		
		// Create the file handler object and have it log using our formatter
	    m_fileHandler = new FileHandler( m_logFile, m_limit, m_numFiles );
	    
	    // Set the menagerie of values
	    m_console.setLevel( m_level );
	    
	    // Add our special handler for console messages
	    m_console.addHandler( new ServerLogHandler() );
	    
	    // Set a formatter for the console log
	    m_fileHandler.setFormatter( new ServerLogFormatter() );
	    // The filter and formatter apply only to the file handler, so CONFIG records are kept out
	    // of the file but still reach ServerLogHandler.
	    m_fileHandler.setFilter(    new ServerLogFilter() );
	    m_console.addHandler(       m_fileHandler );
	    
	    // We are up and away!
	    m_console.log( Level.INFO, "Logging initialized" );
	    
	    // Now for the bait and switch - this will cause stdout and stderr to go to a console
	    // logging method of output
	    stream = new ConsolePrintStream( m_console );
	    
	    // Return the new stream for the caller to set into System.out and System.err
	    return new PrintStream( stream );
	    
	}
	
	/**
	 * Requires setupLogging to have run first; otherwise m_consoleName and m_logFile are null.
	 */
	protected void resetLogging( ) throws IOException {
		
		// Detach and close the handlers added by the previous setup or reset
		if ( m_console != null ) {
			for ( Handler h : m_console.getHandlers() ) {
				if ( h == m_fileHandler || h instanceof ServerLogHandler ) { m_console.removeHandler( h ); }
			}
		}
		if ( m_fileHandler != null ) { m_fileHandler.close(); }
		
		// Create a logger for the console
		m_console = Logger.getLogger( m_consoleName ); 
		
		// Create the file handler object and have it log using our formatter
	    m_fileHandler = new FileHandler( m_logFile, m_limit, m_numFiles );
	    
	    // Set the menagerie of values
	    m_console.setLevel( m_level );
	    
	    // Add our special handler for console messages
	    m_console.addHandler( new ServerLogHandler() );
	    
	    // Set a formatter for the console log
	    m_fileHandler.setFormatter( new ServerLogFormatter() );
	    m_fileHandler.setFilter(    new ServerLogFilter() );
	    m_console.addHandler(       m_fileHandler );
	    
	    // We are up and away!
	    m_console.log( Level.INFO, "Logging initialized" );
	    
	}
	
	/**
	 * Maps "info", "debug", "trace" and "error" (any case) to INFO, FINE, FINEST and SEVERE; null,
	 * empty or unknown text gives INFO.
	 */
	public Level resolveLevel( String level) {
		
		// Set Info to be the default
		Level l = Level.INFO;
		
		// Check for null or empty passed values
		if ( !StringUtil.isValid( level ) ) { return l; }
		if ( level.equalsIgnoreCase( "info" ) ) { return l; }
		if ( level.equalsIgnoreCase( "debug" ) ) { return Level.FINE; }
		if ( level.equalsIgnoreCase( "trace" ) ) { return Level.FINEST; }
		if ( level.equalsIgnoreCase( "error" ) ) { return Level.SEVERE; }
		
		// Return info by default
		return l;
		

	}

	
	/**
	 * Also changes which branch ConsolePrintStream picks, since it keys its output level off the
	 * logger's level.
	 */
	public void changeLevel( Level l ) {
		
		// Change the logging level
		m_console.setLevel( l );
		
	}
	
	/**
	 * A null message throws NullPointerException here, unlike the null-tolerant overloads in
	 * ServerLogger.
	 */
	public static void info( Object source , Object message ) {
		info( source , message.toString() );
	}
	
	public static void info( Object source , String message ) {
		pnl( source , Level.INFO , message );			
	}

	public static void debug( Object source , Object message ) {
		debug( source , message.toString() );
	}
	
	public static void debug( Object source , String message ) {
		pnl( source , Level.FINE , message );			
	}
	
	public static void trace( Object source , Object message ) {
		trace( source , message.toString() );
	}
	
	public static void trace( Object source , String message ) {
		pnl( source , Level.FINEST , message );			
	}
	
	public static void error( Object source , Object message ) {
		error( source , message.toString() );
	}
	
	public static void error( Object source , String message ) {
		pnl( source , Level.SEVERE , message );			
	}
	
	public static void error( Object source , Object message , Exception e ) {
		error( source , message.toString() , e );
	}
	
	/**
	 * Writes the message line first, then the class name, exception message and one line per stack
	 * frame, all at SEVERE.
	 */
	public static void error( Object source , String message , Exception e ) {
		pnl( source , Level.SEVERE , message );			
		error( source , e );
	}
	
	public static void error( Object source , Object message , Throwable t ) {
		error( source , message.toString() , t );
	}
	
	public static void error( Object source , String message , Throwable t ) {
		pnl( source , Level.SEVERE , message );			
		error( source , t );
	}
	
	public static void error( Object source , Exception e ) {
		pnl( source , Level.SEVERE , e.getClass().getSimpleName() );
		pnl( source , Level.SEVERE , e.getMessage() );
		for ( StackTraceElement ste : e.getStackTrace() ) {
			pnl( source , Level.SEVERE , "    " +
					             		 			ste.getClassName() + "." +
					             		 			ste.getMethodName() + "(" + 
					             		 			ste.getLineNumber() + ")" );
		}
	}

	public static void error( Object source , Throwable t ) {
		pnl( source , Level.SEVERE , t.getClass().getSimpleName() );
		pnl( source , Level.SEVERE , t.getMessage() );
		for ( StackTraceElement ste : t.getStackTrace() ) {
			pnl( source , Level.SEVERE , "    " +
					             		 			ste.getClassName() + "." +
					             		 			ste.getMethodName() + "(" + 
					             		 			ste.getLineNumber() + ")" );
		}
	}

	/**
	 * Before setupLogging, output goes to stdout only when m_debug is true, and without the source
	 * prefix; otherwise messages are dropped.
	 */
	private static void pnl( Object source , Level l , String s ) {
		
		if ( m_console != null ) {
			
			// Log with the source class name as prefix
			m_console.log( l , source.getClass().getSimpleName() + " : " + s );
			// Flushed after every record so the file stays current if the process stops; assumes
			// m_fileHandler was set alongside m_console.
			m_fileHandler.flush();
			
		} else {
			
			// Only send to system out if debug is turned on
			if ( m_debug ) System.out.println( s );
			
		}
		
	}
	
	// Inner classes
	public class ConsolePrintStream extends OutputStream {
		
		// private members
		private Logger m_logger = null;

		// Constructor
		public ConsolePrintStream( Logger l ) {
			m_logger = l;
		}

		/**
		 * Each single byte is logged as its own record, so text written one byte at a time yields
		 * one record per character; a lone newline yields nothing.
		 */
		@Override
		public void write(int b) throws IOException {
			
			// Decompose the byte
			String s = "" + (char)b;
			
			// Strip the line end 
			if ( s.endsWith( "\n" ) ) { s = s.substring( 0 , s.length() - 1 ); }
			
			// Log if there is anything in the string
			if ( s.length() > 0 ) {

				// Levels are compared by identity, so only the standard Level constants match; any
				// other level falls through to info.
				if ( m_logger.getLevel() == Level.INFO ) {			
					m_logger.info( s );
				} else if ( m_logger.getLevel() == Level.FINEST ) {			
					m_logger.finest(s);
				} else if ( m_logger.getLevel() == Level.FINE ) {			
					m_logger.fine( s );
				} else if ( m_logger.getLevel() == Level.FINER ) {			
					m_logger.finer( s );
				} else if ( m_logger.getLevel() == Level.SEVERE ) {			
					m_logger.severe( s );
				} else if ( m_logger.getLevel() == Level.WARNING ) {			
					m_logger.warning( s );
				} else { 			
					// Default to info since we cannot be specific
					m_logger.info( s );
				}
				
			}
			
		}

		/**
		 * Decodes with the platform default charset and drops only one trailing newline, so
		 * "a\r\n" logs as "a\r".
		 */
		@Override
		public void write(byte[] b) throws IOException {
			
			// Decompose the byte
			String s = new String( b );			
			
			// Strip the line end 
			if ( s.endsWith( "\n" ) ) { s = s.substring( 0 , s.length() - 1 ); }
			
			// Log if there is anything in the string
			if ( s.length() > 0 ) {

				if ( m_logger.getLevel() == Level.INFO ) {			
					m_logger.info( s );
				} else if ( m_logger.getLevel() == Level.FINEST ) {			
					m_logger.finest(s);
				} else if ( m_logger.getLevel() == Level.FINE ) {			
					m_logger.fine( s );
				} else if ( m_logger.getLevel() == Level.FINER ) {			
					m_logger.finer( s );
				} else if ( m_logger.getLevel() == Level.SEVERE ) {			
					m_logger.severe( s );
				} else if ( m_logger.getLevel() == Level.WARNING ) {			
					m_logger.warning( s );
				} else { 			
					// Default to info since we cannot be specific
					m_logger.info( s );
				}
				
			}
			
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Bounds checks follow the OutputStream contract; the final check catches off + len
			// overflowing past Integer.MAX_VALUE.
			if ( b == null ) {
				throw new NullPointerException();
			} else if ( ( off < 0 ) || ( off > b.length ) || ( len < 0 ) ||
					    ( ( off + len ) > b.length ) || ( ( off + len ) < 0 ) ) {
				throw new IndexOutOfBoundsException();
			} else if ( len == 0 ) {
				return;
			}
			
			// Decompose the byte
			byte b1[] = new byte[ len ];
			// Copies only the requested slice, e.g. off 2, len 3 on a 10-byte buffer takes bytes 2
			// to 4.
			for ( int i = 0 ; i < len ; i++ ) {
				b1[ i ] = b[ off + i ];
			}
			String s = new String( b1 );			
			
			// Strip the line end 
			if ( s.endsWith( "\n" ) ) { s = s.substring( 0 , s.length() - 1 ); }
			
			// Log if there is anything in the string
			if ( s.length() > 0 ) {

				if ( m_logger.getLevel() == Level.INFO ) {			
					m_logger.info( s );
				} else if ( m_logger.getLevel() == Level.FINEST ) {			
					m_logger.finest(s);
				} else if ( m_logger.getLevel() == Level.FINE ) {			
					m_logger.fine( s );
				} else if ( m_logger.getLevel() == Level.FINER ) {			
					m_logger.finer( s );
				} else if ( m_logger.getLevel() == Level.SEVERE ) {			
					m_logger.severe( s );
				} else if ( m_logger.getLevel() == Level.WARNING ) {			
					m_logger.warning( s );
				} else { 			
					// Default to info since we cannot be specific
					m_logger.info( s );
				}
				
			}
			
		}

	}

}
