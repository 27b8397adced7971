/*
 * Describes the refresh-data-view-columns query. It reads the required view name from the request
 * into a UxRefreshDataViewColumnsQuery, builds the URL carrying that name, and builds an action
 * that calls that URL.
 */
package rallemex.iccube.ux.builder.queries.dataview;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRefreshDataViewColumnsQueryMeta extends UxSchemaBuilderQueryMeta {
    public static final UxRefreshDataViewColumnsQueryMeta RefreshDataViewColumns = new UxRefreshDataViewColumnsQueryMeta();

    protected UxRefreshDataViewColumnsQueryMeta() {
        super(UxConsoleConstants.QueryName.RefreshDataViewColumns);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        String viewName = params.getExistingStringParameter("viewName");
        return new UxRefreshDataViewColumnsQuery(this, params.getRequestId(), schemaId, viewName);
    }

    /**
     * Writes the name under viewName, the key doParseQuery reads, so a URL built here parses back
     * to the same view.
     */
    public UxUrl createQueryUrl(UxSchemaId schemaId, String viewName) {
        return createQueryUrl(schemaId).addParam("viewName", viewName);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String viewName) {
        return new UxActionBuilder(context, RefreshDataViewColumns, schemaId)
                .withUrl(RefreshDataViewColumns.createQueryUrl(schemaId, viewName))
                .build();
    }

}
