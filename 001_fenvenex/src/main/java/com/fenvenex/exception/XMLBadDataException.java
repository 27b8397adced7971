/*
 * Checked exception on CascadingException whose constructors take a message and an optional
 * wrapped cause.
 */
package com.fenvenex.exception;

public class XMLBadDataException
  extends CascadingException
{
  public XMLBadDataException(String message)
  {
    super(message);
  }
  
  public XMLBadDataException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
