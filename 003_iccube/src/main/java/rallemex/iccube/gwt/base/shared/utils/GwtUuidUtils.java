package rallemex.iccube.gwt.base.shared.utils;

import java.util.Random;

/**
 * A set of utils to deal with creation of unique identifiers.
 *
 */
public class GwtUuidUtils {

    /**
     * Internal {@link Random} used to generate identifiers.
     */
    final static         Random RND   = new Random();

    /**
     * Generates a client identifier.
     * <p/>
     * A client UUID is built in the following way: <code>cl_GWT_&lt;simpleClassName&gt;_&lt;currentTimeMillis&gt;_&lt;rand&gt;</code>
     *
     * @param instance
     *          the object instance
     *
     * @return the client identifier
     */
    public static String getClientUUID(Object instance) {
        String prefix = "cl_GWT_";
        // Throws NullPointerException for a null instance; the class part makes ids such as
        // "cl_GWT_Foo_1700_42" readable.
        String simpleName = GwtClassUtils.getSimpleName(instance.getClass()) + "_";
        // Uniqueness rests on the millisecond clock plus a non-negative random int below
        // Integer.MAX_VALUE; two calls in the same millisecond only differ by the random part.
        String rnd = System.currentTimeMillis() + "_" + RND.nextInt(Integer.MAX_VALUE);
        return prefix + simpleName + rnd;
    }
}
