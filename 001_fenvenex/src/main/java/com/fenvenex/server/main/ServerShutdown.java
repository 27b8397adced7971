/*
 * Keeps a registry of the server's threads by name and, when run, saves the server properties,
 * prints a banner and kills every registered thread. This run overrides the base run, so the empty
 * threadMain and threadStop here do no work. Each kill calls that thread's own threadStop and
 * clears its running flag.
 */
package com.fenvenex.server.main;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public class ServerShutdown extends ServerThread
{
	private ServerObjectSpace globalContext = null;
	/**
	 * Keyed by thread name, so adding a thread whose name is already present replaces the earlier
	 * entry without killing it.
	 */
	private ConcurrentHashMap<String, ServerThread> threadlist = new ConcurrentHashMap<String, ServerThread>();

	
	public ServerShutdown( ServerObjectSpace context )
	{
		super();
		
		globalContext = context;
	}//end constructor
	
	
	public void addThread( ServerThread thread )
	{
		this.threadlist.put( thread.getName(), thread );
	}//end addThread
	
	
	/**
	 * Kills the thread before dropping it, so a removed thread is also stopped.
	 */
	public void removeThread( ServerThread thread )
	{
		thread.kill();
		this.threadlist.remove( thread.getName() );
	}//end removeThread
	
	
	/**
	 * Returns the registry map itself, so callers see its current contents and can change them.
	 */
	public ConcurrentHashMap<String, ServerThread> getThreadList()
	{
		return( this.threadlist );
	}//end getThreadList
	
	
	@Override
	public void threadMain()
	{
	}//end threadMain

	@Override
	protected void threadStop()
	{
	}//end threadStop
	
	
	@Override
	public String toString()
	{
		String info = "Thread List(" + threadlist.size() + ")\n";
		if( ServerLogger.m_logger != null )
		{
			// Names and classes are listed only when the level is exactly FINE; at FINER or FINEST
			// only the count is shown.
			if( ServerLogger.m_logger.getLevel() == Level.FINE )
			{
				Iterator<String> iterator = this.threadlist.keySet().iterator();
				String key;
				while( iterator.hasNext() )
				{
					key = iterator.next();
					info = info + "  " + key + " [" + this.threadlist.get(key).getClass().getSimpleName() + "]\n";
				}//end while
			}//end if
		}//end log
		return info;
	}//end toString
	
	
	@Override
	public void run()
	{
		System.out.println("--------------------------------------------------------------------");

		//write the properties back out to disk so they get sync'd back
		ServerPropertyUtil.saveProps( globalContext );
		
		info(this, "+------------------------------------------------------------------+");
		info(this, "|                    FenveNex Remote Server                        |");
		info(this, "+- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - + ");
		info(this, "| Server Version: 1.0|" );
		info(this, "|      Server ID: |" );
		info(this, "|                                                                  |");
		info(this, "|                       Property of FenveNex                       |" );
		info(this, "|             (c) 2025 - present, All Rights Reserved              |" );
		info(this, "+------------------------------------------------------------------+");
		
		System.out.println("");
		System.out.println("FenveNex Remote Server Shutting Down");
		
		Iterator<String> iterator = this.threadlist.keySet().iterator();
		String key;
			
		while( iterator.hasNext())
		{
			key = iterator.next();
			this.threadlist.get(key).kill();
		}//end while
	
		info(this, "Shutdown complete.");
		System.out.println("Shutdown complete.");		
	}//end run
	
}//end ServerShutdown
