/*
 * Describes the create-perspective query: a shared singleton under the CreatePerspective query
 * name, flagged as a create query, with the schema perspectives help link. Parsing needs only the
 * schema id and the request id. createAction builds the action that opens the query, tied to the
 * CreatePerspective use case.
 */
package rallemex.iccube.ux.builder.queries.perspective;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxCreatePerspectiveQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * doParseQuery passes this instance into each query it creates, and createAction builds its
     * actions for it.
     */
    public static final UxCreatePerspectiveQueryMeta CreatePerspective = new UxCreatePerspectiveQueryMeta();

    protected UxCreatePerspectiveQueryMeta() {
        super(UxConsoleConstants.QueryName.CreatePerspective);
    }

    @Override
    public boolean isCreate() {
        return true;
    }

    @Override
    public UxUrl helpUrl() {
        return UxUrlConstants.HELP_SCHEMA_PERSPECTIVES;
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // No request parameter is read beyond the request id; the new perspective's values reach
        // the server later through the save action.
        return new UxCreatePerspectiveQuery(this, params.getRequestId(), schemaId);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
        UxUseCase useCase = context.getUseCase(UxBuilderUseCaseName.CreatePerspective, schemaId);
        return new UxActionBuilder(context, CreatePerspective, schemaId)
                .withPlacement(8)
                .withUseCase(useCase)
                .build();
    }
}
