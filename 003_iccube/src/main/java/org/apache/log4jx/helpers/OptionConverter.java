package org.apache.log4jx.helpers;

/**
 * Converts option strings of the appenders.
 */
public class OptionConverter {

    private OptionConverter() {
    }

    /**
     * Reads a size such as "512", "10KB", "2MB" or "1GB" (suffix case-insensitive); returns
     * defaultValue when the value is null or not a number.
     */
    public static long toFileSize(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        String s = value.trim().toUpperCase();
        long multiplier = 1;
        int index;

        if ((index = s.indexOf("KB")) != -1) {
            multiplier = 1024;
            s = s.substring(0, index);
        } else if ((index = s.indexOf("MB")) != -1) {
            multiplier = 1024 * 1024;
            s = s.substring(0, index);
        } else if ((index = s.indexOf("GB")) != -1) {
            multiplier = 1024 * 1024 * 1024;
            s = s.substring(0, index);
        }

        try {
            return Long.parseLong(s.trim()) * multiplier;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
