package rallemex.common.utils;

/**
 * Escapes names with %XX (hexadecimal code of the character) so that they can be used as file
 * names or path entries; '%' itself is always escaped so that unescaping gives back the name.
 */
public class CdPathEscapeUtils {

    /**
     * Characters not allowed in a file name on the supported systems.
     */
    private static final String FILE_NAME_SPECIALS = "\\/:*?\"<>|%";

    private static final String UUID_NAME_SPECIALS = "|%";

    private static final String SIMPLE_PATH_NAME_SPECIALS = "/%";

    private CdPathEscapeUtils() {
    }

    public static String escapeFileName(String name) {
        return escape(name, FILE_NAME_SPECIALS, true);
    }

    public static String unescapeFileName(String name) {
        return unescape(name);
    }

    /**
     * For names joined with '|'.
     */
    public static String escapeUuidName(String name) {
        return escape(name, UUID_NAME_SPECIALS, false);
    }

    public static String unescapeUuidName(String name) {
        return unescape(name);
    }

    /**
     * For a name used as an entry of a '/' separated path.
     */
    public static String escapeSimplePathName(String name) {
        return escape(name, SIMPLE_PATH_NAME_SPECIALS, false);
    }

    private static String escape(String name, String specials, boolean controls) {
        StringBuilder sb = null;
        for (int ii = 0; ii < name.length(); ii++) {
            final char c = name.charAt(ii);
            if (specials.indexOf(c) != -1 || (controls && c < 0x20)) {
                if (sb == null) {
                    sb = new StringBuilder(name.length() + 8).append(name, 0, ii);
                }
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16))).append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            }
            else if (sb != null) {
                sb.append(c);
            }
        }
        return sb != null ? sb.toString() : name;
    }

    /**
     * Decodes the %XX sequences; a '%' not followed by two hexadecimal digits is kept as is.
     */
    private static String unescape(String name) {
        if (name.indexOf('%') == -1) {
            return name;
        }
        final StringBuilder sb = new StringBuilder(name.length());
        for (int ii = 0; ii < name.length(); ii++) {
            final char c = name.charAt(ii);
            if (c == '%' && ii + 2 < name.length()) {
                final int hi = Character.digit(name.charAt(ii + 1), 16);
                final int lo = Character.digit(name.charAt(ii + 2), 16);
                if (hi != -1 && lo != -1) {
                    sb.append((char) ((hi << 4) | lo));
                    ii += 2;
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
