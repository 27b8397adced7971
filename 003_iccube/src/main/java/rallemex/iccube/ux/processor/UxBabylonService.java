/*
 * Looks up display texts for the UX layer from translation keys built out of a fixed prefix, the
 * given tag and sometimes a suffix. Each lookup first goes through the shared utility with this
 * class and the locale. When that returns the key object itself, it falls back to an OLAP
 * translator built for the same locale. Many helpers turn a result equal to the key into null, so
 * callers can tell that no entry exists. When the API is REST, enum names and the optional
 * `translate_` path return raw names instead of translated text.
 */
package rallemex.iccube.ux.processor;

import rallemex.common.babylon.CdBabylonService;
import rallemex.common.babylon.CdBabylonUtils;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.ux.common.field.UxHelpText;
import rallemex.iccube.ux.common.reply.UxApi;

import java.io.Serializable;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class UxBabylonService extends CdBabylonService {

    protected static final String DESCRIPTION_UX = ".descriptionUx";

    private final UxApi api;
    private final Locale locale;
    private final OlapBabylonService builder;

    public UxBabylonService(UxApi api, Locale locale) {
        this.api = api;
        // A null locale falls back to English, so the OLAP fallback translator and the equality
        // check never see null.
        this.locale = locale == null ? Locale.ENGLISH : locale;
        // The secondary translator shares this service's locale, so both lookups answer in the
        // same language.
        this.builder = new OlapBabylonService(this.locale);
    }

    public static UxBabylonService ENGLISH(UxApi api) {
        return new UxBabylonService(api, Locale.ENGLISH);
    }

    public Locale getLocale() {
        return locale;
    }

    public String translate_(boolean isForRestApi, String tag) {
        // REST callers get the tag itself, untranslated.
        if (isForRestApi) return tag;
        return translate(tag);
    }

    public String translate(String tag, Serializable... $) {
        // The result of this lookup is compared by reference, not with `equals`, so only the very
        // same String object as the tag counts as a miss that triggers the OLAP fallback.
        String s = CdBabylonUtils.translate(missings, locale, getClass(), Collections.emptyList(), tag, $);
        if (s != tag) return s;
        return builder.translate(tag, $);
    }

    public String translateUseCaseGroup(String tag) {
        return translate("useCase.group." + tag);
    }

    public int translateUseCaseGroupOrder(String tag) {
        Integer order = getOrder("useCase.group." + tag);
        // -1 marks a group with no order entry.
        return order != null ? order : -1;
    }

    public String translateUseCaseCaption(String tag, Serializable... $) {
        return translate("useCase.caption." + tag, $);
    }

    /**
     * Null when there is no tooltip entry for the use case.
     */
    @Nullable
    public String translateUseCaseCaptionHelpTooltip(String tag) {
        String tag_ = "useCase.caption." + tag + ".helpTooltip";
        String s = translate(tag_);
        // The lookup result is compared with `equals` here, so any text equal to the key means no
        // tooltip and gives null.
        if (s.equals(tag_)) return null;
        return s;
    }

    public String translateYesNo(boolean value) {
        return translate(value ? "yes" : "no");
    }

    @Nullable
    public String translateUseCaseCaptionEx(String tag, Serializable... $) {
        String tag_ = "useCase.caption.ex." + tag;
        String s = translate(tag_, $);
        if (s.equals(tag_)) return null;
        return s;
    }

    public String translateActionCaption(String tag, Serializable... $) {
        return translate("action.caption." + tag, $);
    }

    @Nullable
    public String translateActionCaptionEx(String tag, Serializable... $) {
        String tag_ = "action.caption." + tag + ".ex";
        String s = translate(tag_, $);
        if (s.equals(tag_)) return null;
        return s;
    }

    @Nullable
    public String translateActionCaptionSearch(String tag, Serializable... $) {
        String tag_ = "action.caption." + tag + ".search";
        String s = translate(tag_, $);
        if (s.equals(tag_)) return null;
        return s;
    }

    @Nullable
    public String translateActionTitle(String tag, Serializable... $) {
        String tag_ = "action.caption." + tag + ".title";
        String s = translate(tag_, $);
        if (s.equals(tag_)) return null;
        return s;
    }

    @Nullable
    public String translateActionSynopsis(String tag, Serializable... $) {
        String tag_ = "action.caption." + tag + ".synopsis";
        String s = translate(tag_, $);
        if (s.equals(tag_)) return null;
        return s;
    }

    @Nullable
    public String translateActionProcessingInfo(String tag, Serializable... $) {
        String tag_ = "action.caption." + tag + ".processingInfo";
        String s = translate(tag_, $);
        if (s.equals(tag_)) return null;
        return s;
    }

    @Nullable
    public String translateActionNoticeText(String tag, Serializable... $) {
        String tag_ = "action.caption." + tag + ".noticeText";
        String s = translate(tag_, $);
        if (s.equals(tag_)) return null;
        return s;
    }

    public String translateActionOkCancel(String tag, Serializable... $) {
        String tag_ = "action.caption." + tag + ".okCancel";
        String s = translate(tag_, $);
        // Without an entry, a fixed English confirmation text is used, so the result is never
        // null.
        if (s.equals(tag_)) return "Please confirm you'd like to proceed?";
        return s;
    }

    public String translateModelTypeCaption(String typePersistentId) {
        return translate("uxModelType.caption." + typePersistentId);
    }

    /**
     * For prefix "cube" and name "size", this tries "cube.size" first and then "size". It returns
     * the result of the second lookup even if that is the bare name.
     */
    public String translateModelPropertyCaption(String prefix, String name) {
        String tag = prefix + "." + name;
        String label = translate(tag);
        // Reference comparison: a hit is any result that is not the exact tag object.
        if (label != tag) return label;

        tag = name;
        label = translate(tag);
        return label;
    }

    @Nullable
    public UxHelpText translateWizardDescription(String id) {
        String tag = id + ".description";
        String description = translate(tag);
        // Only a result that is a different object from the key is turned into help text;
        // otherwise null.
        if (description != tag) return processHelpText(description);
        return null;
    }

    /**
     * @see #translateModelPropertyDescription(String, String)
     */
    @Nullable
    public UxHelpText translateModelPropertyDescription(String name) {
        return translateModelPropertyDescription(null, name);
    }

    @Nullable
    public UxHelpText translateModelPropertyDescription(@Nullable String prefix, String name) {
        String tag = (prefix != null ? prefix + "." : "") + name + DESCRIPTION_UX;
        String label = translate(tag);
        if (label != tag) return processHelpText(label);

        tag = name + DESCRIPTION_UX;
        label = translate(tag);
        if (label != tag) return processHelpText(label);

        tag = (prefix != null ? prefix + "." : "") + name + ".description";
        label = translate(tag);
        if (label != tag) return processHelpText(label);

        tag = name + ".description";
        label = translate(tag);
        if (label != tag) return processHelpText(label);

        return null;
    }

    @Nullable
    public static UxHelpText processHelpText(@Nullable String label) {
        return UxHelpText.create(label);
    }

    @Override
    public String translateEnum(Class<?> enumType, String name) {
        // REST clients get the enum constant name as is.
        if (api == UxApi.REST) return name;
        return super.translateEnum(enumType, name);
    }

    public String translateEnumCaption(Class<?> enumType, String tag) {
        return translateEnum(enumType, tag);
    }

    @Nullable
    public UxHelpText translateEnumDescriptionEx(Class<?> enumType, String name) {
        // Skips description lookup for REST, matching `translateEnum`.
        if (api == UxApi.REST) return null;
        return processHelpText(super.translateEnumDescription(enumType, name));
    }

    public int translateEnumOrder(Class<?> enumType, String tag) {
        // Enum order keys use the simple class name, for example "Color.RED"; -1 means no order
        // entry.
        Integer order = getOrder(enumType.getSimpleName() + "." + tag);
        return order != null ? order : -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UxBabylonService that = (UxBabylonService) o;
        // Equality and hash use only the API and the locale, so two services with the same pair
        // are interchangeable as map keys.
        return api == that.api && Objects.equals(locale, that.locale);
    }

    @Override
    public int hashCode() {
        return Objects.hash(api, locale);
    }

}
