package com.fenvenex.exception;

import com.fenvenex.server.main.ServerLogger;

/**
 * Last-chance handler set on every server thread: an exception nothing else caught is logged
 * with the name of the thread's class instead of vanishing with the thread.
 */
public class LastChanceThreadException
  implements Thread.UncaughtExceptionHandler
{
  private final String m_threadName;
  
  public LastChanceThreadException(String threadName)
  {
    this.m_threadName = threadName;
  }
  
  public void uncaughtException(Thread thread, Throwable throwable)
  {
    ServerLogger.error(this, "Uncaught exception in thread [" + this.m_threadName + "] (" + thread.getName() + ")", throwable);
  }
  
  public String toString()
  {
    return this.m_threadName;
  }
}
