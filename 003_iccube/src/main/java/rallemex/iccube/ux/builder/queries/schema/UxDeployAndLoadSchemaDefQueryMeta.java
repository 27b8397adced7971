/*
 * Registers the deploy-and-load query. It provides a shared singleton, a flag override that
 * identifies it, and parsing of a request into a UxDeployAndLoadSchemaDefQuery for the given
 * schema id. It also provides a factory for the client action that triggers the query. That action
 * always asks for OK/Cancel confirmation. In community mode the confirmation text is a translated
 * message looked up under the query name followed by "Community".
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

public class UxDeployAndLoadSchemaDefQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance used by createAction and passed as the meta of every parsed query.
     */
    public static final UxDeployAndLoadSchemaDefQueryMeta DeployAndLoadSchemaDef = new UxDeployAndLoadSchemaDefQueryMeta();

    public UxDeployAndLoadSchemaDefQueryMeta() {
        super(UxConsoleConstants.QueryName.DeployAndLoadSchemaDef);
    }

    @Override
    public boolean isDeployAndLoadSchemaDef() {
        return true;
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // No extra request parameters are read; the request id and schema id are all the query
        // needs.
        return new UxDeployAndLoadSchemaDefQuery(this, params.getRequestId(), schemaId);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
        // Community mode replaces the default confirmation with a translated message whose key is
        // the query name plus the "Community" suffix.
        if (context.isCommunity()) {
            UxBabylonService babylon = context.getUxBabylonService();
            String message = babylon.translateActionOkCancel(DeployAndLoadSchemaDef.queryName.name() + "Community");
            return new UxActionBuilder(context, DeployAndLoadSchemaDef, schemaId).withOkCancel(message).build();
        }

        // Other modes use the builder's default OK/Cancel text; the result is whatever build
        // returns, which may be null.
        return new UxActionBuilder(context, DeployAndLoadSchemaDef, schemaId).withOkCancel().build();
    }
}
