/*
 * Describes the create query through one shared instance that marks itself as a create query and
 * parses requests using only the request id. createAction builds the action with the
 * CreateSchemaDef use case and a caption that depends on where the action is shown.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.ux.builder.UxBuilderQueryMeta;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxCreateSchemaDefQueryMeta
     extends UxBuilderQueryMeta {
    public final static UxCreateSchemaDefQueryMeta CreateSchemaDef = new UxCreateSchemaDefQueryMeta();

    protected UxCreateSchemaDefQueryMeta() {
        super(UxConsoleConstants.QueryName.CreateSchemaDef);
    }

    @Override
    public boolean isCreate() {
        return true;
    }

    @Override
    public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
        return new UxCreateSchemaDefQuery(this, params.getRequestId());
    }

    public static @Nullable UxAction createAction(final UxQueryContext context, final boolean home) {
        final UxUseCase useCase = context.getUseCase(UxBuilderUseCaseName.CreateSchemaDef);
        // The caption key depends on home: when false it is the query name's enum name, and when
        // true it is CreateSchemaDefH, so the same action can show different wording on the home
        // screen.
        final String id = !home ? CreateSchemaDef.queryName.name() : "CreateSchemaDefH";
        final String caption = context.getUxBabylonService().translateActionCaption(id);

        return new UxActionBuilder(context, CreateSchemaDef)
            .withCaption(caption)
            .withUseCase(useCase)
            .build();
    }
}
