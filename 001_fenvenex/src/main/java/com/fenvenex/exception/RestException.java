package com.fenvenex.exception;

public class RestException
  extends CascadingException
{
  public RestException(String message)
  {
    super(message);
  }
  
  public RestException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
