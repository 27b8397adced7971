/*
 * Parses TableBrowseEx requests into UxTableBrowseExQuery objects and builds the UI action that
 * starts such a request. The shared TableBrowseEx instance is both the query meta used by parsing
 * and the target of the action, so an action made by createAction comes back here when the client
 * runs it.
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

public class UxTableBrowseExQueryMeta extends UxSchemaBuilderQueryMeta {

    public static final UxTableBrowseExQueryMeta TableBrowseEx = new UxTableBrowseExQueryMeta();

    protected UxTableBrowseExQueryMeta() {
        super(UxConsoleConstants.QueryName.TableBrowseEx);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // Both names are read with getExistingStringParameter, unlike the optional reads in
        // UxTableBrowseQueryMeta, and value conversion is fixed to true for this query.
        String dataSourceName = params.getExistingStringParameter("dataSourceName");
        String discoveredTableName = params.getExistingStringParameter("discoveredTableName");
        return new UxTableBrowseExQuery(this, params.getRequestId(), schemaId, dataSourceName, discoveredTableName, true);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String dataSourceName) {
        UxBabylonService babylon = context.getUxBabylonService();
        // Only dataSourceName is preset; discoveredTableName goes out with an empty UxFieldValue.
        // The action uses the DOCKABLE_RESULT continuation, the same as the TableBrowse actions.
        return new UxActionBuilder(context, TableBrowseEx, schemaId)
            .withParams(new UxField(babylon, "dataSourceName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(dataSourceName)),
                        new UxField(babylon, "discoveredTableName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()))
            .withContinuation(UxActionContinuationKind.DOCKABLE_RESULT)
            .build();
    }

}
