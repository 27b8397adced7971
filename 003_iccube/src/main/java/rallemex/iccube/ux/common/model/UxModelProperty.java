/*
 * Pairs a server-side property with the UI field that shows it, plus its declaration order and
 * optional group. Reads and writes go through the server property, with an optional listener
 * applied after reading and before writing. Any failure is rethrown as a runtime exception naming
 * the property. The name and mandatory flag come from the server property and the UI field.
 */
package rallemex.iccube.ux.common.model;

import rallemex.common.property.CdProperty;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldType;

import org.jetbrains.annotations.Nullable;

public class UxModelProperty {

  private final CdProperty serverProperty;
  private final int declarationOrder;
  private final UxModelPropertyGroup uxGroup;
  private final UxField uxProperty;

  public UxModelProperty(CdProperty serverProperty, int declarationOrder, @Nullable UxModelPropertyGroup uxGroup, UxField uxProperty) {
    this.serverProperty = serverProperty;
    this.declarationOrder = declarationOrder;
    this.uxGroup = uxGroup;
    this.uxProperty = uxProperty;
  }

  public boolean isMandatory() {
    return this.uxProperty.isMandatory();
  }

  public int getDeclarationOrder() {
    return this.declarationOrder;
  }

  public UxModelPropertyGroup getGroup() {
    return this.uxGroup;
  }

  /**
   * The converter looks up UI fields by this server name, so the two names must match.
   */
  public String getName() {
    return this.serverProperty.getName();
  }

  public CdProperty getServerProperty() {
    return this.serverProperty;
  }

  public Class<?> getServerType() {
    return this.serverProperty.getType();
  }

  public UxField getUxProperty() {
    return this.uxProperty;
  }

  public UxFieldType getUiType() {
    // The UI type drives value conversion in both directions.
    return this.uxProperty.getMeta().getType();
  }

  @Nullable
  public Object getFromServerModel(@Nullable UxModelPropertyAccessorListener listener, Object serverModel) {
    try {
      Object serverValue = this.serverProperty.getForUX(serverModel);
      if (listener != null)
        serverValue = listener.afterGetFromServer(this.serverProperty, serverValue);
      return serverValue;
    } catch (Exception ex) {
      throw new RuntimeException("internal error: server-side get property [" + this.serverProperty.getName() + "] error", ex);
    }
  }

  public void setToServerModel(@Nullable UxModelPropertyAccessorListener listener, Object serverModel, @Nullable Object value) {
    // Read-only properties are skipped silently, before the listener is called.
    if (this.serverProperty.isReadOnly())
      return;

    try {
      if (listener != null)
        value = listener.beforeSetToServer(this.serverProperty, value);
      this.serverProperty.setFromUX(serverModel, value);
    } catch (Exception ex) {
      throw new RuntimeException("internal error: server-side get property [" + this.serverProperty.getName() + "] error : " + ex.getMessage(), ex);
    }
  }

  @Override
  public String toString() {
    return this.serverProperty.getName();
  }
}
