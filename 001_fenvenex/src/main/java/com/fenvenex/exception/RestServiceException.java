/*
 * Checked exception on CascadingException whose constructors forward a message and an optional
 * wrapped cause.
 */
package com.fenvenex.exception;

public class RestServiceException
  extends CascadingException
{
  public RestServiceException(String message)
  {
    super(message);
  }
  
  public RestServiceException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
