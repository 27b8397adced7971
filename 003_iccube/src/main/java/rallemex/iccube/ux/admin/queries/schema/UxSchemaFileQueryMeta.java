/*
 * Describes the SchemaFile query. parseQuery turns the request's "schemaFile" parameter into a
 * UxSchemaFileQuery, and createQueryUrl builds the matching link. The static helpers share the
 * SchemaFile instance to build the action and use case that lead back to this query; the query
 * class itself calls them when building its reply.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxSchemaFileQueryMeta extends UxAbstractSchemaQueryMeta {
    /**
     * Shared instance used by the static helpers, so every action and use case refers to the same
     * metadata.
     */
    public static final UxSchemaFileQueryMeta SchemaFile = new UxSchemaFileQueryMeta();

    public UxSchemaFileQueryMeta() {
        super(UxConsoleConstants.QueryName.SchemaFile);
    }

    @Override
    public List<UxAction> createActions(UxQueryContext context) {
        // Starts empty; createUseCase appends the download action to this list.
        return UxArrays.asList(new UxAction[0]);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        String schemaFile = params.getExistingStringParameter("schemaFile");
        return new UxSchemaFileQuery(this, params.getRequestId(), schemaFile);
    }

    public UxUrl createQueryUrl(String schemaFile) {
        return createQueryUrl().addParam("schemaFile", schemaFile);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, String filePath) {
        UxUseCase useCase = createUseCase(context, filePath);
        return new UxActionBuilder(context, SchemaFile).withUseCase(useCase).build();
    }

    /**
     * With a null path no actions are built and Java string concatenation yields an id ending in
     * "-null"; with "a/b.xml" the id becomes "SchemaFile-a/b.xml", so each file gets its own use
     * case id, and the path is also used in the caption and URL.
     */
    static UxUseCase createUseCase(UxQueryContext context, @Nullable String filePath) {
        List<UxAction> actions = null;

        if (filePath != null) {
            actions = SchemaFile.createActions(context);
            actions.add(UxDownloadSchemaFileQueryMeta.createAction(context, filePath));
        }

        UxBabylonService babylon = context.getUxBabylonService();

        return new UxUseCaseBuilder(context, SchemaFile)
                .withId(UxAdminUseCaseName.SchemaFile.name() + '-' + filePath)
                .withCaption(babylon.translateUseCaseCaption(
                        UxAdminUseCaseName.SchemaFile.name(),
                        new Serializable[]{filePath}))
                .withUrl(SchemaFile.createQueryUrl(filePath))
                .withActions(actions)
                .build(true);
    }
}
