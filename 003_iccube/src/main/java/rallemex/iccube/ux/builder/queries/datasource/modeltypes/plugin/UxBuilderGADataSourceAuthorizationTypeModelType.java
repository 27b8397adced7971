/*
 * Defines a one-property form, with persistent id "ga.dataSource.authType", for picking a GA data
 * source authorization type.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.plugin;

import rallemex.iccube.builder.ux.meta.datasource.plugin.UxBuilderGADataSourceAuthorizationType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxBuilderGADataSourceAuthorizationTypeModelType extends UxModelType<UxBuilderGADataSourceAuthorizationType> {
  protected UxBuilderGADataSourceAuthorizationTypeModelType() {
    super("ga.dataSource.authType", UxBuilderGADataSourceAuthorizationType.class);
  }

  @Override
  protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable UxBuilderGADataSourceAuthorizationType model) {
    final UxBabylonService babylon = context.getUxBabylonService();
    // The AUTHORIZATION_TYPE value comes from the nested AuthorizationType enum, wrapped as an
    // ACTIONABLE field. The babylon service is read from the query context, since this type gets
    // none passed in.
    addProperty(context, UxBuilderGADataSourceAuthorizationType.AUTHORIZATION_TYPE, UxFieldTypes.ACTIONABLE(babylon, UxBuilderGADataSourceAuthorizationType.AuthorizationType.class), true, false, true);
  }
}
