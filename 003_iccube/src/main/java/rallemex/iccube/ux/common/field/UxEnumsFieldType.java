/*
 * Converts multi-choice enum properties. Server values go to the UI unchanged. A UI list of
 * constant names becomes a list of enum constants, or a typed array when the server property is an
 * array. Anything else throws a converter error.
 */
package rallemex.iccube.ux.common.field;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryExpectedException;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.type.UxEnumValue;

import java.lang.reflect.Array;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public class UxEnumsFieldType extends UxFieldType {

    /**
     * Marked transient, so Java serialization skips the class object while the values array is
     * serialized.
     */
    private final transient Class<?> enumType;
    private final UxEnumValue[] values;

    UxEnumsFieldType(Class<?> enumType, UxEnumValue[] values) {
        this(UxFieldKind.ENUMS, enumType, values);
    }

    UxEnumsFieldType(UxFieldKind kind, Class<?> enumType, UxEnumValue[] values) {
        super(kind);
        this.enumType = enumType;
        this.values = values;
    }

    public UxEnumValue[] getValues() {
        return values;
    }

    @Override
    public Object convertToUiModelValue(UxQueryContext context, @Nullable UxBuilderSchemaLock lock, @Nullable Object parentServerModel, Object serverModel, UxModelProperty property, @Nullable Object serverValue) {
        return serverValue;
    }

    @Override
    public Object convertToServerModelValue(UxQueryContext context, UxModelProperty property, @Nullable Object uiValue) {
        if (uiValue == null || (uiValue instanceof String && CdStringUtils.isNullOrBlank((String) uiValue))) {
            return null;
        }
        if (enumType.isEnum() && uiValue instanceof List) {
            // Each element is cast to String and matched by exact name, e.g. ["A","B"] gives [A,
            // B]. An unknown name throws IllegalArgumentException, which is not caught here,
            // unlike the single-value converter.
            List output = (List) ((List) uiValue).stream().map(uiSingle -> Enum.valueOf((Class<Enum>) enumType, (String) uiSingle)).collect(Collectors.toList());
            if (property.getServerType().isArray()) {
                // For array properties an empty selection is stored as null; list properties keep
                // the empty list.
                if (output.isEmpty()) {
                    return null;
                } else {
                    // The array is created with the property's component type, so the result is
                    // e.g. MyEnum[] rather than Object[].
                    return output.toArray((Object[]) Array.newInstance(property.getServerType().getComponentType(), output.size()));
                }
            } else {
                return output;
            }
        }
        // Reached when enumType is not an enum or the UI value is not a list, e.g. a single
        // string.
        throw new UxQueryExpectedException(UxErrorCode.CONVERTER_PROP_TYPE_ERROR, property.getName(), String.valueOf(uiValue), "enum");
    }

}
