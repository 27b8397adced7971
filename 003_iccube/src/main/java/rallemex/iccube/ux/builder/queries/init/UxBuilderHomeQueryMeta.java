/*
 * Singleton meta for the builder home query. It marks the query as a home and offers a single
 * schema-def upload action. When the user is authorized, it also describes a multi-file
 * schema-definition upload. parseQuery wraps each request in a UxBuilderHomeQuery, and
 * createAction builds the action that leads there.
 */
package rallemex.iccube.ux.builder.queries.init;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxBuilderQueryMeta;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.file.UxFileUploadCardinality;
import rallemex.iccube.ux.common.file.UxFileUploadMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.upload.UxFileType;
import rallemex.iccube.ux.console.queries.upload.UxUploadFileQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBuilderHomeQueryMeta extends UxBuilderQueryMeta {
    public static final UxBuilderHomeQueryMeta BuilderHome = new UxBuilderHomeQueryMeta();

    private UxBuilderHomeQueryMeta() {
        super(UxConsoleConstants.QueryName.BuilderHome);
    }

    @Override
    public boolean isHome() {
        return true;
    }

    @Override
    public List<UxAction> createActions(UxQueryContext context) {
        // The only action offered is the upload-file action for schema definitions.
        return UxArrays.asList(UxUploadFileQueryMeta.createActionForSchemaDef(context));
    }

    @Override
    public @Nullable
    UxFileUploadMeta createFileUpload(UxQueryContext context) {
        // Upload is described only when the user is authorized for both this query and the
        // UploadFile query; otherwise null is returned and no upload is offered.
        if (isAuthorized(context) && UxUploadFileQueryMeta.UploadFile.isAuthorized(context)) {
            // MULTI cardinality allows several files in one upload, all typed as SCHEMA_DEF.
            return new UxFileUploadMeta(UxFileUploadCardinality.MULTI, UxFileType.SCHEMA_DEF, "icc-schema");
        }
        return null;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) {
        return new UxBuilderHomeQuery(this, params.getRequestId());
    }

    public static @Nullable
    UxAction createAction(UxQueryContext context) {
        UxUseCase useCase = context.getUseCase(UxBuilderUseCaseName.BuilderHome);
        return new UxActionBuilder(context, BuilderHome)
                .withUseCase(useCase)
                .build();
    }
}
