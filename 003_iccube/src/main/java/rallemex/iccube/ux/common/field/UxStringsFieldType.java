/*
 * Converts list-valued string fields, turning lists of data column references into their UI form
 * and back. The choice is made from the element type declared on the server property. Lists of any
 * other element type pass through unchanged.
 */
package rallemex.iccube.ux.common.field;

import rallemex.common.property.CdProperty;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class UxStringsFieldType extends UxFieldType {

  UxStringsFieldType() {
    super(UxFieldKind.STRINGS);
  }

  @Override
  public Object convertToUiModelValue(UxQueryContext context,
                                      @Nullable UxBuilderSchemaLock lock,
                                      @Nullable Object parentServerModel,
                                      Object serverModel,
                                      UxModelProperty property,
                                      @Nullable Object serverValue) {

    // Null lists stay null and never reach the element type check.
    if (serverValue == null) return null;

    final CdProperty serverProperty = property.getServerProperty();
    // The element type decides the conversion; a property with no declared collection type returns
    // null here and skips the column-reference branch.
    final Class<?> type = serverProperty.getCollectionType();
    // Unlike the single-string field, isAssignableFrom also matches subclasses of
    // OlapBuilderDataColumnRef.
    if (type != null && OlapBuilderDataColumnRef.class.isAssignableFrom(type)) {
      // The value is cast to a raw List, so a non-List server value here fails with
      // ClassCastException.
      return OlapBuilderDataColumnRef.toUX((List) serverValue);
    }

    // Lists of other element types are handed to the UI as the same object, not copied.
    return serverValue;
  }

  @Override
  public Object convertToServerModelValue(UxQueryContext context,
                                          UxModelProperty property,
                                          @Nullable Object uiValue) {
    if (uiValue == null) return null;

    final CdProperty serverProperty = property.getServerProperty();
    // The same element type test as the UI direction keeps both conversions symmetric for one
    // property.
    final Class<?> type = serverProperty.getCollectionType();
    if (type != null && OlapBuilderDataColumnRef.class.isAssignableFrom(type)) {
      // The UI value must be a List here; conversion of its elements is left to fromUX.
      return OlapBuilderDataColumnRef.fromUX((List) uiValue);
    }

    // The same object is returned when the element type is not a column reference.
    return uiValue;
  }

}
