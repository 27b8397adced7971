/*
 * Replaces the JDBC connection fields for Snowflake without calling the base phase II. The
 * replacement has no port field, adds WAREHOUSE after the server name, and always places the
 * schema in the server group. The advanced, playground and URL-parameter fields still come from
 * the inherited doSetupProperties.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderDriverType;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderSnowflakeJdbcDataSource;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

public class UxBuilderSnowflakeJdbcDataSourceModelType extends UxBuilderJdbcDataSourceModelType {
    protected UxBuilderSnowflakeJdbcDataSourceModelType() {
        super("dataSourceJdbcSnowflake", UxBuilderSnowflakeJdbcDataSource.class);
    }

    @Override
    protected void addSetupPropertiesPhaseII(UxQueryContext context, UxBabylonService babylon) {
        // Because super is not called, this list alone defines the connection fields, and
        // useSchema has no effect on this type.
        addProperty(context, OlapBuilderJdbcDataSource.DRIVER_TYPE, UxFieldTypes.ENUM(babylon, OlapBuilderDriverType.class), false, true, true);

        addProperty(context, GROUP_JDBC_SERVER, OlapBuilderJdbcDataSource.SERVER_NAME, UxFieldTypes.STRING, true, false, true);
        addProperty(context, GROUP_JDBC_SERVER, UxBuilderSnowflakeJdbcDataSource.WAREHOUSE, UxFieldTypes.STRING, true, false, false);

        addProperty(context, GROUP_JDBC_SERVER, OlapBuilderJdbcDataSource.DB_NAME, UxFieldTypes.STRING, true, false, true);
        // Unlike the base version, the schema is placed in GROUP_JDBC_SERVER unconditionally, and
        // its last flag is true rather than false.
        addProperty(context, GROUP_JDBC_SERVER, OlapBuilderJdbcDataSource.SCHEMA_NAME, UxFieldTypes.STRING, true, false, true);

        addProperty(context, GROUP_JDBC_SERVER, OlapBuilderJdbcDataSource.USER, UxFieldTypes.STRING, true, false, true);
        addProperty(context, GROUP_JDBC_SERVER, OlapBuilderJdbcDataSource.PASSWORD, UxFieldTypes.PASSWORD, true, false, false);

    }
}
