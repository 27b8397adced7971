/*
 * Defines the schema-definitions list query. A shared instance offers refresh, create-schema and
 * upload-schema-file actions. It exposes file-upload metadata only to authorized users and parses
 * requests into a UxSchemaDefsQuery. Static helpers build the action and the use case that
 * navigate to this list.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxBuilderQueryMeta;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.file.UxFileUploadCardinality;
import rallemex.iccube.ux.common.file.UxFileUploadMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.console.queries.upload.UxFileType;
import rallemex.iccube.ux.console.queries.upload.UxUploadFileQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxSchemaDefsQueryMeta extends UxBuilderQueryMeta {
    /**
     * Shared instance that the static helpers below build their action and use case against.
     */
    public final static UxSchemaDefsQueryMeta SchemaDefs = new UxSchemaDefsQueryMeta();

    protected UxSchemaDefsQueryMeta() {
        super(UxConsoleConstants.QueryName.SchemaDefs);
    }

    @Override
    public String[] getGroup() {
        // A new array is built on every call.
        return new String[] {"schemaDefs"};
    }

    @NotNull
    @Override
    public List<UxAction> createActions(@NotNull UxQueryContext context) {
        // The actions come in this order: refresh, create schema definition (given false), then
        // upload a schema-definition file.
        return UxArrays.asList(
            UxRefreshQueryMeta.createAction(context),
            UxCreateSchemaDefQueryMeta.createAction(context, false),
            UxUploadFileQueryMeta.createActionForSchemaDef(context)
        );
    }

    @Nullable
    @Override
    public UxFileUploadMeta createFileUpload(@NotNull UxQueryContext context) {
        // Upload is offered only when the context is authorized for both this query and the upload
        // query; otherwise null is returned and no upload metadata is sent.
        if (isAuthorized(context) && UxUploadFileQueryMeta.UploadFile.isAuthorized(context)) {
            // Allows several files in one upload, typed as schema definitions.
            return new UxFileUploadMeta(UxFileUploadCardinality.MULTI, UxFileType.SCHEMA_DEF, "icc-schema");
        }
        return null;
    }

    @NotNull
    @Override
    public UxQuery parseQuery(@NotNull UxServerRequestParams params) throws UxQueryParserException {
        // Table options are null when the request carries none; UxSchemaDefsQuery then applies its
        // own defaults.
        @Nullable UxTableOptions tableOptions = params.getTableOptions();
        return new UxSchemaDefsQuery(this, params.getRequestId(), tableOptions);
    }

    @Nullable
    public static UxAction createAction(@NotNull UxQueryContext context) {
        // The action carries the SchemaDefs use case, so following it opens this list.
        UxUseCase useCase = createUseCase(context);
        return new UxActionBuilder(context, SchemaDefs).withUseCase(useCase).build();
    }

    public static UxUseCase createUseCase(@NotNull UxQueryContext context) {
        // This use case id is the one UxSchemaDefsQuery.attachUseCase looks up from the context.
        return new UxUseCaseBuilder(context, SchemaDefs).withId(UxBuilderUseCaseName.SchemaDefs).build(true);
    }
}
