/*
 * Describes the delete-perspective query. It parses the "name" parameter into a
 * UxDeletePerspectiveQuery and builds URLs and actions that carry that name. createAction wraps
 * the URL in an OK/Cancel step and continues to the Perspectives use case afterward.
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
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDeletePerspectiveQueryMeta extends UxSchemaBuilderQueryMeta {
    public static final UxDeletePerspectiveQueryMeta DeletePerspective = new UxDeletePerspectiveQueryMeta();

    protected UxDeletePerspectiveQueryMeta() {
        super(UxConsoleConstants.QueryName.DeletePerspective);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        String name = params.getExistingStringParameter("name");
        return new UxDeletePerspectiveQuery(this, params.getRequestId(), schemaId, name);
    }

    /**
     * Adds the name as the "name" parameter that doParseQuery reads back, so a URL built here
     * parses to a query for the same perspective.
     */
    public UxUrl createQueryUrl(UxSchemaId schemaId, String name) {
        return createQueryUrl(schemaId).addParam("name", name);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String name) {
        return new UxActionBuilder(context, DeletePerspective, schemaId)
                .withOkCancelWithParam(name)
                .withUrl(DeletePerspective.createQueryUrl(schemaId, name))
                .withContinuation(context.getUseCase(UxBuilderUseCaseName.Perspectives, schemaId))
                .build();
    }
}
