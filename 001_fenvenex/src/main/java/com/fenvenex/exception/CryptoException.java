/*
 * Checked exception extending CascadingException whose constructors pass a message and an optional
 * cause upward.
 */
package com.fenvenex.exception;

public class CryptoException
  extends CascadingException
{
  public CryptoException(String message)
  {
    super(message);
  }
  
  public CryptoException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
