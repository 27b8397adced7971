/*
 * Parses and builds the duplicate-data-source action. The action sends the data source name as a
 * string field named "dataSourceName", and the parser reads it back together with the optional
 * info parameter into a `UxDuplicateDataSourceQuery`.
 */
package rallemex.iccube.ux.builder.queries.datasource;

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

public class UxDuplicateDataSourceQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance used as the meta of every duplicate action built here.
     */
    public static final UxDuplicateDataSourceQueryMeta DuplicateDataSource = new UxDuplicateDataSourceQueryMeta();

    protected UxDuplicateDataSourceQueryMeta() {
        super(UxConsoleConstants.QueryName.DuplicateDataSource);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // The info parameter may be absent; `UxDuplicateDataSourceQuery` treats anything but
        // "table" as a request to navigate to the copy.
        final String info = params.getInfoParameter();
        // Read with `getStringParameter` under the key "dataSourceName", unlike the "name" key
        // used by the delete and single-source queries. A missing or blank value leads the query
        // to return success without changes.
        final String dataSourceName = params.getStringParameter("dataSourceName");
        return new UxDuplicateDataSourceQuery(this, params.getRequestId(), info, schemaId, dataSourceName);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String dataSourceName) {
        UxBabylonService babylon = context.getUxBabylonService();
        // The name travels as a string field rather than a URL parameter, under the same
        // "dataSourceName" key that `doParseQuery` reads.
        return new UxActionBuilder(context, DuplicateDataSource, schemaId)
                .withParams(new UxField(babylon, "dataSourceName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(dataSourceName)))
                .withPlacement(2)
                .build();
    }
}
