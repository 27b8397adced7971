/*
 * Base for field types. Each type carries a kind and converts property values between the server
 * model and the UI model. Both conversions here return the value unchanged, and subclasses
 * override them where the two sides differ.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public abstract class UxFieldType implements UxSerializable {

  private final UxFieldKind kind;

  public UxFieldType(UxFieldKind kind) {
    this.kind = kind;
  }

  public UxFieldKind getKind() {
    return kind;
  }

  public Object convertToUiModelValue(UxQueryContext context, @Nullable UxBuilderSchemaLock lock,
      @Nullable Object parentServerModel, Object serverModel, UxModelProperty property,
      @Nullable Object serverValue) {
    return serverValue;
  }

  public Object convertToServerModelValue(UxQueryContext context, UxModelProperty property, @Nullable Object uiValue) {
    return uiValue;
  }
}
