package rallemex.common.babylon;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Translation through resource bundles named after a class (e.g. the bundle of
 * a.b.MyErrorCode is a/b/MyErrorCode[_locale].properties).
 */
public class CdBabylonUtils {

    private static final ResourceBundle.Control CONTROL = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    private CdBabylonUtils() {
    }

    /**
     * Looks the tag up in the bundle of the class, then in the bundles of the fallback classes; the
     * parameters are formatted into the text found (java.text.MessageFormat). When no bundle has
     * the tag, the tag is added to the missings and the very tag instance passed in is returned,
     * so that callers can detect a miss by identity.
     */
    public static String translate(@Nullable Set<String> missings, Locale locale, Class<?> clazz, List<Class<?>> fallbacks, String tag, Serializable... params) {
        String text = lookup(locale, clazz, tag);
        if (text == null) {
            for (Class<?> fallback : fallbacks) {
                text = lookup(locale, fallback, tag);
                if (text != null) {
                    break;
                }
            }
        }
        if (text == null) {
            if (missings != null) {
                missings.add(tag);
            }
            return tag;
        }
        return format(locale, text, params);
    }

    /**
     * The text of the tag in the bundle of the class; null when there is no such bundle or tag.
     */
    @Nullable
    public static String lookup(Locale locale, Class<?> clazz, String tag) {
        final ResourceBundle bundle;
        try {
            final ClassLoader loader = clazz.getClassLoader() != null ? clazz.getClassLoader() : ClassLoader.getSystemClassLoader();
            bundle = ResourceBundle.getBundle(clazz.getName(), locale, loader, CONTROL);
        }
        catch (MissingResourceException ex) {
            return null;
        }
        return bundle.containsKey(tag) ? bundle.getString(tag) : null;
    }

    public static String format(Locale locale, String text, @Nullable Serializable... params) {
        if (params == null || params.length == 0) {
            return text;
        }
        return new MessageFormat(text, locale).format(params);
    }
}
