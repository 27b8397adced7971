/*
 * Describes one selectable choice (value, caption, optional help text and image, disabled flag,
 * order) and builds sorted arrays of them from a list of strings, the log4j levels, the available
 * locales, or any Java enum. Each createSortedValues builds the array through a createValues
 * overload and then sorts it in place with sortEnumValues. Captions, descriptions and orders for
 * levels and enums come from the babylon service, and locale captions use its locale.
 */
package rallemex.iccube.ux.common.type;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.admin.queries.runtime.logs.UxLogLevel;
import rallemex.iccube.ux.common.field.UxHelpText;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Level;
import org.jetbrains.annotations.Nullable;

public class UxEnumValue implements UxSerializable {
    private final String value;
    private final String caption;
    private final @Nullable UxHelpText description;
    /**
     * Order is transient, so Java serialization and Gson's default settings leave it out; -1 means
     * no explicit order and is what the three-argument and four-argument constructors use.
     */
    private final transient int order;

    private boolean disabled;
    private @Nullable UxImageRef image;

    public UxEnumValue(
            String value
            , String caption
            , @Nullable UxHelpText description) {
        this(value, caption, description, false, -1);
    }

    public UxEnumValue(
            String value
            , String caption
            , @Nullable UxHelpText description
            , @Nullable UxImageRef image) {
        this(value, caption, description, image, false, -1);
    }

    public UxEnumValue(
            String value
            , String caption
            , @Nullable UxHelpText description
            , boolean disabled
            , int order) {
        this(value, caption, description, null, disabled, order);
    }

    public UxEnumValue(
            String value
            , String caption
            , @Nullable UxHelpText description
            , @Nullable UxImageRef image
            , boolean disabled
            , int order) {
        this.value = value;
        this.caption = caption;
        this.description = description;
        this.image = image;
        this.disabled = disabled;
        this.order = order;
    }

    public String getValue() {
        return value;
    }

    public String getCaption() {
        return caption;
    }

    public int getOrder() {
        return order;
    }

    public static UxEnumValue[] createSortedValues(
            UxBabylonService babylon
            , List<String> values
            , @Nullable List<String> captions) {
        UxEnumValue[] eValues = createValues(babylon, values, captions);
        return sortEnumValues(eValues);
    }

    public static <T> UxEnumValue[] createSortedValues(
            UxBabylonService babylon
            , Class<T> enumType
            , @Nullable Set<T> enabled
            , @Nullable Set<T> ignored) {
        UxEnumValue[] values = createValues(babylon, enumType, enabled, ignored);
        return sortEnumValues(values);
    }

    public static UxEnumValue[] createSortedValues(UxBabylonService babylon, Class<?> enumType) {
        UxEnumValue[] values = createValues(babylon, enumType, null, null);
        return sortEnumValues(values);
    }

    /**
     * Sorts the array in place and returns the same array. Values with an order other than -1 come
     * first, by ascending order, with ties broken by case-sensitive caption; values with order -1
     * follow, by case-insensitive caption. For example, orders 3, -1, 1 sort as 1, 3, -1.
     */
    private static UxEnumValue[] sortEnumValues(UxEnumValue[] values) {
        Arrays.sort(values, (o1, o2) -> {
            if (o1.getOrder() != -1 && o2.getOrder() != -1) {
                int res = Integer.compare(o1.getOrder(), o2.getOrder());
                return (res == 0 ? o1.getCaption().compareTo(o2.getCaption()) : res);
            } else if (o1.getOrder() == -1 && o2.getOrder() == -1) {
                return o1.getCaption().compareToIgnoreCase(o2.getCaption());
            }
            else if (o1.getOrder() == -1) {
                return 1;
            } else {
                return -1;
            }
        });
        return values;
    }

    /**
     * Captions, when given, must be at least as long as values, since both are read by the same
     * index; a null list makes each caption equal its value. Each order is the index, so sorting
     * keeps the input order: ["b", "a"] stays b then a.
     */
    private static UxEnumValue[] createValues(
            UxBabylonService babylon
            , List<String> values
            , @Nullable List<String> captions) {
        UxEnumValue[] eValues = new UxEnumValue[values.size()];
        for (int ii = 0; ii < eValues.length; ii++) {
            String value = values.get(ii);
            String caption = captions != null ? captions.get(ii) : value;
            UxHelpText description = null;
            eValues[ii] = new UxEnumValue(value, caption, description, false, ii);
        }
        return eValues;
    }

