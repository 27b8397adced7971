/*
 * Describes the DocsSharings view as a shared singleton. It parses the "repo" and "path"
 * parameters without checking them, and it builds the view's URL, its action and its use case. The
 * URL uses the same "repo" and "path" names that parseQuery reads. The use case adds a title under
 * the Docs use case, with a translated caption, a bookmark of the same URL and a breadcrumb. The
 * action and use case builders both return null for a null or empty path.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBreadcrumb;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDocsSharingsQueryMeta extends UxAbstractDocsQueryMeta {
    public static final UxDocsSharingsQueryMeta DocsSharings = new UxDocsSharingsQueryMeta();

    protected UxDocsSharingsQueryMeta() {
        super(UxConsoleConstants.QueryName.DocsSharings);
    }

    @Override
    public List<UxAction> createActions(UxQueryContext context) {
        // The only extra action offered by this view is refresh.
        return UxArrays.asList(UxRefreshQueryMeta.createAction(context));
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        UxDocsRepositoryType repositoryType = params.getEnumParameter(UxDocsRepositoryType.class, "repo");
        UxDocsEntryPath path = params.getPathParameter("path");

        // Neither value is checked here: the query defaults a null repository type to WEB_DOCS and
        // serves an empty file when there is no path.
        return new UxDocsSharingsQuery(this, params.getRequestId(), repositoryType, path);
    }

    /**
     * Calls name() on the repository type, so the type must not be null.
     */
    public UxUrl createQueryUrl(UxDocsRepositoryType repositoryType, UxDocsEntryPath path) {
        return createQueryUrl().addParam("repo", repositoryType.name())
                .addParam("path", path);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path) {
        // No action is offered without a concrete entry, so callers must handle null.
        if ((path == null) || path.isEmpty()) {
            return null;
        }

        UxUseCase useCase = createUseCase(context, repositoryType, path);
        return new UxActionBuilder(context, DocsSharings).withUseCase(useCase).build();
    }

    public static UxUseCase createUseCase(UxQueryContext context, UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path) {
        if ((path == null) || path.isEmpty()) {
            return null;
        }

        UxBabylonService babylon = context.getUxBabylonService();
        // The path's string form is the argument of the translated "docsDocsPermissions" caption.
        String info = babylon.translate("docsDocsPermissions", path.toString());
        UxUseCaseBreadcrumb breadcrumb = setupUseCaseBreadcrumb(context, repositoryType, path);

        // The URL is built twice from the same inputs: once as the use-case URL and once for the
        // bookmark in the extra title, which sits under the Docs use case taken from the context.
        return new UxUseCaseBuilder(context, DocsSharings)
                .withId(UxAdminUseCaseName.DocsSharings)
                .withUrl(DocsSharings.createQueryUrl(repositoryType, path))
                .withExtraTitle(new UxUseCaseTitle(
                        context.getUseCase(UxAdminUseCaseName.Docs),
                        info,
                        UxAdminUseCaseRepository.asBookmark(DocsSharings.createQueryUrl(repositoryType, path)),
                        breadcrumb)
                ).build(true);
    }
}
