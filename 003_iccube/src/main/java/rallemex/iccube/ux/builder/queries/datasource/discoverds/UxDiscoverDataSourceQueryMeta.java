/*
 * Query metadata for the data source discovery export. It parses request parameters into a
 * UxDiscoverDataSourceQuery, and it reports that the reply is an attachment, matching the Excel
 * file that query returns. createAction builds the client action that carries the same four
 * parameter names, so the parameters the client sends back are the ones doParseQuery reads.
 */
package rallemex.iccube.ux.builder.queries.datasource.discoverds;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDiscoverDataSourceQueryMeta extends UxSchemaBuilderQueryMeta {

    /**
     * Shared instance used as the query meta in createAction.
     */
    public static final UxDiscoverDataSourceQueryMeta DiscoverDataSource = new UxDiscoverDataSourceQueryMeta();

    protected UxDiscoverDataSourceQueryMeta() {
        super(UxConsoleConstants.QueryName.DiscoverDataSource);
    }

    @Override
    public boolean isReplyAttached() {
        return true;
    }

    @Override
    protected UxQuery doParseQuery(final UxServerRequestParams params, final UxSchemaId schemaId) throws UxQueryParserException {
        // The data source name is read with the "existing" getter. The three wizard options use
        // plain getters, and their values are passed on as they are, including null for
        // filterTables and maxRowsSize.
        final String dataSourceName = params.getExistingStringParameter("dataSourceName");
        final boolean filterSystemTables = params.getBooleanParameter("dsWizardFilterSystemTables");
        final String filterTables = params.getStringParameter("dsWizardFilterTableNames");
        // A null value here leads the query to browse its 100-row default per table.
        final Integer maxRowsSize = params.getIntegerParameter("dsWizardMaxRowsSize");
        return new UxDiscoverDataSourceQuery(this, params.getRequestId(), schemaId, dataSourceName, filterSystemTables, filterTables, maxRowsSize);
    }

    /**
     * Parameter names must stay identical to those read in doParseQuery. The defaults start with
     * system-table filtering on, and with no table-name filter and no row limit, so the query
     * falls back to 100 rows.
     */
    public static @Nullable UxAction createAction(final UxQueryContext context, final UxSchemaId schemaId, final String dataSourceName) {
        final UxBabylonService babylon = context.getUxBabylonService();
        return new UxActionBuilder(context, DiscoverDataSource, schemaId)
                .withParams(
                        new UxField(babylon, "dataSourceName", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(dataSourceName)),
                        new UxField(babylon, "dsWizardFilterSystemTables", new UxFieldMeta(UxFieldTypes.BOOLEAN, true, false, false), new UxFieldValue(true)),
                        new UxField(babylon, "dsWizardFilterTableNames", new UxFieldMeta(UxFieldTypes.STRING, true, false, false), new UxFieldValue()),
                        new UxField(babylon, "dsWizardMaxRowsSize", new UxFieldMeta(UxFieldTypes.INTEGER, true, false, false), new UxFieldValue())
                )
                .withContinuation(UxActionContinuationKind.RESULT)
                .build();
    }
}
