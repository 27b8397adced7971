/*
 * Defines the query that shows a document file's content, plus the URL, action and use case that
 * lead to it. parseQuery and createQueryUrl share the "repo" and "path" parameter names.
 * createUseCase names the file after the last path segment and hangs it under the Docs use case
 * with a breadcrumb and a bookmark URL. createAction wraps that use case and is used only for a
 * non-root path.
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
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDocsFileContentQueryMeta extends UxAbstractDocsQueryMeta {

  public static final UxDocsFileContentQueryMeta DocsFileContent = new UxDocsFileContentQueryMeta();

  protected UxDocsFileContentQueryMeta() {
    super(UxConsoleConstants.QueryName.DocsFileContent);
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    // The only toolbar action offered while viewing file content is refresh.
    return UxArrays.asList(new UxAction[]{
      UxRefreshQueryMeta.createAction(context)});
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    UxDocsRepositoryType repositoryType = params.getEnumParameter(UxDocsRepositoryType.class, "repo");
    UxDocsEntryPath path = params.getPathParameter("path");
    return new UxDocsFileContentQuery(this, params.getRequestId(), repositoryType, path);
  }

  public UxUrl createQueryUrl(UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path) {
    return createQueryUrl()
      .addParam("repo", repositoryType.name())
      .addParam("path", path);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path) {
    // A null or empty path is the root, which names no file, so no action is built.
    if (path != null && !path.isEmpty()) {
      UxUseCase useCase = createUseCase(context, repositoryType, path);
      return new UxActionBuilder(context, DocsFileContent)
        .withUseCase(useCase)
        .build();
    }
    return null;
  }

  static UxUseCase createUseCase(UxQueryContext context, UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path) {
    // Unlike UxDocsEntryPath.getName, which gives "", the filename stays null when the path is
    // null or empty.
    String filename = null;
    if (path != null) {
      List<String> names = path.getNames();
      if (names.size() > 0) {
        filename = names.get(names.size() - 1);
      }
    }
    UxUseCaseBreadcrumb breadcrumb = setupUseCaseBreadcrumb(context, repositoryType, path);
    // The same query URL is built twice, once as the use case URL and once as the bookmark in the
    // extra title. Both derive from the same repository type and path.
    return new UxUseCaseBuilder(context, DocsFileContent)
      .withId(UxAdminUseCaseName.DocsFileContent)
      .withUrl(DocsFileContent.createQueryUrl(repositoryType, path))
      .withExtraTitle(new UxUseCaseTitle(
        context.getUseCase(UxAdminUseCaseName.Docs),
        filename,
        UxAdminUseCaseRepository.asBookmark(DocsFileContent.createQueryUrl(repositoryType, path)),
        breadcrumb))
      .build(true);
  }
}
