/*
 * Describes the CreateDataSource query. A shared singleton meta parses requests into
 * UxCreateDataSourceQuery and builds the action that opens the create-data-source wizard. isCreate
 * reports true for this query.
 */
package rallemex.iccube.ux.builder.queries.datasource.create;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxCreateDataSourceQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Single shared instance: the constructor is protected, and createAction passes this field to
     * the action builder.
     */
    public static final UxCreateDataSourceQueryMeta CreateDataSource = new UxCreateDataSourceQueryMeta();

    protected UxCreateDataSourceQueryMeta() {
        super(UxConsoleConstants.QueryName.CreateDataSource);
    }

    @Override
    public boolean isCreate() {
        return true;
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // No request parameters are read beyond the request id, and the schema id comes from the
        // caller.
        return new UxCreateDataSourceQuery(this, params.getRequestId(), schemaId);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
        UxUseCase useCase = context.getUseCase(UxBuilderUseCaseName.CreateDataSource, schemaId);
        // The action carries placement 8 and the CreateDataSource use case for the given schema.
        return new UxActionBuilder(context, CreateDataSource, schemaId).withPlacement(8).withUseCase(useCase).build();
    }
}
