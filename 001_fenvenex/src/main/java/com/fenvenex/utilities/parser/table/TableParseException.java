/*
 * Parser error that hands its message and optional cause straight to CascadingException.
 */
package com.fenvenex.utilities.parser.table;

import com.fenvenex.exception.CascadingException;

public class TableParseException extends CascadingException
{
  public TableParseException(String msg)
  {
    super(msg);
  }

  public TableParseException(String msg, Throwable ex)
  {
    super(msg, ex);
  }
}
