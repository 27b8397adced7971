/*
 * Shared constants for remote requests: integer status codes 0 to 10, a display name and a color
 * for each status, and three command names. A status value indexes statusNames and statusColors
 * directly, so both arrays hold 11 entries in code order.
 */
package com.fenvenex.utilities.remote;

public interface RemoteConstants
{
  /**
   * Progress of a request before it finishes.
   */
  public static final int              REQUSTED                 = 0;
  public static final int              ACCEPTED                 = 1;
  public static final int              RUNNING                  = 2;

  /**
   * Outcomes of a finished request.
   */
  public static final int              SUCCESS                  = 3;
  public static final int              WARNING                  = 4;
  public static final int              ERROR                    = 5;
  public static final int              EXCEPTION                = 6;

  public static final int              INTERRUPTED              = 7;
  public static final int              ABANDONED                = 8;
  public static final int              DAEMON                   = 9;

  /* A query which returned no data */
  public static final int              NO_DATA                  = 10;

  public static final String           COMMAND_REGISTER         = "register";
  public static final String           COMMAND_QUERY            = "query";
  public static final String           COMMAND_PUSH             = "push";

  /**
   * For example, ERROR (5) shows as "Error" in "red". A new code needs an entry appended to both
   * arrays at its index.
   */
  public static final String[]         statusNames      = { "Requested", "Accepted", "Running", "Success", "Warning", "Error", "Exception", "Interrupted", "Abandoned", "Daemon", "No data" };
  public static final String[]         statusColors     = { "lightblue", "lightgreen", "blue", "green", "orange", "red", "darkred", "black", "purple", "gray", "lightgreen" };


}
