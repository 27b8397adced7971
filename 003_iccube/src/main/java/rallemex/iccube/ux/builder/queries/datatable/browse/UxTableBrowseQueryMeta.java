/*
 * Parses TableBrowse requests into UxTableBrowseQuery objects and builds the actions that open a
 * table or a view for browsing. A request names a table with both dataSourceName and tableName, or
 * a view with viewName; the actions made by createActionForTable and createActionForView send
 * exactly those parameters, so they parse into the table and view constructors respectively.
 */
package rallemex.iccube.ux.builder.queries.datatable.browse;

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

public class UxTableBrowseQueryMeta extends UxSchemaBuilderQueryMeta {

    public static final UxTableBrowseQueryMeta TableBrowse = new UxTableBrowseQueryMeta();

    protected UxTableBrowseQueryMeta() {
        super(UxConsoleConstants.QueryName.TableBrowse);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        String dataSourceName = params.getStringParameter("dataSourceName");
        String tableName = params.getStringParameter("tableName");
        // The table name is built only when both parts are non-blank; one blank part drops the
        // table path entirely.
        UxBuilderTablePathName tableUniqueName = (CdStringUtils.isNotNullAndNotBlank(dataSourceName) && CdStringUtils.isNotNullAndNotBlank(tableName))
                ? UxBuilderTablePathName.create(dataSourceName, tableName) : null;

        String viewName = params.getStringParameter("viewName");

        // Fails with PARAM_MISSING listing all three parameter names when neither a table nor a
        // non-blank view is given.
        if ((tableUniqueName == null) && CdStringUtils.isNullOrBlank(viewName)) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, "dataSourceName|tableName|viewName");
        }

        // A table takes precedence over a view: with dataSourceName "ds", tableName "t" and
        // viewName "v" the query browses table t; with a blank tableName it falls back to view v.
        // Value conversion is always on.
        if (tableUniqueName != null) {
            return new UxTableBrowseQuery(this, params.getRequestId(), schemaId, tableUniqueName, true);
        }
        else {
            return new UxTableBrowseQuery(this, params.getRequestId(), schemaId, viewName, true);
        }
    }

    @Nullable
    public static UxAction createActionForTable(UxQueryContext context, UxSchemaId schemaId, UxBuilderTablePathName tableName) {
        UxBabylonService babylon = context.getUxBabylonService();
        return new UxActionBuilder(context, TableBrowse, schemaId)
            .withParams(new UxField(babylon, "dataSourceName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(tableName.getDataSourceName())),
                        new UxField(babylon, "tableName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(tableName.getTableName())))
            .withContinuation(UxActionContinuationKind.DOCKABLE_RESULT)
            .withPlacement(2)
            .build();
    }

    @Nullable
    public static UxAction createActionForView(UxQueryContext context, UxSchemaId schemaId, String viewName) {
        UxBabylonService babylon = context.getUxBabylonService();
        return new UxActionBuilder(context, TableBrowse, schemaId)
            .withParams(new UxField(babylon, "viewName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(viewName)))
            .withContinuation(UxActionContinuationKind.DOCKABLE_RESULT)
            .withPlacement(2)
            .build();
    }

}
