/*
 * Parses and builds the delete-data-source action. The action asks for OK/cancel confirmation
 * showing the name, calls a URL carrying the "name" parameter, and continues to the schema's data
 * source list afterwards.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDeleteDataSourceQueryMeta extends UxSchemaBuilderQueryMeta {
    public static final UxDeleteDataSourceQueryMeta DeleteDataSource = new UxDeleteDataSourceQueryMeta();

    protected UxDeleteDataSourceQueryMeta() {
        super(UxConsoleConstants.QueryName.DeleteDataSource);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // The "name" parameter is written by `createQueryUrl(schemaId, name)` below.
        final String name = params.getExistingStringParameter("name");
        return new UxDeleteDataSourceQuery(this, params.getRequestId(), schemaId, name);
    }

    /**
     * Same URL shape as the single data source query: the schema-level URL plus "name".
     */
    public UxUrl createQueryUrl(UxSchemaId schemaId, String name) {
        return createQueryUrl(schemaId).addParam("name", name);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String name) {
        // After the delete, the continuation leads to the data source list, since the deleted
        // source's own page no longer exists.
        return new UxActionBuilder(context, DeleteDataSource, schemaId)
                .withOkCancelWithParam(name)
                .withUrl(DeleteDataSource.createQueryUrl(schemaId, name))
                .withContinuation(context.getUseCase(UxBuilderUseCaseName.DataSources, schemaId))
                .build();
    }
}
