/*
 * Checked exception on CascadingException whose constructors pass a message, and optionally a
 * cause, to its parent.
 */
package com.fenvenex.exception;

public class ExecutionException
  extends CascadingException
{
  public ExecutionException(String message)
  {
    super(message);
  }
  
  public ExecutionException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
