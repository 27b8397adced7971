/*
 * Converts values of LONG fields from the UI into Long server values, accepting numbers and
 * numeric text and rejecting everything else with a property type error.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryExpectedException;
import rallemex.iccube.ux.common.reply.UxErrorCode;

import org.jetbrains.annotations.Nullable;

class UxLongFieldType extends UxFieldType {

  UxLongFieldType() {
    super(UxFieldKind.LONG);
  }

  @Override
  public Object convertToServerModelValue(UxQueryContext context,
                                          UxModelProperty property,
                                          @Nullable Object uiValue) {
    // A missing UI value stays missing rather than becoming zero.
    if (uiValue == null) return null;

    // Any Number is narrowed by longValue, so a Double 3.9 becomes 3 and fractions are silently
    // dropped.
    if (uiValue instanceof Number o) return o.longValue();
    else if (uiValue instanceof String o) try {
      return Long.valueOf(o);
    } catch (IllegalArgumentException ex) {
      // Only bad text is logged; other types such as Boolean skip the log and go straight to the
      // throw below.
      OlapLoggers.UX_REQUEST.error("[UX] long field [" + property.getName() + "] type mismatch : " + uiValue, ex);
    }

    // Reached on any value that is neither a Number nor parseable text, so callers always get a
    // typed error naming the property, the value and the expected type.
    throw new UxQueryExpectedException(UxErrorCode.CONVERTER_PROP_TYPE_ERROR,
                                       property.getName(),
                                       String.valueOf(uiValue),
                                       "long");
  }
}
