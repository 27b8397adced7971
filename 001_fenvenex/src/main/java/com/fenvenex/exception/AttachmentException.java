/*
 * Checked exception built on CascadingException, whose two constructors forward a message and an
 * optional cause.
 */
package com.fenvenex.exception;

public class AttachmentException
  extends CascadingException
{
  public AttachmentException(String message)
  {
    super(message);
  }
  
  public AttachmentException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
