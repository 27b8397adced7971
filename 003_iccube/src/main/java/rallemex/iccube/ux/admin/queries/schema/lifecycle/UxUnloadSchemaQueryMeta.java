/*
 * Describes the unload-schema query: it parses the schema name and optional wait and cancel delays
 * into an UxUnloadSchemaQuery. It also builds the URL and a plain OK/Cancel console action for it.
 * Unlike the create-offline action, no progress info or continuation is attached.
 */
package rallemex.iccube.ux.admin.queries.schema.lifecycle;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxUnloadSchemaQueryMeta extends UxAbstractSchemaQueryMeta {

    /**
     * Shared instance used by createAction.
     */
    public static final UxUnloadSchemaQueryMeta UnloadSchema = new UxUnloadSchemaQueryMeta();

    public UxUnloadSchemaQueryMeta() {
        super(UxConsoleConstants.QueryName.UnloadSchema);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        final String schemaName = params.getExistingStringParameter("schemaName");
        // Both delays default to -1 when absent, and that value is passed unchanged to
        // unloadSchema.
        final int waitS = params.getIntegerParameter("waitS", -1);
        final int cancelS = params.getIntegerParameter("cancelS", -1);
        return new UxUnloadSchemaQuery(this, params.getRequestId(), schemaName, waitS, cancelS);
    }

    public UxUrl createQueryUrl(final String schemaName) {
        // The parameter name must stay "schemaName" to match parseQuery; waitS and cancelS are
        // left out, so the action uses the -1 defaults.
        return createQueryUrl().addParam("schemaName", schemaName);
    }

    /**
     * Returns the builder's result directly; the action carries only the URL and OK/Cancel
     * buttons.
     */
    public static @Nullable UxAction createAction(final UxQueryContext context, final String schemaName) {
        final UxUrl url = UnloadSchema.createQueryUrl(schemaName);
        return new UxActionBuilder(context, UnloadSchema)
                .withOkCancel()
                .withUrl(url)
                .build();
    }
}
