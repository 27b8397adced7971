package rallemex.common.utils;

import java.lang.reflect.Method;
import java.net.URL;
import java.security.CodeSource;

import org.jetbrains.annotations.Nullable;

public class CdClassUtils {

    private CdClassUtils() {
    }

    /**
     * The public no-argument method of the class; null when the class or the method does not
     * exist.
     */
    @Nullable
    public static Method getMethod(String className, String methodName) {
        try {
            return Class.forName(className).getMethod(methodName);
        }
        catch (ClassNotFoundException | NoSuchMethodException | LinkageError | SecurityException ex) {
            return null;
        }
    }

    /**
     * Where the class was loaded from (its jar or classes folder); null when unknown.
     */
    @Nullable
    public static URL getClassLocation(@Nullable Class<?> clazz) {
        if (clazz == null || clazz.getProtectionDomain() == null) {
            return null;
        }
        final CodeSource source = clazz.getProtectionDomain().getCodeSource();
        return source != null ? source.getLocation() : null;
    }
}
