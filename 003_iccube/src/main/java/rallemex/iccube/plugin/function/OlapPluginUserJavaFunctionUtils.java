package rallemex.iccube.plugin.function;

/**
 * Helpers of the Java MDX functions of the plugins.
 */
public final class OlapPluginUserJavaFunctionUtils {

    private OlapPluginUserJavaFunctionUtils() {
    }

    /**
     * The link to the documentation of the function group a class implements: its javadoc page,
     * e.g. "a.b.Functions" gives "javadoc/a/b/Functions.html".
     */
    public static String getGroupLink(String className) {
        return "javadoc/" + className.replace('.', '/') + ".html";
    }
}
