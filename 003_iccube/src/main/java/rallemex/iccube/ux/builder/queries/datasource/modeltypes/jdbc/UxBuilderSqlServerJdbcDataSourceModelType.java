package rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc;

import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderSqlServerJdbcDataSource;

/**
 * Binds "dataSourceJdbcSqlServer" to its model class and inherits every JDBC property, with the
 * schema in the advanced group.
 */
public class UxBuilderSqlServerJdbcDataSourceModelType extends UxBuilderJdbcDataSourceModelType {
    protected UxBuilderSqlServerJdbcDataSourceModelType() {
        super("dataSourceJdbcSqlServer", UxBuilderSqlServerJdbcDataSource.class);
    }
}
