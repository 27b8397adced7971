package rallemex.common.utils;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.similarity.LevenshteinDistance;
import org.jetbrains.annotations.Nullable;

public class CdStringUtils {

    private CdStringUtils() {
    }

    public static boolean isNullOrBlank(@Nullable String value) {
        return value == null || value.isBlank();
    }

    public static boolean isNotNullAndNotBlank(@Nullable String value) {
        return value != null && !value.isBlank();
    }

    public static boolean isEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The first value neither null nor empty; null if none.
     */
    @Nullable
    public static String coalesceEmpty(@Nullable String... values) {
        return StringUtils.firstNonEmpty(values);
    }

    /**
     * With thousands separators, e.g. 1234567 gives "1,234,567".
     */
    public static String formatNice(long value) {
        return String.format(Locale.ENGLISH, "%,d", value);
    }

    /**
     * With thousands separators and at most two decimals, e.g. 1234.5 gives "1,234.5".
     */
    public static String formatNice(double value) {
        if (value == Math.rint(value) && !Double.isInfinite(value)) {
            return formatNice((long) value);
        }
        final String s = String.format(Locale.ENGLISH, "%,.2f", value);
        return s.endsWith("0") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * Similarity in [0..1] of two names ignoring case and non-alphanumeric characters (1 means the
     * same name): 1 - (Levenshtein distance / length of the longest), e.g. "CountryCode" and
     * "country_code" give 1.
     */
    public static double similarity(@Nullable String s1, @Nullable String s2) {
        final String n1 = normalizeForSimilarity(s1);
        final String n2 = normalizeForSimilarity(s2);
        final int max = Math.max(n1.length(), n2.length());
        if (max == 0) {
            return 1;
        }
        final int distance = LevenshteinDistance.getDefaultInstance().apply(n1, n2);
        return 1.0 - ((double) distance / max);
    }

    private static String normalizeForSimilarity(@Nullable String s) {
        if (s == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder(s.length());
        for (int ii = 0; ii < s.length(); ii++) {
            final char c = s.charAt(ii);
            if (Character.isLetterOrDigit(c)) {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }
}
