/*
 * Checked exception built on CascadingException whose constructors take a message and, if
 * supplied, the cause that triggered it.
 */
package com.fenvenex.exception;

public class InvalidAddressException
  extends CascadingException
{
  public InvalidAddressException(String message)
  {
    super(message);
  }
  
  public InvalidAddressException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
