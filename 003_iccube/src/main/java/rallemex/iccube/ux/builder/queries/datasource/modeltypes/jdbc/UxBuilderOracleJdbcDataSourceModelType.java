/*
 * Uses the standard JDBC connection fields for Oracle and adds one more, an INCLUDE_SYNONYMS
 * boolean in the advanced group. The base fields are kept because the override calls super first.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderOracleJdbcDataSource;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

public class UxBuilderOracleJdbcDataSourceModelType extends UxBuilderJdbcDataSourceModelType {
    protected UxBuilderOracleJdbcDataSourceModelType() {
        super("dataSourceJdbcOracle", UxBuilderOracleJdbcDataSource.class);
    }

    @Override
    protected void addSetupPropertiesPhaseII(UxQueryContext context, UxBabylonService babylon) {
        super.addSetupPropertiesPhaseII(context, babylon);

        // This runs inside phase II, so the field is added before the base class's own advanced
        // properties.
        addProperty(context, "group.dataSourceAdvanced", OlapBuilderJdbcDataSource.INCLUDE_SYNONYMS, UxFieldTypes.BOOLEAN, true, false, true);
    }
}
