/*
 * Checked exception subclass of CascadingException that forwards a message and an optional cause
 * to its parent.
 */
package com.fenvenex.exception;

public class KeyGenException
  extends CascadingException
{
  public KeyGenException(String message)
  {
    super(message);
  }
  
  public KeyGenException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
