/*
 * Checked exception subclass of CascadingException that takes a message and an optional wrapped
 * cause.
 */
package com.fenvenex.exception;

public class DbFileUtilException
  extends CascadingException
{
  public DbFileUtilException(String message)
  {
    super(message);
  }
  
  public DbFileUtilException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
