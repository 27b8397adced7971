/*
 * Describes the single revision directory query and builds the use case that opens it. parseQuery
 * reads the optional table options and the relPath parameter, and createQueryUrl adds relPath to
 * the base query URL so the use case can reopen the same directory. createUseCase serves both the
 * listing rows and the detail reply. It pairs the refresh action with a restore action for the
 * path and gives the use case an id unique to each path. It also titles the use case under the
 * listing use case, with a bookmark link.
 */
package rallemex.iccube.ux.builder.queries.revdirectories;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxBuilderQueryMeta;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseRepository;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Meta for builder revision directory query
 */
public class UxBuilderRevDirectoryQueryMeta extends UxBuilderQueryMeta {

    /**
     * Shared instance; createUseCase builds its actions, URL and use case from it.
     */
    public static final UxBuilderRevDirectoryQueryMeta BuilderRevDirectory = new UxBuilderRevDirectoryQueryMeta();

    protected UxBuilderRevDirectoryQueryMeta() {
        super(UxConsoleConstants.QueryName.BuilderRevDirectory);
    }

    @Override
    public String[] getGroup() {
        return new String[]{ "revDirectories" };
    }

    @Override
    public boolean isAuthorized(UxQueryContext queryContext) {
        return super.isAuthorized(queryContext);
    }

    @Override
    public List<UxAction> createActions(UxQueryContext queryContext) {
        return UxArrays.asList(
                UxRefreshQueryMeta.createAction(queryContext)
        );
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        UxTableOptions tableOptions = params.getTableOptions();
        // Uses the same parameter name that createQueryUrl writes, so URLs built here parse back
        // to the same path.
        String relPath = params.getExistingStringParameter("relPath");

        return new UxBuilderRevDirectoryQuery(this, params.getRequestId(), tableOptions, relPath);
    }

    // Helpers
    public UxUrl createQueryUrl(String relPath) {
        // Only relPath is appended to the inherited base URL; table options are not part of the
        // link.
        return createQueryUrl()
                .addParam("relPath", relPath);
    }

    /**
     * Called for every listing row and for the detail reply, so it must yield the same use case
     * for the same path.
     */
    @Nullable
    static UxUseCase createUseCase(UxQueryContext queryContext, String relPath) {
        UxBabylonService babylon = queryContext.getUxBabylonService();

        // The restore action is appended after the refresh action, so it comes second in the list.
        List<UxAction> actions = BuilderRevDirectory.createActions(queryContext);
        actions.add(UxBuilderRestoreRevDirectoryQueryMeta.createAction(queryContext, relPath));

        // Id example: for relPath a/b the id is BuilderRevDirectory-a/b, so each directory gets
        // its own use case id. The extra title links back to the listing use case, shows the path,
        // and bookmarks the same URL.
        return new UxUseCaseBuilder(
                queryContext,
                BuilderRevDirectory)
                .withId(UxBuilderUseCaseName.BuilderRevDirectory.name() + "-" + relPath)
                .withCaption(babylon.translateUseCaseCaption(UxBuilderUseCaseName.BuilderRevDirectory.name()))
                .withUrl(BuilderRevDirectory.createQueryUrl(relPath))
                .withExtraTitle(new UxUseCaseTitle(queryContext.getUseCase(UxBuilderUseCaseName.BuilderRevDirectories), relPath, UxBuilderUseCaseRepository.asBookmark(BuilderRevDirectory.createQueryUrl(relPath))))
                .withActions(actions)
                .build(true);
    }

}
