/*
 * Base for server threads: a subclass supplies threadMain as the body, threadStop as its stop
 * action, and loops while keepRunning is true. run serves a started thread, while execute runs the
 * same body on the caller's thread; both log and swallow any failure.
 */
package com.fenvenex.server.main;

import com.fenvenex.exception.LastChanceThreadException;

public abstract class ServerThread extends ServerLogger
{
	/**
	 * Volatile so that a kill from another thread is seen by a loop polling keepRunning.
	 */
	private volatile Boolean m_keepRunning = true;
	
	
	public ServerThread()
	{
		super();
		
		setUncaughtExceptionHandler(new LastChanceThreadException(this.getClass().getSimpleName()));
	}//end constructor
	
	
	public abstract void threadMain();

	protected abstract void threadStop();
	
	public abstract String toString();

	
	public boolean isRunning()
	{
		return(this.m_keepRunning);
	}//end isRunning
	
	
	public void run()
	{
		try
		{
			this.m_keepRunning = true;
			trace( this, "StfwThread: [" + toString() + "] started.");
			threadMain();
			this.m_keepRunning = false;
		}
		catch (Exception e)
		{
			error( this, e );
			e.printStackTrace();
		}
		catch (Throwable t )
		{
			error( this, t );
			t.printStackTrace();
		}//end try
	}//end run
	
	
	public void execute()
	{
		try
		{
			this.m_keepRunning = true;
			info( this, "StfwThread: [" + toString() + "] starting. " + Thread.currentThread().getStackTrace().length + "bytes" );
			threadMain();
			this.m_keepRunning = false;
		}
		catch (Exception e)
		{
			error( this, e );
			e.printStackTrace();
		}
		catch (Throwable t )
		{
			error( this, t );
			t.printStackTrace();
		}//end try
	}//end execute
	
	
	public void kill()
	{
		try
		{
			trace( this, "StfwThread: [" + this.toString() + "] completed.");
			// threadStop runs before the flag is cleared; if it throws, the error is logged and
			// the flag stays set.
			threadStop();
			this.m_keepRunning = false;
		}
		catch (Exception e)
		{
			error( this, e );
		}//end try
	}//end kill

	
	protected boolean keepRunning()
	{
		boolean running = false;
		try
		{
			running = m_keepRunning;
		}
		catch (Exception e)
		{
			error(this, e);
		}//end try
		return(running);
	}//end keepRunning
	
}//end ServerThread
