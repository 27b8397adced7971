/*
 * Checked exception extending CascadingException whose two constructors pass through a message
 * and, optionally, a wrapped cause.
 */
package com.fenvenex.exception;

public class PbcsOperationException
  extends CascadingException
{
  public PbcsOperationException(String message)
  {
    super(message);
  }
  
  public PbcsOperationException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
