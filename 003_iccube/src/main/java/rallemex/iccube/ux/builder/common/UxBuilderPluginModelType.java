/*
 * Model type built from a server model class and a fixed list of CdProperty entries.
 * doSetupProperties walks that list in order and registers each entry through addProperty. Type,
 * completion and extra actions come from the default field type info, and the UI flags come from
 * the property itself.
 */
package rallemex.iccube.ux.builder.common;

import rallemex.common.property.CdProperty;
import rallemex.iccube.ux.common.field.UxFieldTypeInfo;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBuilderPluginModelType<DS> extends UxModelType<DS> {
  private final List<CdProperty> serverProperties;

  public UxBuilderPluginModelType(Class<DS> clazz, List<CdProperty> serverProperties) {
    // The class's simple name serves as the model type name.
    super(clazz.getSimpleName(), clazz);
    this.serverProperties = serverProperties;
  }

  @Override
  protected String getPrefixForLocalization() {
    return getServerModelClass().getSimpleName();
  }

  @Override
  protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DS model) {
    for (CdProperty serverProperty : this.serverProperties) {
      // Defaults are looked up per property with the current owner and model, either of which may
      // be null.
      UxFieldTypeInfo defaults = getDefaultFieldType(context, serverProperty, modelOwner, model);

      addProperty(
        context, serverProperty.getGroupName(), serverProperty,
        defaults.type, defaults.completion, defaults.extraActions,
        serverProperty.isEditableUi(), serverProperty.isVisibleInUi(), serverProperty.isReadOnlyInUi(), serverProperty.isMandatoryInUI()
      );
    }
  }
}
