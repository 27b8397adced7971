package rallemex.common.utils;

import java.io.InputStream;
import java.net.URL;

import org.jetbrains.annotations.Nullable;

public class CdResourceUtils {

    private CdResourceUtils() {
    }

    /**
     * The resource relative to the package of the class (or absolute when starting with '/'); null
     * when missing.
     */
    @Nullable
    public static URL getResourceAsURL(Class<?> clazz, String resource) {
        return clazz.getResource(resource);
    }

    @Nullable
    public static InputStream getResourceAsStream(Class<?> clazz, String resource) {
        return clazz.getResourceAsStream(resource);
    }
}
