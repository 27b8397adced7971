package rallemex.common.utils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class CdTimeUtils {

    private static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";

    private static final String SERVER_TIME_FOR_REQUEST = "yyyy-MM-dd HH:mm:ss.SSS";

    private static final String SERVER_TIME_FOR_JAVASCRIPT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    /**
     * Set when "today" is redefined (e.g. for MDX date functions); null otherwise.
     */
    @Nullable
    private static volatile org.joda.time.LocalDate redefinedToday;

    private CdTimeUtils() {
    }

    @Nullable
    public static org.joda.time.LocalDate redefinedToday() {
        return redefinedToday;
    }

    public static void redefineToday(@Nullable org.joda.time.LocalDate today) {
        redefinedToday = today;
    }

    /**
     * A duration, e.g. 3723004 gives "1h 2m 3s 4ms" and 250 gives "250ms".
     */
    public static String formatMillis(long ms) {
        return formatMillis(null, " ", ms);
    }

    public static String formatMillis(@Nullable Locale locale, long ms) {
        return formatMillis(locale, " ", ms);
    }

    /**
     * A duration with its parts (days, hours, minutes, seconds, milliseconds; zero parts left out)
     * joined by the separator; the numbers are formatted for the locale when given.
     */
    public static String formatMillis(@Nullable Locale locale, String separator, long ms) {
        final NumberFormat nf = NumberFormat.getIntegerInstance(locale != null ? locale : Locale.ENGLISH);
        final String sign = ms < 0 ? "-" : "";
        long rest = Math.abs(ms);
        final long days = rest / 86_400_000L;
        rest %= 86_400_000L;
        final long hours = rest / 3_600_000L;
        rest %= 3_600_000L;
        final long minutes = rest / 60_000L;
        rest %= 60_000L;
        final long seconds = rest / 1000L;
        final long millis = rest % 1000L;

        final List<String> parts = new ArrayList<>();
        if (days > 0) parts.add(nf.format(days) + "d");
        if (hours > 0) parts.add(hours + "h");
        if (minutes > 0) parts.add(minutes + "m");
        if (seconds > 0) parts.add(seconds + "s");
        if (millis > 0 || parts.isEmpty()) parts.add(millis + "ms");
        return sign + String.join(separator, parts);
    }

    /**
     * The milliseconds as a plain number.
     */
    public static String formatMillisA(long ms) {
        return Long.toString(ms);
    }

    /**
     * The time elapsed since the start (System.currentTimeMillis()).
     */
    public static String formatMillisEx(long startMS) {
        return formatMillis(System.currentTimeMillis() - startMS);
    }

    /**
     * A duration given in nanoseconds, e.g. 1500000 gives "1.500ms".
     */
    public static String formatNanos(long nanos) {
        if (Math.abs(nanos) < 1_000_000_000L) {
            return String.format(Locale.ENGLISH, "%.3fms", nanos / 1_000_000.0);
        }
        return formatMillis(nanos / 1_000_000L);
    }

    /**
     * The time elapsed since the start (System.nanoTime()).
     */
    public static String formatNanosEx(long startNS) {
        return formatNanos(System.nanoTime() - startNS);
    }

    public static String formatServerTime(@Nullable Date date) {
        return date != null ? new SimpleDateFormat(SERVER_TIME).format(date) : "";
    }

    public static String formatServerTimeForRequest(@Nullable Date date) {
        return date != null ? new SimpleDateFormat(SERVER_TIME_FOR_REQUEST).format(date) : "";
    }

    /**
     * ISO 8601 with the server time zone offset, e.g. "2024-03-01T10:15:30.000+01:00".
     */
    public static String formatServerTimeForJavascript(@Nullable Date date) {
        return date != null ? new SimpleDateFormat(SERVER_TIME_FOR_JAVASCRIPT).format(date) : "";
    }

    public static java.time.LocalDate toJavaLocalDate(org.joda.time.LocalDate date) {
        return java.time.LocalDate.of(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
    }

    public static java.time.LocalDateTime toJavaLocalDateTime(org.joda.time.LocalDateTime dateTime) {
        return java.time.LocalDateTime.of(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(),
                dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), dateTime.getSecondOfMinute(), dateTime.getMillisOfSecond() * 1_000_000);
    }
}
