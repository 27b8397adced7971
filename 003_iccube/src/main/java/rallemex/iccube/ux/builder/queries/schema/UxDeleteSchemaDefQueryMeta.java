/*
 * Describes the delete query through one shared instance that parses requests into
 * UxDeleteSchemaDefQuery for the schema id supplied by the base meta. createAction builds a delete
 * action that must be confirmed.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDeleteSchemaDefQueryMeta
    extends UxSchemaBuilderQueryMeta {
    public final static UxDeleteSchemaDefQueryMeta DeleteSchemaDef = new UxDeleteSchemaDefQueryMeta();

    protected UxDeleteSchemaDefQueryMeta() {
        super(UxConsoleConstants.QueryName.DeleteSchemaDef);
    }

    @Override
    protected UxQuery doParseQuery(final UxServerRequestParams params, final UxSchemaId schemaId) throws UxQueryParserException {
        return new UxDeleteSchemaDefQuery(this, params.getRequestId(), schemaId);
    }

    public static @Nullable UxAction createAction(final UxQueryContext context, final UxSchemaId schemaId) {
        // The OK/Cancel prompt receives the schema name as its parameter, and after the delete the
        // action continues to the SchemaDefs use case.
        return new UxActionBuilder(context, DeleteSchemaDef, schemaId)
            .withOkCancelWithParam(schemaId.schemaName)
            .withContinuation(context.getUseCase(UxBuilderUseCaseName.SchemaDefs))
            .build();
    }
}
