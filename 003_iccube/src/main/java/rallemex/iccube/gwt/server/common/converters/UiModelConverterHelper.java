/*
 * Helpers for turning UI values into Java types; createJavaLocale looks the value up among the
 * locales the runtime offers.
 */
package rallemex.iccube.gwt.server.common.converters;

import java.util.Locale;

/**
 * Abstract converter helping out with common behavior.
 *
 */
public abstract class UiModelConverterHelper {

    public static Locale createJavaLocale(String uiValue) {
        Locale[] locales = Locale.getAvailableLocales();

        // The value must equal Locale.toString exactly, so "en_US" matches but "en-US" does not.
        for (int idx = 0; idx < locales.length; idx++) {
            final Locale locale = locales[idx];
            if (locale.toString().equals(uiValue)) {
                return locale;
            }
        }

        throw new IllegalArgumentException("No locale for [" + uiValue + "]");
    }
}
