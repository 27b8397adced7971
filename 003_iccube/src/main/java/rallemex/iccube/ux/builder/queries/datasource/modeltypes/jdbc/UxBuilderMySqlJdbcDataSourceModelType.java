/*
 * Binds "dataSourceJdbcMySql" to its model class and inherits every JDBC property unchanged, with
 * the schema placed in the advanced group.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc;

import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderMySqlJdbcDataSource;

public class UxBuilderMySqlJdbcDataSourceModelType extends UxBuilderJdbcDataSourceModelType {
    protected UxBuilderMySqlJdbcDataSourceModelType() {
        super("dataSourceJdbcMySql", UxBuilderMySqlJdbcDataSource.class);
    }
}
