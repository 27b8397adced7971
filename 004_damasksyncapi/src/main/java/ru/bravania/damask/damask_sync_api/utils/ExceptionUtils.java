package ru.bravania.damask.damask_sync_api.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

  /**
   * The stack trace of the throwable as printed by printStackTrace.
   */
  public static String getStackTrace(Throwable throwable) {
    if (throwable == null) {
      return "";
    }
    StringWriter sw = new StringWriter();
    throwable.printStackTrace(new PrintWriter(sw, true));
    return sw.toString();
  }
}
