/*
 * Defines the single meta object for the docs browse query. It turns the "repo" and "path" request
 * parameters into a `UxDocsQuery` and builds URLs, use cases and navigation actions that point
 * back at that query. `createQueryUrl` writes the same two parameter names that `parseQuery`
 * reads, so both must change together. `createNavigateAction` builds on `createUseCase`, which
 * builds on `createQueryUrl` and `createActions`.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.fs.OlapPath;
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
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDocsQueryMeta extends UxAbstractDocsQueryMeta {

    //region Meta definition

    public static final UxDocsQueryMeta Docs = new UxDocsQueryMeta();

    //endregion
    //region Constructors

    protected UxDocsQueryMeta() {
        super(UxConsoleConstants.QueryName.Docs);
    }

    //endregion
    //region Override(s) UxQueryMeta

    @Override
    public List<UxAction> createActions(UxQueryContext context) {
        // The Docs use case exposes exactly one action, a refresh.
        return UxArrays.asList(new UxAction[]{UxRefreshQueryMeta.createAction(context)});
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // "repo" may be absent; `UxDocsQuery` then falls back to WEB_DOCS.
        var repositoryType = params.getEnumParameter(UxDocsRepositoryType.class, "repo");
        var path = params.getPathParameter("path");

        return new UxDocsQuery(this, params.getRequestId(), repositoryType, path);
    }

    //endregion
    //region Public methods

    public UxUrl createQueryUrl(UxDocsRepositoryType repository, OlapPath path) {
        // The repository is written by its enum constant name, which is the form
        // `getEnumParameter` reads back in `parseQuery`.
        return createQueryUrl()
                .addParam("repo", repository.name())
                .addParam("path", path);
    }

    @Nullable
    public static UxUseCase createUseCase(UxQueryContext context, UxDocsRepositoryType repository, OlapPath path) {
        // The use case URL reopens this query at the given repository and path, with the refresh
        // action attached.
        return new UxUseCaseBuilder(context, Docs)
                .withId(UxAdminUseCaseName.Docs)
                .withUrl(Docs.createQueryUrl(repository, path))
                .withActions(Docs.createActions(context))
                .build(true);
    }

    @Nullable
    public static UxAction createNavigateAction(UxQueryContext context, String id, UxDocsRepositoryType repository, OlapPath path) {
        // When no use case can be built, no navigate action is produced.
        UxUseCase useCase = createUseCase(context, repository, path);
        if (useCase == null) {
            return null;
        }

        return new UxActionBuilder(context, Docs)
                .withId(id)
                .withUseCase(useCase)
                .withPlacement(2)
                .build();
    }

    //endregion

}
