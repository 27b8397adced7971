package rallemex.common.locale;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Maps the Windows language identifiers (LCID) to Java locales.
 */
public class CdLanguageIdentifierHelper {

    private static volatile Map<Integer, Locale> LOCALES = Collections.emptyMap();

    private CdLanguageIdentifierHelper() {
    }

    /**
     * Builds the table of the known identifiers (called once at startup; also done on first use).
     */
    public static synchronized void setup() {
        if (!LOCALES.isEmpty()) {
            return;
        }
        final Map<Integer, Locale> locales = new HashMap<>();
        final Object[][] table = {
                {1025, "ar-SA"}, {1026, "bg-BG"}, {1027, "ca-ES"}, {1028, "zh-TW"}, {1029, "cs-CZ"}, {1030, "da-DK"},
                {1031, "de-DE"}, {1032, "el-GR"}, {1033, "en-US"}, {1034, "es-ES"}, {1035, "fi-FI"}, {1036, "fr-FR"},
                {1037, "he-IL"}, {1038, "hu-HU"}, {1039, "is-IS"}, {1040, "it-IT"}, {1041, "ja-JP"}, {1042, "ko-KR"},
                {1043, "nl-NL"}, {1044, "nb-NO"}, {1045, "pl-PL"}, {1046, "pt-BR"}, {1048, "ro-RO"}, {1049, "ru-RU"},
                {1050, "hr-HR"}, {1051, "sk-SK"}, {1053, "sv-SE"}, {1054, "th-TH"}, {1055, "tr-TR"}, {1057, "id-ID"},
                {1058, "uk-UA"}, {1060, "sl-SI"}, {1061, "et-EE"}, {1062, "lv-LV"}, {1063, "lt-LT"}, {1066, "vi-VN"},
                {1081, "hi-IN"}, {2052, "zh-CN"}, {2055, "de-CH"}, {2057, "en-GB"}, {2058, "es-MX"}, {2060, "fr-BE"},
                {2064, "it-CH"}, {2067, "nl-BE"}, {2070, "pt-PT"}, {3079, "de-AT"}, {3081, "en-AU"}, {3082, "es-ES"},
                {3084, "fr-CA"}, {4105, "en-CA"}, {4108, "fr-CH"}, {5127, "de-LI"}, {5129, "en-NZ"}, {5132, "fr-LU"},
                {6153, "en-IE"}, {7177, "en-ZA"}, {4103, "de-LU"}, {16393, "en-IN"}
        };
        for (Object[] entry : table) {
            locales.put((Integer) entry[0], Locale.forLanguageTag((String) entry[1]));
        }
        LOCALES = locales;
    }

    /**
     * The locale of the identifier; the default locale for none, a neutral/default identifier or
     * an unknown one.
     */
    public static Locale toJavaLocale(Locale defaultLocale, @Nullable CdLanguageIdentifier identifier) {
        if (identifier == null || identifier.isDefault()) {
            return defaultLocale;
        }
        if (LOCALES.isEmpty()) {
            setup();
        }
        final Locale locale = LOCALES.get(identifier.getLcid());
        return locale != null ? locale : defaultLocale;
    }
}
