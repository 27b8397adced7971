package rallemex.common.xml;

import rallemex.common.utils.CdLocaleUtils;

import java.util.Locale;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.Nullable;

/**
 * A locale as its name (e.g. "en_US").
 */
public class CdLocaleXmlAdapter extends XmlAdapter<String, Locale> {

    @Nullable
    @Override
    public Locale unmarshal(@Nullable String name) {
        return CdLocaleUtils.fromName(name);
    }

    @Nullable
    @Override
    public String marshal(@Nullable Locale locale) {
        return locale != null ? locale.toString() : null;
    }
}
