/*
 * Binds "dataSourceJdbcDB2" to its model class and turns on useSchema, which moves the schema name
 * from the advanced group into the server group.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc;

import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderDB2JdbcDataSource;

public class UxBuilderDb2JdbcDataSourceModelType extends UxBuilderJdbcDataSourceModelType {
    protected UxBuilderDb2JdbcDataSourceModelType() {
        super("dataSourceJdbcDB2", UxBuilderDB2JdbcDataSource.class);
    }

    @Override
    protected boolean useSchema() {
        return true;
    }
}
