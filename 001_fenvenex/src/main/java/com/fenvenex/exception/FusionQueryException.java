/*
 * Checked exception extending CascadingException whose two constructors forward a message and an
 * optional cause.
 */
package com.fenvenex.exception;

public class FusionQueryException
  extends CascadingException
{
  public FusionQueryException(String message)
  {
    super(message);
  }
  
  public FusionQueryException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
