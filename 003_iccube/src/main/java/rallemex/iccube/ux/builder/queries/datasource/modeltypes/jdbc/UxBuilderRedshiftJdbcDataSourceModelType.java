/*
 * Binds "dataSourceJdbcRedshift" to its model class and keeps every inherited JDBC property, with
 * the schema in the advanced group.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc;

import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderRedshiftJdbcDataSource;

public class UxBuilderRedshiftJdbcDataSourceModelType extends UxBuilderJdbcDataSourceModelType {
    protected UxBuilderRedshiftJdbcDataSourceModelType() {
        super("dataSourceJdbcRedshift", UxBuilderRedshiftJdbcDataSource.class);
    }
}
