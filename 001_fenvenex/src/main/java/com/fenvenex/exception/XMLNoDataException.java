/*
 * Checked exception built on CascadingException whose constructors pass a message and an optional
 * cause.
 */
package com.fenvenex.exception;

public class XMLNoDataException
  extends CascadingException
{
  public XMLNoDataException(String message)
  {
    super(message);
  }
  
  public XMLNoDataException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
