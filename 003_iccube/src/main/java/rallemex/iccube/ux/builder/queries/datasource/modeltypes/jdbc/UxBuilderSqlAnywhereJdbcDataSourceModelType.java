/*
 * Replaces the JDBC connection fields for SQL Anywhere with host, server name and database, using
 * constants from UxBuilderSqlAnywhereJdbcDataSource, followed by user and password. There is no
 * port and no schema field at all, because the base phase II is never called. The remaining JDBC
 * properties are inherited.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderDriverType;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderSqlAnywhereJdbcDataSource;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

public class UxBuilderSqlAnywhereJdbcDataSourceModelType extends UxBuilderJdbcDataSourceModelType {
    protected UxBuilderSqlAnywhereJdbcDataSourceModelType() {
        super("dataSourceJdbcSqlAnywhere", UxBuilderSqlAnywhereJdbcDataSource.class);
    }

    @Override
    protected void addSetupPropertiesPhaseII(UxQueryContext context, UxBabylonService babylon) {
        addProperty(context, OlapBuilderJdbcDataSource.DRIVER_TYPE, UxFieldTypes.ENUM(babylon, OlapBuilderDriverType.class), false, true, true);

        // HOST comes first and is the only field in this group besides the user name whose last
        // flag is true.
        addProperty(context, GROUP_JDBC_SERVER, UxBuilderSqlAnywhereJdbcDataSource.HOST, UxFieldTypes.STRING, true, false, true);
        addProperty(context, GROUP_JDBC_SERVER, UxBuilderSqlAnywhereJdbcDataSource.SERVER_NAME, UxFieldTypes.STRING, true, false, false);

        addProperty(context, GROUP_JDBC_SERVER, UxBuilderSqlAnywhereJdbcDataSource.DB_NAME, UxFieldTypes.STRING, true, false, false);

        addProperty(context, GROUP_JDBC_SERVER, OlapBuilderJdbcDataSource.USER, UxFieldTypes.STRING, true, false, true);
        addProperty(context, GROUP_JDBC_SERVER, OlapBuilderJdbcDataSource.PASSWORD, UxFieldTypes.PASSWORD, true, false, false);
    }
}
