/*
 * Checked exception built on CascadingException that carries a message and, through the second
 * constructor, a cause.
 */
package com.fenvenex.exception;

public class AuthenticationException
  extends CascadingException
{
  public AuthenticationException(String message)
  {
    super(message);
  }
  
  public AuthenticationException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
