/*
 * Checked exception on CascadingException whose two constructors forward a message and an optional
 * cause upward.
 */
package com.fenvenex.exception;

public class DataParseException
  extends CascadingException
{
  public DataParseException(String message)
  {
    super(message);
  }
  
  public DataParseException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
