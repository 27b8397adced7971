package rallemex.iccube.gwt.base.shared.utils;

/**
 * A set of utils for {@link Class} manipulation.
 *
 */
public class GwtClassUtils {

    /**
     * Returns the simple class name corresponding to the canonical name of the specified class.
     *
     * @param clazz
     *          class to get the simple name from
     *
     * @return the simple class name
     */
    public static String getSimpleName(Class<?> clazz) {
        // Class.getName uses '$' for nested classes, so "a.B$C" comes back as "B$C", not "C".
        return getSimpleName(clazz.getName());
    }

    /**
     * Returns the simple class name corresponding to the specified canonical name.
     *
     * @param className
     *          the canonical class name to process
     *
     * @return the simple class name
     */
    public static String getSimpleName(String className) {
        // A null name gives the literal text "null" rather than throwing.
        if (className == null) {
            return "null";
        }

        // A name with no dot yields lastIndexOf of -1, so the substring starts at 0 and the whole
        // name comes back; "a.b.Foo" gives "Foo".
        return className.substring(className.lastIndexOf(".") + 1, className.length());
    }
}
