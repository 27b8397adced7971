/*
 * A field type over grouped enum values that keeps its groups as state. Values go to the UI
 * unchanged; on the way back only strings are accepted, and blank ones map to null.
 */
package rallemex.iccube.ux.common.field;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryExpectedException;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.type.UxEnumValueGroup;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxGroupedEnumFieldType extends UxFieldType {

  private final List<UxEnumValueGroup> groups;

  UxGroupedEnumFieldType(List<UxEnumValueGroup> groups) {
    super(UxFieldKind.GROUPED_ENUM);
    this.groups = groups;
  }

  @Override
  public Object convertToUiModelValue(UxQueryContext context,
                                      @Nullable UxBuilderSchemaLock lock,
                                      @Nullable Object parentServerModel,
                                      Object serverModel,
                                      UxModelProperty property,
                                      @Nullable Object serverValue) {
    return serverValue;
  }

  @Override
  public Object convertToServerModelValue(UxQueryContext context, UxModelProperty property, @Nullable Object uiValue) {
    // Null, and any string that CdStringUtils.isNullOrBlank accepts, clears the property by
    // returning null.
    if (uiValue == null || uiValue instanceof String && CdStringUtils.isNullOrBlank((String) uiValue)) {
      return null;
    }
    if (uiValue instanceof String) {
      // Any other string passes through as is; it is not checked against the groups.
      return uiValue;
    }
    // A non-string value, such as a number or a list, fails with a type error that names the
    // property, the value and "grouped enum".
    throw new UxQueryExpectedException(UxErrorCode.CONVERTER_PROP_TYPE_ERROR, property.getName(), String.valueOf(uiValue), "grouped enum");
  }
}
