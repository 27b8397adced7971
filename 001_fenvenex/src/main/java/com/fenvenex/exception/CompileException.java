/*
 * Checked exception subclass of CascadingException whose constructors pass through a message and
 * an optional cause.
 */
package com.fenvenex.exception;

public class CompileException
  extends CascadingException
{
  public CompileException(String message)
  {
    super(message);
  }
  
  public CompileException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
