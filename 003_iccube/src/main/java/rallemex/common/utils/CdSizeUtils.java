package rallemex.common.utils;

import java.text.NumberFormat;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Sizes in bytes as text with a binary unit (1 KB = 1024 bytes).
 */
public class CdSizeUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    private CdSizeUtils() {
    }

    /**
     * E.g. 1536 gives "1.50 KB"; negative sizes (unknown) give "n/a".
     */
    public static String format(double bytes) {
        final String[] parts = formatEx_(Locale.ENGLISH, bytes);
        return parts[0] + " " + parts[1];
    }

    public static String format(@Nullable Locale locale, double bytes) {
        return formatEx(locale, bytes);
    }

    public static String formatEx(@Nullable Locale locale, double bytes) {
        final String[] parts = formatEx_(locale, bytes);
        return parts[0] + " " + parts[1];
    }

    /**
     * The value (formatted for the locale) and the unit, e.g. {"1.50", "KB"}.
     */
    public static String[] formatEx_(@Nullable Locale locale, double bytes) {
        if (bytes < 0 || Double.isNaN(bytes)) {
            return new String[]{"n/a", ""};
        }
        int unit = 0;
        double value = bytes;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        final NumberFormat nf = NumberFormat.getNumberInstance(locale != null ? locale : Locale.ENGLISH);
        nf.setGroupingUsed(true);
        nf.setMinimumFractionDigits(unit == 0 ? 0 : 2);
        nf.setMaximumFractionDigits(unit == 0 ? 0 : 2);
        return new String[]{nf.format(value), UNITS[unit]};
    }
}
