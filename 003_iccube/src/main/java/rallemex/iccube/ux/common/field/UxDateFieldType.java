/*
 * Field type of kind DATE_WITHOUT_TIME that turns Joda LocalDate values into strings for the UI
 * and parses strings back into LocalDate. Values of any other type pass through unchanged in both
 * directions.
 */
package rallemex.iccube.ux.common.field;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

class UxDateFieldType extends UxFieldType {

  UxDateFieldType() {
    super(UxFieldKind.DATE_WITHOUT_TIME);
  }

  @Override
  public Object convertToUiModelValue(
      UxQueryContext context,
      @Nullable UxBuilderSchemaLock lock,
      @Nullable Object parentServerModel,
      Object serverModel,
      UxModelProperty property,
      @Nullable Object serverValue) {
    // LocalDate.toString gives the ISO yyyy-MM-dd form, which the reverse conversion can parse
    // again.
    if (serverValue instanceof LocalDate) {
      // Convert to string
      return serverValue.toString();
    }
    else {
      return serverValue;
    }
  }

  @Override
  public Object convertToServerModelValue(
      UxQueryContext context,
      UxModelProperty property,
      @Nullable Object uiValue) {
    if (uiValue instanceof String) {
      // A blank or whitespace-only string becomes null, so a cleared UI field holds no date.
      if (CdStringUtils.isNotNullAndNotBlank((String) uiValue)) {
        // Joda parses the string; text it cannot parse throws IllegalArgumentException.
        return new LocalDate(uiValue);
      }
      else {
        return null;
      }
    }
    else {
      return uiValue;
    }
  }
}
