package rallemex.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CdExceptionUtils {

    private CdExceptionUtils() {
    }

    public static String getStackTraceAsString(Throwable ex) {
        final StringWriter sw = new StringWriter();
        try (PrintWriter pw = new PrintWriter(sw)) {
            ex.printStackTrace(pw);
        }
        return sw.toString();
    }
}
