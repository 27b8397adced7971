/*
 * Describes the validate-schema query: it marks itself as the validate variant and builds
 * UxValidateSchemaDefQuery from a schema id that the base meta has already parsed. The shared
 * ValidateSchemaDef instance also backs the action that starts validation for a given schema.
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
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxValidateSchemaDefQueryMeta extends UxSchemaBuilderQueryMeta
{
    public static final UxValidateSchemaDefQueryMeta ValidateSchemaDef = new UxValidateSchemaDefQueryMeta();

    public UxValidateSchemaDefQueryMeta()
    {
        super(UxConsoleConstants.QueryName.ValidateSchemaDef);
    }

    @Override
    public boolean isValidateSchemaDef()
    {
        // Overrides the base flag so code working through the base meta can tell this query apart
        // as the validate-schema one.
        return true;
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException
    {
        return new UxValidateSchemaDefQuery(this, params.getRequestId(), schemaId);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId)
    {
        // The action carries only the schema id, and the query reads that id back through
        // doParseQuery.
        return new UxActionBuilder(context, ValidateSchemaDef, schemaId).build();
    }

}
