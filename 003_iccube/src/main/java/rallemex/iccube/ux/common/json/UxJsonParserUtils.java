/*
 * Reads typed values out of parsed JSON held as nested maps and lists, addressing each value by a
 * dotted name such as "a.b.c". Every reader splits the name and walks all segments but the last
 * through nested maps with extractMap, then looks up the last segment in the map it reaches. A
 * missing step or value gives null, false for booleans, or an empty list for string arrays. A step
 * or value of the wrong shape throws a RuntimeException.
 */
package rallemex.iccube.ux.common.json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class UxJsonParserUtils {
    private UxJsonParserUtils() {}

    public static @Nullable Map<?, ?> parseAsMap(Object json, String name) {
        String[] path = asPath(name);

        Map<?, ?> fields = extractMap(json,path);

        if (fields==null) {
            return null;
        }
        else {
            Object value = fields.get(last(path));

            if (value==null) {
                return null;
            }
            else {
                return asMap(value);
            }
        }
    }

    public static @Nullable List<?> parseAsArray(Object json, String name) {
        String[] path = asPath(name);

        Map<?, ?> fields = extractMap(json,path);

        if (fields==null) {
            return null;
        }
        else {
            Object value = fields.get(last(path));

            if (value==null) {
                return null;
            }
            else {
                return asArray(value);
            }
        }
    }

    /**
     * Never returns null: a missing array gives an empty list, null entries are dropped and the
     * others become their String.valueOf text.
     */
    public static List<String> parseAsArrayOfString(Map<?, ?> jFields, String name) {
        List<?> values = parseAsArray(jFields,name);

        List<String> strings = new ArrayList<>();

        if (values!=null) {
            for (Object value : values) {
                if (value!=null) {
                    strings.add(String.valueOf(value));
                }
            }
        }

        return strings;
    }

    public static @Nullable String parseAsString(Object json, String name) {
        String[] path = asPath(name);

        Map<?, ?> fields = extractMap(json,path);

        if (fields==null) {
            return null;
        }
        else {
            Object value = fields.get(last(path));

            if (value==null) {
                return null;
            }
            else {
                return String.valueOf(value);
            }
        }
    }

    public static boolean parseAsBoolean(Object json, String name) {
        String[] path = asPath(name);

        Map<?, ?> fields = extractMap(json,path);

        if (fields==null) {
            return false;
        }
        else {
            Object value = fields.get(last(path));

            if (value==null) {
                return false;
            }
            else {
                // Only text equal to "true", ignoring case, yields true; a value such as 1 or
                // "yes" yields false.
                return Boolean.valueOf(String.valueOf(value));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static @Nullable Map<?, ?> extractMap(Object json, String[] path) {
        if (json==null) {
            return null;
        }
        else {
            Map<?, ?> fields;

            fields = asMap(json);

            // For "a.b.c" the loop visits a and b only and returns the map under b, where the
            // caller reads c; a single-segment name returns the root map itself.
            for (int ii = 0; ii<path.length-1; ii++) {
                Object field = fields.get(path[ii]);

                if (field==null) {
                    return null;
                }
                else {
                    // A present but non-map intermediate field throws here rather than returning
                    // null.
                    fields = asMap(field);
                }
            }

            return fields;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<?, ?> asMap(Object json) {
        if (json instanceof Map) {
            return (Map<?, ?>)json;
        }
        else {
            throw new RuntimeException("JSON: field type mismatch (expected: map) (actual: "+(json!=null ? json.getClass().getName() : "<null>"));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<?> asArray(Object json) {
        if (json instanceof List) {
            return (List<?>)json;
        }
        else {
            throw new RuntimeException("JSON: field type mismatch (expected: list) (actual: "+(json!=null ? json.getClass().getName() : "<null>"));
        }
    }

    private static String[] asPath(String name) {
        // The dot is escaped because split takes a regular expression.
        return name.split("\\.");
    }

    private static String last(String[] path) {
        return path[path.length-1];
    }
}
