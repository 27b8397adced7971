/*
 * Base checked exception for the package. It hands only the message to Exception, keeps the cause
 * in its own field, and returns that field from a final getCause that subclasses cannot change.
 */
package com.fenvenex.exception;

public class CascadingException
  extends Exception
  implements CascadingThrowable
{
  private final Throwable m_throwable;
  
  public CascadingException(String message)
  {
    this(message, null);
  }
  
  public CascadingException(String message, Throwable cause)
  {
    super(message);
    // The cause may be null, as it is when the one-argument constructor is used.
    this.m_throwable = cause;
  }
  
  public final Throwable getCause()
  {
    return this.m_throwable;
  }
}
