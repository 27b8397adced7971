package ru.bravania.damask.damask_sync_api.utils;

public class ExceptionUtils {

  /**
   * The stack trace of the throwable as printed by printStackTrace.
   */
  public static String getStackTrace(Throwable throwable) {
    if (throwable == null) {
      return "";
    }
    return org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(throwable);
  }
}
