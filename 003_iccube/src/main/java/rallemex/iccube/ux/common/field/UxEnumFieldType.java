/*
 * Converts single-choice properties. The allowed choices are kept for the UI as UxEnumValue
 * entries. Server-to-UI unwraps a CdEnumerableForUi to its value. UI-to-server uses enumType to
 * pick how a string is turned back: a Java enum constant, a Locale, or passed through for
 * CdEnumerableForUi and String types.
 */
package rallemex.iccube.ux.common.field;

import rallemex.common.utils.CdEnumerableForUi;
import rallemex.common.utils.CdLocaleUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.ux.UxEnumFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryExpectedException;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.type.UxEnumValue;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class UxEnumFieldType extends UxFieldType {

    /**
     * Marked transient, so Java serialization skips the class object while the values array is
     * serialized.
     */
    private final transient Class<?> enumType;
    private final UxEnumValue[] values;

    UxEnumFieldType(UxEnumFieldKind kind, Class<?> enumType, List<UxEnumValue> values) {
        super(kind.toFieldKind());
        this.enumType = enumType;
        // The list is copied into a new array, so later changes to the caller's list are not seen.
        // The array constructor below stores the caller's array itself.
        this.values = values.toArray(new UxEnumValue[values.size()]);
    }

    UxEnumFieldType(UxEnumFieldKind kind, Class<?> enumType, UxEnumValue[] values) {
        super(kind.toFieldKind());
        this.enumType = enumType;
        this.values = values;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public UxEnumValue[] getValues() {
        return values;
    }

    @Override
    public Object convertToUiModelValue(UxQueryContext context, @Nullable UxBuilderSchemaLock lock, @Nullable Object parentServerModel, Object serverModel, UxModelProperty property, @Nullable Object serverValue) {
        if (serverValue instanceof CdEnumerableForUi) {
            return ((CdEnumerableForUi) serverValue).getValue();
        }
        return serverValue;
    }

    @Override
    public Object convertToServerModelValue(UxQueryContext context, UxModelProperty property, @Nullable Object uiValue) {
        // A null or blank string means no selection and returns null before any type check.
        if (uiValue == null || uiValue instanceof String && CdStringUtils.isNullOrBlank((String) uiValue)) {
            return null;
        }
        if (enumType.isEnum() && uiValue instanceof String) {
            try {
                // Matches the exact, case-sensitive constant name, e.g. "ALL" gives constant ALL
                // but "all" fails.
                return Enum.valueOf((Class<Enum>) enumType, (String) uiValue);
            } catch (IllegalArgumentException ex) {
                // A bad name is only logged and falls through to the checks below. For a plain
                // enum it ends in the exception at the end, but an enum implementing
                // CdEnumerableForUi gets the raw string back.
                OlapLoggers.UX_REQUEST.error("[UX] enum field [" + property.getName() + "] type mismatch : " + uiValue, ex);
            }
        }
        if (Locale.class.isAssignableFrom(enumType) && uiValue instanceof String) {
            // If fromName returns null, conversion falls through to the remaining checks.
            Locale locale = CdLocaleUtils.fromName((String) uiValue);
            if (locale != null) {
                return locale;
            }
        }
        if (CdEnumerableForUi.class.isAssignableFrom(enumType)) {
            return uiValue;
        }
        if(String.class.isAssignableFrom(enumType)){
            return uiValue;
        }
        // Reached for unmatched names and for non-string input to an enum or Locale type, e.g. a
        // number.
        throw new UxQueryExpectedException(UxErrorCode.CONVERTER_PROP_TYPE_ERROR, property.getName(), String.valueOf(uiValue), "enum");
    }

}
