/*
 * Describes the BrowseMdxDebug console query. parseQuery turns request parameters into an
 * UxBrowseMdxDebugQuery, and createAction builds the client action that sends those same four
 * parameters and expects a result back. The shared instance BrowseMdxDebug serves both as the
 * query's meta and as the action's target.
 */
package rallemex.iccube.ux.mdx.queries.debug;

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

public class UxBrowseMdxDebugQueryMeta extends UxMdxConsoleQueryMeta {
    /**
     * Shared singleton; the protected constructor limits creation to subclasses and this package.
     */
    public static final UxBrowseMdxDebugQueryMeta BrowseMdxDebug = new UxBrowseMdxDebugQueryMeta();

    protected UxBrowseMdxDebugQueryMeta() {
        super(UxConsoleConstants.QueryName.BrowseMdxDebug);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // mdxRequestId and schemaName are read with getExistingStringParameter, while treeId and
        // nodeId use the plain getters and reach the query as nullable values.
        String mdxRequestId = params.getExistingStringParameter("mdxRequestId");
        String schemaName = params.getExistingStringParameter("schemaName");
        String treeId = params.getStringParameter("treeId");
        // Read as a list of integers, which the query uses as a path of child positions.
        List<Integer> nodeId = params.getIntegersParameter("nodeId");

        return new UxBrowseMdxDebugQuery(this, params.getRequestId(), mdxRequestId, schemaName, treeId, nodeId);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        UxBabylonService babylon = context.getUxBabylonService();

        return new UxActionBuilder(context, BrowseMdxDebug)
                .withParams(
                        new UxField(
                                babylon,
                                "mdxRequestId",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, true),
                                new UxFieldValue()
                        ),
                        new UxField(
                                babylon,
                                "schemaName",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, true),
                                new UxFieldValue()
                        ),
                        new UxField(
                                babylon, "treeId",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, false),
                                new UxFieldValue()
                        ),
                        new UxField(
                                babylon, "nodeId",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, false),
                                new UxFieldValue()
                        )
                )
                .withContinuation(UxActionContinuationKind.RESULT)
                .build();
    }
}
