/*
 * Checked exception extending CascadingException that carries a message and, when one is given, a
 * wrapped cause.
 */
package com.fenvenex.exception;

public class DataConnectionException
  extends CascadingException
{
  public DataConnectionException(String message)
  {
    super(message);
  }
  
  public DataConnectionException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
