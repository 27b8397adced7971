package rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc;

import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderSybaseJdbcDataSource;

/**
 * Binds "dataSourceJdbcSybase" to its model class and inherits every JDBC property, with the
 * schema in the advanced group.
 */
public class UxBuilderSybaseJdbcDataSourceModelType extends UxBuilderJdbcDataSourceModelType {
    protected UxBuilderSybaseJdbcDataSourceModelType() {
        super("dataSourceJdbcSybase", UxBuilderSybaseJdbcDataSource.class);
    }
}
