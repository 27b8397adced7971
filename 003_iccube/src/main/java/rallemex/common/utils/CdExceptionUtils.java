package rallemex.common.utils;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class CdExceptionUtils {

    private CdExceptionUtils() {
    }

    public static String getStackTraceAsString(Throwable ex) {
        return ExceptionUtils.getStackTrace(ex);
    }
}
