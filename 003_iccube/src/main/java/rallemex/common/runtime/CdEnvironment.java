package rallemex.common.runtime;

import org.jetbrains.annotations.Nullable;

public class CdEnvironment {

    private CdEnvironment() {
    }

    /**
     * The environment variable; null when not set.
     */
    @Nullable
    public static String getEnv(String name) {
        return System.getenv(name);
    }
}
