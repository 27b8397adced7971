package rallemex.iccube.server.loggers;

import rallemex.common.utils.CdStringUtils;

import org.apache.logging.log4j.Level;
import org.jetbrains.annotations.Nullable;

/**
 * Log level names as chosen in the UI.
 */
public abstract class OlapLoggerLevel {
    private OlapLoggerLevel() {}

    /**
     * A null or blank name gives null (no override); an unknown name throws IllegalArgumentException.
     * The name is case-insensitive, e.g. "debug" gives DEBUG.
     */
    @Nullable
    public static Level level(@Nullable String name) {
        if (CdStringUtils.isNullOrBlank(name)) {
            return null;
        }
        return Level.valueOf(name);
    }
}
