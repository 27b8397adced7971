package rallemex.common.utils;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class CdLocaleUtils {

    private CdLocaleUtils() {
    }

    /**
     * The locale of a name such as "en", "en_US" or "en-US"; null for a null or blank name.
     */
    @Nullable
    public static Locale fromName(@Nullable String name) {
        return fromName(name, null);
    }

    /**
     * The locale of a name such as "en", "en_US" or "en-US"; the default for a null, blank or
     * unreadable name.
     */
    public static Locale fromName(@Nullable String name, @Nullable Locale defaultLocale) {
        if (name == null || name.isBlank()) {
            return defaultLocale;
        }
        final String[] parts = name.trim().split("[_-]", 3);
        final Locale locale;
        if (parts.length == 1) {
            locale = new Locale(parts[0]);
        }
        else if (parts.length == 2) {
            locale = new Locale(parts[0], parts[1]);
        }
        else {
            locale = new Locale(parts[0], parts[1], parts[2]);
        }
        return locale.getLanguage().isEmpty() ? defaultLocale : locale;
    }
}
