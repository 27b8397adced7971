package com.fenvenex.server.main;

import com.fenvenex.utilities.string.StringUtil;

import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * ServerLogger aids the server in formatted and organized
 * log message generation.
 * 
 */
public class ServerLogger extends ServerAnnotation {

	/**
	 * Object space from which pnl recovers the logger under "serverlogger" when m_logger is null.
	 */
	public static ServerObjectSpace loggerGlobalContext = null;

	// Static members
	public static boolean  m_debug       				= true ;	// Print to stdout when no logger can be located

	private static String  m_loggerName	 				= null ;
	public  static Logger  m_logger      				= null ;
	public  static Handler m_fileHandler 				= null ;	 
	private static String  m_logFile     				= null ;
	private static int     m_limit                      = 0    ;
	private static int     m_numFiles                   = 0    ;
	private static Level   m_level  	 				= null ;
	
	// Constructor
	public ServerLogger() {
		
		// Build the base object structure
		super();
		
	} 
	
	// Protected Methods
	protected Logger getLogger( ) { 
		return m_logger;
	}
	
	/**
	 * Sets up the server logger, then a console logger whose file name swaps "server" for
	 * "console", and redirects System.out and System.err into it.
	 */
	protected Logger setupLogging( String loggerName ,
			                             String logFile  ,
			                             Level  level    ,
			                             int    limit    ,
			                             int    numFiles ) throws IOException {
		// Stash the parameters needed to reset the logging action
		m_loggerName = loggerName;
		m_logFile    = logFile;      
		m_limit      = limit;        
		m_numFiles   = numFiles;     
		m_level      = level  ;     
		
		// Create the server logger
		m_logger = Logger.getLogger( m_loggerName ); 
		
		// Create the file handler object and have it log using our formatter
	    m_fileHandler = new FileHandler( m_logFile, m_limit, m_numFiles );
	    
	    // Set the menagerie of values
	    m_logger.setLevel( m_level );
	    
	    // Add our special handler for console messages
	    m_logger.addHandler( new ServerLogHandler() );
	    
	    // Set a formatter and filter for the log file
	    m_fileHandler.setFormatter( new ServerLogFormatter() );
	    m_fileHandler.setFilter(    new ServerLogFilter() );
	    m_logger.addHandler(        m_fileHandler );

	    // Setup a console log
		ServerConsoleHandler r 			= new ServerConsoleHandler();
		// Only the first "server" substring in the file name is relevant if present; a path without
		// "server" makes both handlers target the same file pattern.
		PrintStream p 					= r.setupLogging(  "Console",consoleLogFile( m_logFile ),
                                  						   m_level, m_limit, m_numFiles );

		// Swap the console output to our log
		System.setOut( p );
		// After this, anything printed to stdout or stderr, including the m_debug fallback,
		// becomes a console log record.
		System.setErr( p );
	    
	    // We are up and away! 
	    m_logger.log(  Level.INFO, "Logging initialized" );
	    
	    // Return the logger instance to the caller.
	    return m_logger;
	    
	}
	
	private static String consoleLogFile( String f ) {
		int i = Math.max( f.lastIndexOf( '/' ), f.lastIndexOf( '\\' ) ) + 1;
		return f.substring( 0, i ) + f.substring( i ).replaceFirst( "server" , "console" );
	}
	
	/**
	 * Rebuilds only the server logger; the console redirection from setupLogging stays as it was.
	 */
	protected void resetLogging( ) throws IOException {
		
		// Create the server logger
		m_logger = Logger.getLogger( m_loggerName ); 
		for ( Handler h : m_logger.getHandlers() ) { m_logger.removeHandler( h ); }
		if ( m_fileHandler != null ) { m_fileHandler.close(); }
		
		// Create the file handler object and have it log using our formatter
	    m_fileHandler = new FileHandler( m_logFile, m_limit, m_numFiles );
	    
	    // Set the menagerie of values
	    m_logger.setLevel( m_level );
	    
	    // Add our special handler for console messages
	    m_logger.addHandler( new ServerLogHandler() );
	    
	    // Set a formatter and filter for the log file
	    m_fileHandler.setFormatter( new ServerLogFormatter() );
	    m_fileHandler.setFilter(    new ServerLogFilter() );
	    m_logger.addHandler(        m_fileHandler );

	    // We are up and away! 
	    m_logger.log(  Level.INFO, "Logging initialized" );
	    
	}
	
