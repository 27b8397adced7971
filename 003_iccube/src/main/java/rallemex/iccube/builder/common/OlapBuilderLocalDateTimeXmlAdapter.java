package rallemex.iccube.builder.common;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;

/**
 * Persists a (Joda) LocalDateTime as its ISO text.
 */
public class OlapBuilderLocalDateTimeXmlAdapter extends XmlAdapter<String, LocalDateTime> {

    @Override
    @Nullable
    public LocalDateTime unmarshal(@Nullable String value) {
        return value == null || value.isBlank() ? null : LocalDateTime.parse(value.trim());
    }

    @Override
    @Nullable
    public String marshal(@Nullable LocalDateTime value) {
        return value == null ? null : value.toString();
    }
}
