/*
 * A single shared instance turns each request into a UxLoadingSchemasQuery carrying the request id
 * and the table options. Refresh is the only action it offers. Unlike the loaded-schemas meta, it
 * defines no file upload and no static createAction.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

public class UxLoadingSchemasQueryMeta extends UxAbstractSchemaQueryMeta {
    /**
     * Single shared instance; the private constructor forces all use through this field.
     */
    public static final UxLoadingSchemasQueryMeta LoadingSchemas = new UxLoadingSchemasQueryMeta();

    private UxLoadingSchemasQueryMeta() {
        super(UxConsoleConstants.QueryName.LoadingSchemas);
    }

    @Override
    public List<UxAction> createActions(UxQueryContext context) {
        return UxArrays.asList(new UxAction[]{
            UxRefreshQueryMeta.createAction(context)});
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        UxTableOptions tableOptions = params.getTableOptions();

        return new UxLoadingSchemasQuery(this, params.getRequestId(), tableOptions);
    }
}
