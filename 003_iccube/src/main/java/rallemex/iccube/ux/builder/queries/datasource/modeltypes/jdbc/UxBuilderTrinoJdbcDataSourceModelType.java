/*
 * Describes the editor form for a Trino JDBC data source. The constructor ties the persistent id
 * "dataSourceJdbcTrino" to UxBuilderTrinoJdbcDataSource. The parent JDBC model type calls
 * addSetupPropertiesPhaseII, which adds a driver-type choice and then the connection fields, in a
 * fixed sequence.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderDriverType;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderTrinoJdbcDataSource;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

public class UxBuilderTrinoJdbcDataSourceModelType extends UxBuilderJdbcDataSourceModelType {

  protected UxBuilderTrinoJdbcDataSourceModelType() {
    super("dataSourceJdbcTrino", UxBuilderTrinoJdbcDataSource.class);
  }

  @Override
  protected void addSetupPropertiesPhaseII(UxQueryContext context, UxBabylonService babylon) {
    // The driver type is the only property here without a group name. Its enum field is built from
    // the babylon service and the OlapBuilderDriverType values.
    addProperty(context, OlapBuilderJdbcDataSource.DRIVER_TYPE, UxFieldTypes.ENUM(babylon, OlapBuilderDriverType.class), false, true, true);
    // Server, port, catalog, schema, user and password all share "group.dataSourceJdbcServer". The
    // port stays a STRING field, and the password uses the PASSWORD field type.
    addProperty(context, "group.dataSourceJdbcServer", OlapBuilderJdbcDataSource.SERVER_NAME, UxFieldTypes.STRING, true, false, true);
    addProperty(context, "group.dataSourceJdbcServer", OlapBuilderJdbcDataSource.PORT_NUMBER, UxFieldTypes.STRING, true, false, false);
    addProperty(context, "group.dataSourceJdbcServer", OlapBuilderJdbcDataSource.CATALOG_NAME, UxFieldTypes.STRING, true, false, true);
    addProperty(context, "group.dataSourceJdbcServer", OlapBuilderJdbcDataSource.SCHEMA_NAME, UxFieldTypes.STRING, true, false, true);
    addProperty(context, "group.dataSourceJdbcServer", OlapBuilderJdbcDataSource.USER, UxFieldTypes.STRING, true, false, false);
    addProperty(context, "group.dataSourceJdbcServer", OlapBuilderJdbcDataSource.PASSWORD, UxFieldTypes.PASSWORD, true, false, false);
  }
}
