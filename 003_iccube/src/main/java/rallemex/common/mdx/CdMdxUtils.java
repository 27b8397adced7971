package rallemex.common.mdx;

import org.jetbrains.annotations.Nullable;

public class CdMdxUtils {

    private CdMdxUtils() {
    }

    /**
     * The name as the content of an MDX bracketed identifier: ']' is doubled (e.g. "a]b" gives
     * "a]]b", to be written as "[a]]b]").
     */
    public static String escape(String name) {
        return name.replace("]", "]]");
    }

    /**
     * The value as a CSV field: within double quotes, double quotes doubled; empty for null.
     */
    public static String escapeForCSV(@Nullable String value) {
        if (value == null) {
            return "";
        }
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /**
     * The statement on a single line (line breaks and tabs as spaces).
     */
    public static String escapeForLOG(@Nullable String statement) {
        if (statement == null) {
            return "";
        }
        return statement.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ').replace('\t', ' ');
    }
}
