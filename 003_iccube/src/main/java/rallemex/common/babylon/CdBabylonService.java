package rallemex.common.babylon;

import rallemex.common.exception.CdErrorCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the translation (i18n) services: the texts of a service are in the resource bundle named
 * after its class, those of an error code in the bundle named after the code's class.
 */
public abstract class CdBabylonService {

    /**
     * The tags looked up without success (for diagnostics).
     */
    protected final Set<String> missings = ConcurrentHashMap.newKeySet();

    private final Locale locale;

    protected CdBabylonService() {
        this(Locale.ENGLISH);
    }

    protected CdBabylonService(@Nullable Locale locale) {
        this.locale = locale != null ? locale : Locale.ENGLISH;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * The text of the tag from the bundle of this service's class; the very tag instance when
     * missing.
     */
    public String translate(String tag, Serializable... $) {
        return CdBabylonUtils.translate(missings, getLocale(), getClass(), Collections.emptyList(), tag, $);
    }

    /**
     * The message of an error code: looked up in the bundle of the code's class and of its super
     * classes; when missing, the code value followed by the parameters.
     */
    public String translateError(CdErrorCode code, Serializable... params) {
        final List<Class<?>> fallbacks = new ArrayList<>();
        for (Class<?> c = code.getClass().getSuperclass(); c != null && CdErrorCode.class.isAssignableFrom(c); c = c.getSuperclass()) {
            fallbacks.add(c);
        }
        final String tag = code.getValue();
        final String message = CdBabylonUtils.translate(missings, getLocale(), code.getClass(), fallbacks, tag, params);
        if (message != tag) {
            return message;
        }
        if (params == null || params.length == 0) {
            return tag;
        }
        return tag + " : " + Arrays.stream(params).map(String::valueOf).collect(Collectors.joining(", "));
    }

    /**
     * Caption of an enum value: tag "SimpleName.VALUE" from this service's bundle, then from the
     * enum's own bundle; the name itself when missing.
     */
    public String translateEnum(Class<?> enumType, String name) {
        final String caption = translateEnumTag(enumType, enumType.getSimpleName() + "." + name);
        return caption != null ? caption : name;
    }

    /**
     * Description of an enum value (tag "SimpleName.VALUE.description"); null when missing.
     */
    @Nullable
    public String translateEnumDescription(Class<?> enumType, String name) {
        return translateEnumTag(enumType, enumType.getSimpleName() + "." + name + ".description");
    }

    @Nullable
    private String translateEnumTag(Class<?> enumType, String tag) {
        final String caption = translate(tag);
        if (caption != tag) {
            return caption;
        }
        final String own = CdBabylonUtils.lookup(getLocale(), enumType, tag);
        if (own != null) {
            return own;
        }
        return null;
    }

    /**
     * The display order of the tag (tag ".order" holding an integer); null when missing.
     */
    @Nullable
    public Integer getOrder(String tag) {
        final String orderTag = tag + ".order";
        final String order = translate(orderTag);
        if (order == orderTag) {
            return null;
        }
        try {
            return Integer.valueOf(order.trim());
        }
        catch (NumberFormatException ex) {
            return null;
        }
    }
}
