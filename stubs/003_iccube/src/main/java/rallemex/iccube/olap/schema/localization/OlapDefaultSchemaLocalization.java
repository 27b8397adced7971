// Stand-in for the OLAP engine's OlapDefaultSchemaLocalization: the engine is not part of this build.
package rallemex.iccube.olap.schema.localization;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.LinkedHashSet;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * The translations read from the localization table of a schema (added by the builder); a tag without a value for a
 * locale takes the one of the fallback locale (if any).
 */
public class OlapDefaultSchemaLocalization extends OlapSchemaLocalization {

    @Nullable
    private final String fallbackLocale;
    private final Map<String, Map<String, String>> values = new LinkedHashMap<>();

    public OlapDefaultSchemaLocalization(@Nullable final Locale fallbackLocale) {
        this.fallbackLocale = fallbackLocale != null ? fallbackLocale.toString() : null;
    }

    public synchronized void addValue(final String locale, final String tag, final String value) {
        values.computeIfAbsent(locale, l -> new LinkedHashMap<>()).put(tag, value);
    }

    @Override
    public synchronized Collection<String> getLocaleNames() {
        return new LinkedHashSet<>(values.keySet());
    }

    @Override
    public synchronized Collection<String> getTags(final String locale) {
        final Map<String, String> tags = values.get(locale);
        return tags != null ? new LinkedHashSet<>(tags.keySet()) : Collections.emptySet();
    }

    @Override
    @Nullable
    public synchronized String getValue(final String locale, final String tag) {
        final Map<String, String> tags = values.get(locale);
        final String value = tags != null ? tags.get(tag) : null;
        if (value == null && fallbackLocale != null && !fallbackLocale.equals(locale)) {
            final Map<String, String> fallback = values.get(fallbackLocale);
            return fallback != null ? fallback.get(tag) : null;
        }
        return value;
    }
}
