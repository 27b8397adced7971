package rallemex.iccube.babylon;

import rallemex.common.babylon.CdBabylonService;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Texts of the OLAP server (bundle named after this class) in one language.
 */
public class OlapBabylonService extends CdBabylonService {

    public static final OlapBabylonService ENGLISH = new OlapBabylonService(Locale.ENGLISH);

    public OlapBabylonService(@Nullable Locale locale) {
        super(locale);
    }

    /**
     * Label of a model type (tag "className.label"); the simple class name when missing.
     */
    public String translateUiModelTypeLabel(String className) {
        final String tag = className + ".label";
        final String label = translate(tag);
        if (label != tag) {
            return label;
        }
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
