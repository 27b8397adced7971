package rallemex.iccube.ux.console.queries.init;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.jetbrains.annotations.Nullable;

/**
 * A resource bundle read from a JSON file (e.g. UxConsoleLocalization_fr.json next to the class):
 * the whole parsed content is its single "json" entry.
 */
public class UxJsonResourceBundle extends ResourceBundle {

    private final Object json;

    UxJsonResourceBundle(Object json) {
        this.json = json;
    }

    @Override
    @Nullable
    protected Object handleGetObject(String key) {
        return "json".equals(key) ? json : null;
    }

    @Override
    public Enumeration<String> getKeys() {
        return Collections.enumeration(Collections.singletonList("json"));
    }

    /**
     * Lets ResourceBundle.getBundle look for "json" files instead of classes and properties files.
     */
    public static class Control extends ResourceBundle.Control {

        @Override
        public List<String> getFormats(String baseName) {
            return Collections.singletonList("json");
        }

        @Override
        @Nullable
        public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
                throws IOException {
            String resourceName = toResourceName(toBundleName(baseName, locale), "json");
            InputStream in = loader.getResourceAsStream(resourceName);
            if (in == null) {
                return null;
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Object json = new Gson().fromJson(reader, Object.class);
                return json != null ? new UxJsonResourceBundle(json) : null;
            }
        }
    }
}
