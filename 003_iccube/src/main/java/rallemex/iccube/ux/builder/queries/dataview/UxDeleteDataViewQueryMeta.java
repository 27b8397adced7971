/*
 * Describes the delete-data-view query. It parses the view name from the request parameters into a
 * UxDeleteDataViewQuery and builds the URL that carries that name. It also builds a UI action that
 * asks for OK/Cancel confirmation, calls that URL, and then continues to the data views use case.
 */
package rallemex.iccube.ux.builder.queries.dataview;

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

public class UxDeleteDataViewQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Single shared instance, used both to parse requests and as the meta for the action and its
     * URL.
     */
    public static final UxDeleteDataViewQueryMeta DeleteDataView = new UxDeleteDataViewQueryMeta();

    protected UxDeleteDataViewQueryMeta() {
        super(UxConsoleConstants.QueryName.DeleteDataView);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        String viewName = params.getExistingStringParameter("viewName");
        return new UxDeleteDataViewQuery(this, params.getRequestId(), schemaId, viewName);
    }

    /**
     * Adds the view name under the viewName key, the same key doParseQuery reads, so a URL built
     * here parses back to the same view.
     */
    public UxUrl createQueryUrl(UxSchemaId schemaId, String viewName) {
        return createQueryUrl(schemaId).addParam("viewName", viewName);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String viewName) {
        return new UxActionBuilder(context, DeleteDataView, schemaId)
                .withOkCancelWithParam(viewName)
                .withUrl(DeleteDataView.createQueryUrl(schemaId, viewName))
                .withContinuation(context.getUseCase(UxBuilderUseCaseName.DataViews, schemaId))
                .build();
    }
}
