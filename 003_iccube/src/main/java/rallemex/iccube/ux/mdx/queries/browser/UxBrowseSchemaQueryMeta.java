/*
 * Parses browse-schema requests from the MDX console into UxBrowseSchemaQuery and describes the
 * same five parameters as an action for clients. It is used through the single BrowseSchema
 * instance. It inherits the MDX IDE permission check and its URL from UxMdxConsoleQueryMeta.
 */
package rallemex.iccube.ux.mdx.queries.browser;

import rallemex.iccube.ux.UxActionContinuationKind;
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
import rallemex.iccube.ux.mdx.UxMdxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBrowseSchemaQueryMeta extends UxMdxConsoleQueryMeta {
    public static final UxBrowseSchemaQueryMeta BrowseSchema = new UxBrowseSchemaQueryMeta();

    protected UxBrowseSchemaQueryMeta() {
        super(UxConsoleConstants.QueryName.BrowseSchema);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // schemaName is read through getExistingStringParameter. The other four parameters may be
        // absent and are then stored as null, and a non-null moreParentNodeId selects the query's
        // more path.
        String schemaName = params.getExistingStringParameter("schemaName");
        String treeId = params.getStringParameter("treeId");
        // nodeId and moreParentNodeId arrive as integer lists that become the path positions of
        // tree node identifiers.
        List<Integer> nodeId = params.getIntegersParameter("nodeId");
        List<Integer> moreParentNodeId = params.getIntegersParameter("moreParentNodeId");
        Integer moreParentPos = params.getIntegerParameter("moreParentPos");
        return new UxBrowseSchemaQuery(
                this, params.getRequestId(),
                schemaName, treeId, nodeId, moreParentNodeId, moreParentPos
        );
    }

    /**
     * Describes the browse action with the parameter names that parseQuery reads, so the two lists
     * must stay in sync. The built action gets the RESULT continuation kind.
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        UxBabylonService babylon = context.getUxBabylonService();

        // Only schemaName sets the last UxFieldMeta flag to true, and it is the only parameter
        // parseQuery reads with getExistingStringParameter. moreParentPos is the only one declared
        // with the INTEGER field type.
        return new UxActionBuilder(context, BrowseSchema)
                .withParams(
                        new UxField(
                                babylon, "schemaName",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, true), new UxFieldValue()
                        ),
                        new UxField(
                                babylon, "treeId",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, false), new UxFieldValue()
                        ),
                        new UxField(
                                babylon, "nodeId",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, false), new UxFieldValue()
                        ),
                        new UxField(
                                babylon, "moreParentNodeId",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, false), new UxFieldValue()
                        ),
                        new UxField(
                                babylon, "moreParentPos",
                                new UxFieldMeta(UxFieldTypes.INTEGER, true, false, false), new UxFieldValue()
                        )
                ).withContinuation(UxActionContinuationKind.RESULT)
                .build();
    }
}
