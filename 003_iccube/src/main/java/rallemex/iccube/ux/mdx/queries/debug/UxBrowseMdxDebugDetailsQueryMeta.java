/*
 * Parses requests for MDX debugger node details into UxBrowseMdxDebugDetailsQuery objects and
 * builds the matching client action. The parameter names mdxRequestId, schemaName and nodeId must
 * match between parseQuery and createAction.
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

public class UxBrowseMdxDebugDetailsQueryMeta extends UxMdxConsoleQueryMeta {

    /**
     * Singleton meta shared by all parsed queries and built actions.
     */
    public static final UxBrowseMdxDebugDetailsQueryMeta BrowseMdxDebugDetails = new UxBrowseMdxDebugDetailsQueryMeta();

    protected UxBrowseMdxDebugDetailsQueryMeta() {
        super(UxConsoleConstants.QueryName.BrowseMdxDebugDetails);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // All three parameters are read with getExisting methods, so none has a default; nodeId is
        // read as a list of integers forming the node's path.
        final String mdxRequestId = params.getExistingStringParameter("mdxRequestId");
        final String schemaName = params.getExistingStringParameter("schemaName");
        final List<Integer> nodeId = params.getExistingIntegersParameter("nodeId");
        return new UxBrowseMdxDebugDetailsQuery(this, params.getRequestId(),
                mdxRequestId, schemaName, nodeId);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        final UxBabylonService babylon = context.getUxBabylonService();
        // No field is preset, so all three values must be supplied before the action runs,
        // matching the required reads in parseQuery.
        return new UxActionBuilder(context, BrowseMdxDebugDetails)
                .withParams(
                        new UxField(babylon, "mdxRequestId",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, true),
                                new UxFieldValue()),
                        new UxField(babylon, "schemaName",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, true),
                                new UxFieldValue()),
                        new UxField(babylon, "nodeId",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, false),
                                new UxFieldValue())
                )
                .withContinuation(UxActionContinuationKind.RESULT)
                .build();
    }
}
