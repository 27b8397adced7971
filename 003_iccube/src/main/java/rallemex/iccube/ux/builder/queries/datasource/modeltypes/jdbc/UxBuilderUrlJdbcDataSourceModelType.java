/*
 * Describes the form for a generic URL-based JDBC data source, stored under "dataSourceJdbc". Like
 * the Trino variant, it fills its fields in addSetupPropertiesPhaseII, which is invoked from the
 * parent JDBC model type. Unlike Trino, it spreads the fields over three groups: driver, server
 * and advanced.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderDriverType;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcSimilarTo;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderUrlJdbcDataSource;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

public class UxBuilderUrlJdbcDataSourceModelType extends UxBuilderJdbcDataSourceModelType {

  protected UxBuilderUrlJdbcDataSourceModelType() {
    super("dataSourceJdbc", UxBuilderUrlJdbcDataSource.class);
  }

  @Override
  protected void addSetupPropertiesPhaseII(UxQueryContext context, UxBabylonService babylon) {
    addProperty(context, OlapBuilderJdbcDataSource.DRIVER_TYPE, UxFieldTypes.ENUM(babylon, OlapBuilderDriverType.class), false, true, true);
    // SERVER_NAME sits in the driver group here, not the server group, and is paired with
    // SIMILAR_TO just below.
    addProperty(context, "group.dataSourceJdbcDriver", OlapBuilderJdbcDataSource.SERVER_NAME, UxFieldTypes.STRING, true, false, false);
    // SIMILAR_TO is an enum choice over OlapBuilderJdbcSimilarTo, built from the same babylon
    // service as the driver type.
    addProperty(context, "group.dataSourceJdbcDriver", OlapBuilderJdbcDataSource.SIMILAR_TO, UxFieldTypes.ENUM(babylon, OlapBuilderJdbcSimilarTo.class), true, false, false);
    // DB_NAME appears only in this JDBC variant. The Trino form relies on catalog and schema
    // instead.
    addProperty(context, "group.dataSourceJdbcServer", OlapBuilderJdbcDataSource.DB_NAME, UxFieldTypes.STRING, true, false, true);
    addProperty(context, "group.dataSourceJdbcServer", OlapBuilderJdbcDataSource.USER, UxFieldTypes.STRING, true, false, false);
    addProperty(context, "group.dataSourceJdbcServer", OlapBuilderJdbcDataSource.PASSWORD, UxFieldTypes.PASSWORD, true, false, false);
    addProperty(context, "group.dataSourceJdbcServer", OlapBuilderJdbcDataSource.CATALOG_NAME, UxFieldTypes.STRING, true, false, false);
    addProperty(context, "group.dataSourceJdbcServer", OlapBuilderJdbcDataSource.SCHEMA_NAME, UxFieldTypes.STRING, true, false, false);
    // INCLUDE_SYNONYMS is the only boolean in this form and the only entry in
    // "group.dataSourceAdvanced".
    addProperty(context, "group.dataSourceAdvanced", OlapBuilderJdbcDataSource.INCLUDE_SYNONYMS, UxFieldTypes.BOOLEAN, true, false, true);
  }
}
