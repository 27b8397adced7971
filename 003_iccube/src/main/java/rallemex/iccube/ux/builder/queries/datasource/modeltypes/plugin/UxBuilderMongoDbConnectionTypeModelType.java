/*
 * Defines a one-property form, with persistent id "mongodb.dataSource.connectionType", for
 * choosing how a MongoDB data source connects. It mirrors the GA authorization type form.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.plugin;

import rallemex.iccube.builder.ux.meta.datasource.plugin.UxBuilderMongoDbConnectionType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxBuilderMongoDbConnectionTypeModelType extends UxModelType<UxBuilderMongoDbConnectionType> {
  protected UxBuilderMongoDbConnectionTypeModelType() {
    super("mongodb.dataSource.connectionType", UxBuilderMongoDbConnectionType.class);
  }

  @Override
  protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable UxBuilderMongoDbConnectionType model) {
    final UxBabylonService babylon = context.getUxBabylonService();
    // CONNECTION_TYPE is an ACTIONABLE field over the nested ConnectionType enum.
    addProperty(context, UxBuilderMongoDbConnectionType.CONNECTION_TYPE, UxFieldTypes.ACTIONABLE(babylon, UxBuilderMongoDbConnectionType.ConnectionType.class), true, false, true);
  }
}
