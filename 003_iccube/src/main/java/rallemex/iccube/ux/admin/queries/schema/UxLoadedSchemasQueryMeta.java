/*
 * Describes the table of schemas that are already loaded and the actions around it. A single
 * shared instance turns each request into a UxLoadedSchemasQuery that carries the request id and
 * table options. It offers refresh and schema-upload actions. It allows multi-file upload of
 * deployed schema definitions only when the caller passes both its own check and the upload
 * query's check. createAction builds a link to this table only when the context exposes the
 * LoadedSchemas use case.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.file.UxFileUploadCardinality;
import rallemex.iccube.ux.common.file.UxFileUploadMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.console.queries.upload.UxFileType;
import rallemex.iccube.ux.console.queries.upload.UxUploadFileQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxLoadedSchemasQueryMeta extends UxAbstractSchemaQueryMeta {
    /**
     * This is the single shared instance. The constructor is private, so every use goes through
     * this field.
     */
    public static final UxLoadedSchemasQueryMeta LoadedSchemas = new UxLoadedSchemasQueryMeta();

    private UxLoadedSchemasQueryMeta() {
        super(UxConsoleConstants.QueryName.LoadedSchemas);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // Delegates unchanged to the parent check, which createFileUpload then relies on.
        return super.isAuthorized(context);
    }

    @Override
    public List<UxAction> createActions(UxQueryContext context) {
        return UxArrays.asList(new UxAction[]{
            UxRefreshQueryMeta.createAction(context),
            UxUploadFileQueryMeta.createActionForSchema(context)
        });
    }

    @Override
    public @Nullable UxFileUploadMeta createFileUpload(UxQueryContext context) {
        // Both checks must pass. If either fails, null is returned and no upload is offered for
        // this table.
        return isAuthorized(context) && UxUploadFileQueryMeta.UploadFile.isAuthorized(context)
            ? new UxFileUploadMeta(UxFileUploadCardinality.MULTI, UxFileType.SCHEMA_DEF_DEPLOYED, "icc-schema")
            : null;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        UxTableOptions tableOptions = params.getTableOptions();

        // Only the request id and the table options, which may be null, are read from the request.
        return new UxLoadedSchemasQuery(this, params.getRequestId(), tableOptions);
    }

    public static @Nullable UxAction createAction(UxQueryContext context) {
        UxUseCase useCase = context.getUseCase(UxAdminUseCaseName.LoadedSchemas);
        // A null use case means the context does not offer this screen, so no action is built and
        // callers get null.
        if (useCase == null) {
            return null;
        }

        return new UxActionBuilder(context, LoadedSchemas)
            .withUseCase(useCase)
            .build();
    }
}
