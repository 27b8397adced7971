/*
 * Parses process-table requests into UxProcessTableQuery instances and builds the client actions
 * that issue those requests. The two action factories each emit a single tableName or viewName
 * parameter, the same names doParseQuery reads back, so an action created here turns into a query
 * for the same table or view. One shared instance, ProcessTable, serves as the parser and as the
 * query meta the actions point at.
 */
package rallemex.iccube.ux.builder.queries.datatable.process;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxProcessTableQueryMeta extends UxSchemaBuilderQueryMeta {

    /**
     * Shared instance passed to every action this class builds and to every query it parses.
     */
    public static final UxProcessTableQueryMeta ProcessTable = new UxProcessTableQueryMeta();

    // ----------------------------------------------------------------------------------------------------------------

    protected UxProcessTableQueryMeta() {
        super(UxConsoleConstants.QueryName.ProcessTable);
    }

    // ----------------------------------------------------------------------------------------------------------------

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        final UxBuilderTablePathName tableName = params.getTableNameParameter("tableName");
        final String viewName = params.getStringParameter("viewName");

        // A blank view name counts as missing, so a request needs a table name or a non-blank view
        // name or it fails with PARAM_MISSING.
        if ((tableName == null) && CdStringUtils.isNullOrBlank(viewName)) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, "tableName|viewName");
        }

        // When both are present the table name wins and the view name is ignored.
        if (tableName != null) {
            return new UxProcessTableQuery(this, params.getRequestId(), schemaId, tableName);
        } else {
            return new UxProcessTableQuery(this, params.getRequestId(), schemaId, viewName);
        }
    }

    // ----------------------------------------------------------------------------------------------------------------

    @Nullable
    public static UxAction createActionForTable(UxQueryContext context, UxSchemaId schemaId,
                                                UxBuilderTablePathName tableName) {
        final UxBabylonService babylon = context.getUxBabylonService();

        // Builds an OK/Cancel action carrying the table name in its URL parameter form, with
        // RESULT as its continuation kind.
        return new UxActionBuilder(context, ProcessTable, schemaId)
                .withOkCancel()
                .withParams(new UxField(babylon, "tableName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
                        new UxFieldValue(tableName.asUrlParam())))
                .withContinuation(UxActionContinuationKind.RESULT)
                .build();
    }

    @Nullable
    public static UxAction createActionForView(UxQueryContext context, UxSchemaId schemaId, String viewName) {
        final UxBabylonService babylon = context.getUxBabylonService();

        // Same action shape as for a table, but the parameter is the raw view name.
        return new UxActionBuilder(context, ProcessTable, schemaId)
                .withOkCancel()
                .withParams(new UxField(babylon, "viewName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
                        new UxFieldValue(viewName)))
                .withContinuation(UxActionContinuationKind.RESULT)
                .build();
    }

}