	/**
	 * Same mapping as ServerConsoleHandler.resolveLevel plus "config" for CONFIG; unknown, null or
	 * empty text gives INFO.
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
		if ( level.equalsIgnoreCase( "config" ) ) { return Level.CONFIG; }
		
		// Return info by default
		return l;
		

	}

	
	public void changeLevel( Level l ) {
		
		// Change the logging level
		m_logger.setLevel( l );
		
	}
	
	/**
	 * Null messages become empty strings here, so these overloads never throw on a null message.
	 */
	public static void info( Object source , Object message ) {
		info( source , (message == null ? "" : message.toString()) );
	}
	
	public static void info( Object source , String message ) {
		pnl( source , Level.INFO , (message == null ? "" : message) );			
	}

	public static void info( Object source , Exception e ) {
		pnl( source , Level.INFO , e.getClass().getSimpleName() );
		pnl( source , Level.INFO , e.getMessage() );
		for ( StackTraceElement ste : e.getStackTrace() ) {
			pnl( source , Level.INFO , "    " +
					             		 			ste.getClassName() + "." +
					             		 			ste.getMethodName() + "(" + 
					             		 			ste.getLineNumber() + ")" );
		}
	}

	/**
	 * Logs the message and the exception trace at INFO rather than SEVERE.
	 */
	public static void info( Object source , String message , Exception e ) {
		pnl( source , Level.INFO , (message == null ? "" : message) );			
		pnl( source , Level.INFO , e.getClass().getSimpleName() );
		pnl( source , Level.INFO , e.getMessage() );
		for ( StackTraceElement ste : e.getStackTrace() ) {
			pnl( source , Level.INFO , "    " +
					             		 			ste.getClassName() + "." +
					             		 			ste.getMethodName() + "(" + 
					             		 			ste.getLineNumber() + ")" );
		}
	}

	public static void config( Object source , Object message ) {
		config( source , (message == null ? "" : message.toString()) );
	}
	
	/**
	 * CONFIG records still reach ServerLogHandler but are filtered out of the log file.
	 */
	public static void config( Object source , String message ) {
		pnl( source , Level.CONFIG , (message == null ? "" : message) );			
	}

	public static void debug( Object source , Object message ) {
		debug( source , (message == null ? "" : message.toString()) );
	}
	
	public static void debug( Object source , String message ) {
		pnl( source , Level.FINE , (message == null ? "" : message) );			
	}
	
	public static void trace( Object source , Object message ) {
		trace( source , (message == null ? "" : message.toString()) );
	}
	
	public static void trace( Object source , String message ) {
		pnl( source , Level.FINEST , (message == null ? "" : message) );			
	}
	
	public static void error( Object source , Object message ) {
		error( source , (message == null ? "" : message.toString()) );
	}
	
	public static void error( Object source , String message ) {
		pnl( source , Level.SEVERE , (message == null ? "" : message) );			
	}
	
	/**
	 * Unlike the two-argument overloads, a null message throws NullPointerException here.
	 */
	public static void error( Object source , Object message , Exception e ) {
		error( source , message.toString() , e );
	}
	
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
	 * Order of fallbacks: the static logger, then the one stored in the global context, then
	 * stdout when m_debug is set.
	 */
	private static void pnl( Object source , Level l , String s ) {
		
		// Without a logger or a global context to fetch one from, there is
		// no way to locate the logger required.
		if ( m_logger != null ) {
			
			// Log with the source class name as prefix
			m_logger.log( l, source.getClass().getSimpleName() + " : " + s );
			m_fileHandler.flush();
			
		} else {
			
			// Attempt to revive our logger 
			if ( loggerGlobalContext != null ) {
				
				// Revive the logger from the object space
				m_logger = (Logger) loggerGlobalContext.get( "serverlogger" );
				
				// Lets try again now that we hopefully have a resuscitated logger
				m_logger.log( l, source.getClass().getSimpleName() + " : " + s );
				// Relies on m_fileHandler having been set by an earlier setup, since only the
				// logger is recovered from the object space.
				m_fileHandler.flush();				
				
			} else {
			
				// Only send to system out if debug is turned on - a desperate measure at this point
				if ( m_debug ) System.out.println( s );

			}
	
		}
		
	}
	
}
