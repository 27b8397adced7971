/*
 * Provides a generic form for plugin data sources. The caller supplies the server-side property
 * list, and each entry becomes a field after the inherited ones. The model class's simple name
 * serves as both the persistent id and the localization prefix.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.plugin;

import rallemex.common.property.CdProperty;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.UxBuilderAbstractDataSourceModelType;
import rallemex.iccube.ux.common.field.UxFieldTypeInfo;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBuilderPluginDataSourceModelType<DS extends OlapBuilderBaseDataSource> extends UxBuilderAbstractDataSourceModelType<DS> {

  /**
   * The list is held by reference, and doSetupProperties walks it on every setup in its stored
   * order.
   */
  private final List<CdProperty> serverProperties;

  public UxBuilderPluginDataSourceModelType(Class<DS> clazz, List<CdProperty> serverProperties) {
    super(clazz.getSimpleName(), clazz);
    this.serverProperties = serverProperties;
  }

  @Override
  public boolean isVisibleInReporting() {
    // Since the id is the class simple name, only a plugin class named
    // OlapBuilderMongoDbDataSource is visible in reporting.
    return "OlapBuilderMongoDbDataSource".equals(getPersistentId());
  }

  @Override
  protected String getPrefixForLocalization() {
    return getServerModelClass().getSimpleName();
  }

  @Override
  protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DS model) {
    super.doSetupProperties(context, modelOwner, model);

    for (CdProperty serverProperty : serverProperties) {
      // Field type, completion and extra actions come from getDefaultFieldType for each property.
      UxFieldTypeInfo defaults = getDefaultFieldType(context, serverProperty, modelOwner, model);
      // The property's own group name is given first to coalesceEmpty, with
      // "group.dataSourceProps" after it. Edit, visibility, read-only and mandatory flags are
      // copied from the server property's UI settings.
      addProperty(context, CdStringUtils.coalesceEmpty(new String[]{serverProperty.getGroupName(), "group.dataSourceProps"}), serverProperty, defaults.type, defaults.completion, defaults.extraActions, serverProperty.isEditableUi(), serverProperty.isVisibleInUi(), serverProperty.isReadOnlyInUi(), serverProperty.isMandatoryInUI());
    }
  }
}
