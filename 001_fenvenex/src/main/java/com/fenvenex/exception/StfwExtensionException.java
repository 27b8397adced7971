/*
 * Checked exception built on CascadingException whose two constructors pass a message and, when
 * supplied, a cause upward.
 */
package com.fenvenex.exception;

public class StfwExtensionException
  extends CascadingException
{
  public StfwExtensionException(String message)
  {
    super(message);
  }
  
  public StfwExtensionException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
