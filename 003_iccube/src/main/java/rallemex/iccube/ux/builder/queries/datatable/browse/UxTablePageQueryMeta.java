/*
 * Parses TablePage requests into UxTablePageQuery objects and builds the paging action that
 * UxTableBrowseQuery.browse attaches to its first page. The action's tableUUID, pageSize and
 * pageNumber fields are the parameters read back here, so a run action parses into a query for
 * that table and page.
 */
package rallemex.iccube.ux.builder.queries.datatable.browse;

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

public class UxTablePageQueryMeta extends UxSchemaBuilderQueryMeta {

    public static final UxTablePageQueryMeta TablePage = new UxTablePageQueryMeta();

    protected UxTablePageQueryMeta() {
        super(UxConsoleConstants.QueryName.TablePage);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        String tableUUID = params.getExistingStringParameter("tableUUID");
        // Missing paging parameters default to page size 100 and page number 1; a request with
        // only tableUUID asks for page 1 with size 100.
        int pageSize = params.getIntegerParameter("pageSize", 1_00);
        int pageNumber = params.getIntegerParameter("pageNumber", 1);
        // Value conversion is fixed to true for parsed page requests.
        return new UxTablePageQuery(this, params.getRequestId(), schemaId, tableUUID, true, pageSize, pageNumber);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId,
                                        String tableUUID, boolean convertValues,
                                        int pageSize, int pageNumber)
    {
        UxBabylonService babylon = context.getUxBabylonService();
        // Page size and number are boxed into INTEGER fields; the continuation is RESULT, not the
        // DOCKABLE_RESULT used by the browse actions.
        return new UxActionBuilder(context, TablePage, schemaId)
            .withParams(new UxField(babylon, "tableUUID", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(tableUUID)),
                        new UxField(babylon, "pageSize", new UxFieldMeta(UxFieldTypes.INTEGER, false, false, true), new UxFieldValue(Integer.valueOf(pageSize))),
                        new UxField(babylon, "pageNumber", new UxFieldMeta(UxFieldTypes.INTEGER, false, false, true), new UxFieldValue(Integer.valueOf(pageNumber))))
            .withContinuation(UxActionContinuationKind.RESULT)
            .build();
    }

}
