/*
 * Field type of kind DATE that sends Joda LocalDateTime values to the UI as date-only strings and
 * parses strings back into LocalDateTime. Values of any other type pass through unchanged in both
 * directions.
 */
package rallemex.iccube.ux.common.field;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;

class UxDateTimeFieldType extends UxFieldType {

  UxDateTimeFieldType() {
    super(UxFieldKind.DATE);
  }

  @Override
  public Object convertToUiModelValue(
      UxQueryContext context,
      @Nullable UxBuilderSchemaLock lock,
      @Nullable Object parentServerModel,
      Object serverModel,
      UxModelProperty property,
      @Nullable Object serverValue) {
    // Only the date part is sent, so the time of day is lost; parsing that string back gives the
    // same date at midnight.
    if (serverValue instanceof LocalDateTime) {
      // Convert to string
      return ((LocalDateTime) serverValue).toLocalDate().toString();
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
      // A blank or whitespace-only string becomes null, so a cleared UI field holds no value.
      if (CdStringUtils.isNotNullAndNotBlank((String) uiValue)) {
        // Joda parses the string; text it cannot parse throws IllegalArgumentException.
        return new LocalDateTime(uiValue);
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
