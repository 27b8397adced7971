/*
 * Checked exception extending CascadingException that carries a message and an optional cause.
 */
package com.fenvenex.exception;

public class SoapException
  extends CascadingException
{
  public SoapException(String message)
  {
    super(message);
  }
  
  public SoapException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
