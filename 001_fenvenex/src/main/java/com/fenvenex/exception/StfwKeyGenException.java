/*
 * Checked exception subclass of CascadingException whose constructors forward a message and an
 * optional cause.
 */
package com.fenvenex.exception;

public class StfwKeyGenException
  extends CascadingException
{
  public StfwKeyGenException(String message)
  {
    super(message);
  }
  
  public StfwKeyGenException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
