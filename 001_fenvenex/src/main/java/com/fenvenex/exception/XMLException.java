/*
 * Checked exception extending CascadingException that forwards a message and an optional cause.
 */
package com.fenvenex.exception;

public class XMLException
  extends CascadingException
{
  public XMLException(String message)
  {
    super(message);
  }
  
  public XMLException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
