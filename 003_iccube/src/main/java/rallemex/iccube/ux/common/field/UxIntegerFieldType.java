/*
 * Converts UI input to an Integer for integer properties. It accepts numbers and numeric strings
 * and rejects anything else with a type error.
 */
package rallemex.iccube.ux.common.field;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryExpectedException;
import rallemex.iccube.ux.common.reply.UxErrorCode;

import org.jetbrains.annotations.Nullable;

class UxIntegerFieldType extends UxFieldType {

    UxIntegerFieldType() {
        super(UxFieldKind.INTEGER);
    }

    @Override
    public Object convertToServerModelValue(UxQueryContext context, UxModelProperty property, @Nullable Object uiValue) {
        if (uiValue == null) {
            return null;
        }
        if (uiValue instanceof Number) {
            // Narrows any Number with intValue, so 3.9 becomes 3 and a long beyond the int range
            // wraps.
            return ((Number) uiValue).intValue();
        }
        if (uiValue instanceof String) {
            // Blank input clears the value instead of failing.
            if (CdStringUtils.isNullOrBlank((String) uiValue)) {
                return null;
            }
            try {
                // Unparsable text such as "12a" or " 12 " throws NumberFormatException, which is
                // logged and then falls through to the type error below.
                return Integer.valueOf((String) uiValue);
            } catch (IllegalArgumentException ex) {
                OlapLoggers.UX_REQUEST.error("[UX] integer field [" + property.getName() + "] type mismatch : " + uiValue, ex);
            }
        }
        throw new UxQueryExpectedException(UxErrorCode.CONVERTER_PROP_TYPE_ERROR, property.getName(), String.valueOf(uiValue), "integer");
    }
}