    /**
     * Level and Locale are checked before isEnum, since neither is a Java enum; any other non-enum
     * class throws. The enabled and ignored sets only affect real enums.
     */
    private static <T> UxEnumValue[] createValues(
            UxBabylonService babylon
            , Class<T> enumType
            , @Nullable Set<T> enabled
            , @Nullable Set<T> ignored) {
        if (Level.class.isAssignableFrom(enumType)) {
            return createLevelValues(babylon);
        } else if (Locale.class.isAssignableFrom(enumType)) {
            return createLocaleValues(babylon);
        } else if (enumType.isEnum()) {
            // raw types: T is only known to be an enum at runtime
            return createEnumValues(babylon, (Class) enumType, (Set) enabled, (Set) ignored);
        } else {
            throw new RuntimeException("internal error: unsupported enum [" + enumType.getName() + "]");
        }
    }

    /**
     * Locales whose string form is blank are dropped, so the array can be shorter than
     * getAvailableLocales. Each entry gets order -1, so the sort ranks them case-insensitively by
     * their caption in the babylon locale.
     */
    private static UxEnumValue[] createLocaleValues(UxBabylonService babylon) {
        Locale[] locales = Locale.getAvailableLocales();
        List<Locale> sorted = new ArrayList<>();
        for (Locale locale : locales) {
            if (CdStringUtils.isNotNullAndNotBlank(locale.toString())) {
                sorted.add(locale);
            }
        }
        UxEnumValue[] values = new UxEnumValue[sorted.size()];
        for (int ii = 0; ii < values.length; ii++) {
            Locale locale = sorted.get(ii);
            String name = locale.toString();
            String caption = locale.getDisplayName(babylon.getLocale());
            UxHelpText description = null;
            int order = -1;
            values[ii] = new UxEnumValue(name, caption, description, false, -1);
        }
        return values;
    }

    /**
     * The eight levels are fixed; captions and orders are looked up under UxLogLevel, keyed by
     * each level's string form, such as INFO.
     */
    private static UxEnumValue[] createLevelValues(UxBabylonService babylon) {
        Level[] levels = new Level[] {Level.TRACE, Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR, Level.FATAL, Level.ALL, Level.OFF};
        UxEnumValue[] values = new UxEnumValue[levels.length];
        for (int ii = 0; ii < values.length; ii++) {
            final Level level = levels[ii];
            String value = level.toString();
            String caption = babylon.translateEnumCaption(UxLogLevel.class, value);
            UxHelpText description = null;
            int order = babylon.translateEnumOrder(UxLogLevel.class, value);
            values[ii] = new UxEnumValue(value, caption, description, false, order);
        }
        return values;
    }

    /**
     * Makes two passes over the constants: the first counts those not ignored so the array is
     * sized exactly, and the second fills it through valueIdx. A null enabled set leaves every
     * value enabled; otherwise a value missing from it is disabled but still listed. For constants
     * A, B, C with ignored {B} and enabled {A}, the result has length 2: A enabled, C disabled.
     */
    private static <T extends Enum> UxEnumValue[] createEnumValues(
            UxBabylonService babylon
            , Class<T> enumType
            , @Nullable Set<T> enabled
            , @Nullable Set<T> ignored) {
        final T[] modalities = enumType.getEnumConstants();
        final int count;
        if (ignored != null) {
            int modCount = 0;
            for (int ii = 0; ii < modalities.length; ii++) {
                T modality = modalities[ii];
                if (!ignored.contains(modality)) {
                    modCount++;
                }
            }
            count = modCount;
        } else {
            count = modalities.length;
        }
        final UxEnumValue[] values = new UxEnumValue[count];
        int valueIdx = 0;
        for (int ii = 0; ii < modalities.length; ii++) {
            T modality = modalities[ii];
            if (ignored == null || !ignored.contains(modality)) {
                String value = modality.name();
                String caption = babylon.translateEnumCaption(enumType, value);
                UxHelpText description = babylon.translateEnumDescriptionEx(enumType, value);
                boolean disabled = (enabled != null && !enabled.contains(modality));
                int order = babylon.translateEnumOrder(enumType, value);
                values[valueIdx++] = new UxEnumValue(value, caption, description, disabled, order);
            }
        }
        return values;
    }

    @Override
    public String toString() {
        return caption + " [" + value + "]";
    }
}
