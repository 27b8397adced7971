/*
 * Converts file properties. File objects become their path string for the UI, and strings become
 * File objects again when the server property is typed File; other values pass through unchanged.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.io.File;

import org.jetbrains.annotations.Nullable;

class UxFileFieldType extends UxFieldType {

  UxFileFieldType() {
    super(UxFieldKind.FILE);
  }

  @Override
  public Object convertToUiModelValue(UxQueryContext context, @Nullable UxBuilderSchemaLock lock, @Nullable Object parentServerModel, Object serverModel, UxModelProperty property, @Nullable Object serverValue) {
    if (serverValue instanceof File) {
      return ((File)serverValue).getPath();
    }
    return serverValue;
  }

  @Override
  public Object convertToServerModelValue(UxQueryContext context, UxModelProperty property, @Nullable Object uiValue) {
    // A null UI value stays null whatever the server type is.
    if (uiValue == null) {
      return null;
    }
    Class<?> type = property.getServerType();
    if (File.class == type) {
      // Expects a String UI value here; for example "data/in.csv" becomes new File("data/in.csv").
      return new File((String)uiValue);
    }
    return uiValue;
  }
}
