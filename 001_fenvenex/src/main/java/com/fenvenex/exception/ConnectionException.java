/*
 * Checked exception on CascadingException whose constructors take a message, with or without a
 * wrapped cause.
 */
package com.fenvenex.exception;

public class ConnectionException
  extends CascadingException
{
  public ConnectionException(String message)
  {
    super(message);
  }
  
  public ConnectionException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
