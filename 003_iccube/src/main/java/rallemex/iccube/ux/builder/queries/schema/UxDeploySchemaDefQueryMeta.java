/*
 * Registers the plain deploy query. It provides a shared singleton, a flag override that
 * identifies it, and parsing of a request into a UxDeploySchemaDefQuery for a schema id. It also
 * provides a factory for the client action, which always asks for OK/Cancel confirmation. In
 * community mode that confirmation uses a translated message keyed by the query name plus
 * "Community".
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDeploySchemaDefQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance used by createAction and passed as the meta of every parsed query.
     */
    public static final UxDeploySchemaDefQueryMeta DeploySchemaDef = new UxDeploySchemaDefQueryMeta();

    public UxDeploySchemaDefQueryMeta() {
        super(UxConsoleConstants.QueryName.DeploySchemaDef);
    }

    @Override
    public boolean isDeploySchemaDef() {
        return true;
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // Only the request id and schema id are taken from the request.
        return new UxDeploySchemaDefQuery(this, params.getRequestId(), schemaId);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
        // Community mode supplies its own translated confirmation text; other modes use the
        // builder's default.
        if (context.isCommunity()) {
            UxBabylonService babylon = context.getUxBabylonService();
            String message = babylon.translateActionOkCancel(DeploySchemaDef.queryName.name() + "Community");
            return new UxActionBuilder(context, DeploySchemaDef, schemaId).withOkCancel(message).build();
        }

        return new UxActionBuilder(context, DeploySchemaDef, schemaId).withOkCancel().build();
    }
}
