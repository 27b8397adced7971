package com.fenvenex.exception;

/**
 * Declares a single getCause method for throwables that expose the cause they wrap.
 */
public abstract interface CascadingThrowable
{
  public abstract Throwable getCause();
}
