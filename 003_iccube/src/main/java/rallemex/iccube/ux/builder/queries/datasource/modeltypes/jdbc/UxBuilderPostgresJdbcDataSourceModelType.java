/*
 * Binds "dataSourceJdbcPostgres" to its model class and keeps every inherited JDBC property, with
 * the schema in the advanced group.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc;

import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderPostgresJdbcDataSource;

public class UxBuilderPostgresJdbcDataSourceModelType extends UxBuilderJdbcDataSourceModelType {
    protected UxBuilderPostgresJdbcDataSourceModelType() {
        super("dataSourceJdbcPostgres", UxBuilderPostgresJdbcDataSource.class);
    }
}
