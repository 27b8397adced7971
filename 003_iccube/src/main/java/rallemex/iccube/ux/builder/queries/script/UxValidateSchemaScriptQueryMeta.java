/*
 * Declares the query type for validating a schema script: its constant name, the parser that
 * creates the query object, and a helper that builds a UI action pointing to it.
 */
package rallemex.iccube.ux.builder.queries.script;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxValidateSchemaScriptQueryMeta extends UxSchemaBuilderQueryMeta {

    /**
     * Shared instance used as the meta when building actions, so every action refers to the same
     * query type.
     */
    public final static UxValidateSchemaScriptQueryMeta ValidateSchemaScript = new UxValidateSchemaScriptQueryMeta();

    public UxValidateSchemaScriptQueryMeta() {
        super(UxConsoleConstants.QueryName.ValidateSchemaScript);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // Only the request id is read from the parameters, and the schema id comes from the base
        // class parsing.
        return new UxValidateSchemaScriptQuery(this, params.getRequestId(), schemaId);
    }

    /**
     * Delegates to the action builder for this query type and schema, and it may return null, as
     * the annotation states.
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
        return new UxActionBuilder(context, ValidateSchemaScript, schemaId).build();
    }

}
