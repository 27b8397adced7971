package rallemex.iccube.request.log;

import org.jetbrains.annotations.Nullable;

/**
 * Logging verbosity a client may ask for with the request parameter named VERBOSITY().
 */
public enum OlapRequestVerbosity {

    /**
     * No debug logging for the request.
     */
    quiet(false),

    /**
     * Debug logging for the request, even when it is a chatty one.
     */
    verbose(true);

    private final boolean debugEnabled;

    OlapRequestVerbosity(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static String VERBOSITY() {
        return "ic3verbosity";
    }

    /**
     * Null for a missing or unknown value (case-insensitive).
     */
    @Nullable
    public static OlapRequestVerbosity fromParam(@Nullable String value) {
        if (value != null) {
            for (OlapRequestVerbosity verbosity : values()) {
                if (verbosity.name().equalsIgnoreCase(value.trim())) {
                    return verbosity;
                }
            }
        }
        return null;
    }
}
