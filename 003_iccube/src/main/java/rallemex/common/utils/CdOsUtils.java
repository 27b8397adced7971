package rallemex.common.utils;

import java.util.Locale;

public class CdOsUtils {

    private CdOsUtils() {
    }

    public static String getOsName() {
        return System.getProperty("os.name", "unknown");
    }

    public static boolean isLinux() {
        return getOsName().toLowerCase(Locale.ENGLISH).startsWith("linux");
    }

    public static boolean isMac() {
        return getOsName().toLowerCase(Locale.ENGLISH).startsWith("mac");
    }
}
