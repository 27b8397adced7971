/*
 * Registers the schema-script query and the action offered alongside it. doParseQuery builds a
 * UxSchemaScriptQuery for the schema id, while doCreateActions reads the schema's name and script
 * once and builds a single action that runs that script through UxEditRequestMdxQueryMeta.
 */
package rallemex.iccube.ux.builder.queries.script;

import rallemex.iccube.builder.model.impl.OlapBuilderScript;
import rallemex.iccube.ux.admin.queries.runtime.request.UxEditRequestMdxQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

public class UxSchemaScriptQueryMeta extends UxSchemaBuilderQueryMeta {
    public static final UxSchemaScriptQueryMeta SchemaScript = new UxSchemaScriptQueryMeta();

    protected UxSchemaScriptQueryMeta() {
        super(UxConsoleConstants.QueryName.SchemaScript);
    }

    @Override
    public String[] getGroup() {
        // The query is placed in the "script" group.
        return new String[]{ "script" };
    }

    @Override
    protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
        // single-element holders filled from within the read callback
        String[] schemaName = new String[] {""};
        String[] mdx = new String[] { "" };

        UxBuilderSchemaService svc = context.getPersistentSchemaService();

        // The callback copies the name and script text out through the holder arrays; its return
        // value of true is not used by this method.
        svc.readSchema(schemaId, -1, (lock, schema) -> {
            OlapBuilderScript script = schema.getScript(lock);
            String content = script.getContent();

            schemaName[0] = schema.getName();
            mdx[0] = content;

            return true;
        });

        // The action is built after readSchema returns, from whatever the callback stored; if
        // nothing was stored, both values are still empty strings.
        UxAction runScript = UxEditRequestMdxQueryMeta.createAction(context, schemaName[0], mdx[0]);
        return UxArrays.asList(runScript);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        return new UxSchemaScriptQuery(this, params.getRequestId(), schemaId);
    }
}
