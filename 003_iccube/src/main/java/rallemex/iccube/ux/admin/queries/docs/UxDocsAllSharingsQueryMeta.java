/*
 * Defines the admin-only query that lists every sharing in one docs repository, and builds the
 * action and use case that open it. parseQuery reads the repository type from the "repo" request
 * parameter. createQueryUrl writes that same parameter from the enum name, so a URL built here
 * parses back to the same repository type. createAction wraps the use case from createUseCase,
 * which points at this query's URL but is registered under the per-entry sharings meta and the
 * DocsSharings use-case id.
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
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDocsAllSharingsQueryMeta extends UxAbstractDocsQueryMeta {

  /**
   * Shared singleton; the static factories below build their actions and URLs against this
   * instance.
   */
  public static final UxDocsAllSharingsQueryMeta DocsAllSharings = new UxDocsAllSharingsQueryMeta();

  protected UxDocsAllSharingsQueryMeta() {
    super(UxConsoleConstants.QueryName.DocsAllSharings);
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    return isAdminAuthorized(context);
  }

  /**
   * The only action offered on the result is a refresh of the current query.
   */
  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    return UxArrays.asList(
        UxRefreshQueryMeta.createAction(context)
    );
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    UxDocsRepositoryType repositoryType = params.getEnumParameter(UxDocsRepositoryType.class, "repo");
    return new UxDocsAllSharingsQuery(this, params.getRequestId(), repositoryType);
  }

  /**
   * The parameter value is the enum constant's name, which getEnumParameter reads back under the
   * same "repo" key in parseQuery.
   */
  public UxUrl createQueryUrl(UxDocsRepositoryType repositoryType) {
    return createQueryUrl().addParam("repo", repositoryType.name());
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, int placement, UxDocsRepositoryType repositoryType) {
    UxUseCase useCase = createUseCase(context, repositoryType);
    return new UxActionBuilder(context, DocsAllSharings)
        .withUseCase(useCase)
        .withPlacement(placement)
        .build();
  }

  /**
   * The use case carries this query's URL for the given repository. It also carries an extra title
   * whose parent is the Docs use case taken from the context, with a translated info text (the
   * permissions message formatted with the translated repository label) and a bookmark of that
   * same URL.
   */
  public static UxUseCase createUseCase(UxQueryContext context, UxDocsRepositoryType repositoryType) {
    UxBabylonService babylon = context.getUxBabylonService();
    String repository = babylon.translate("docsDocs");
    String info = babylon.translate("docsDocsPermissions", repository);
    return new UxUseCaseBuilder(context, UxDocsSharingsQueryMeta.DocsSharings)
        .withId(UxAdminUseCaseName.DocsSharings)
        .withUrl(DocsAllSharings.createQueryUrl(repositoryType))
        .withExtraTitle(
            new UxUseCaseTitle(
                context.getUseCase(UxAdminUseCaseName.Docs),
                info, UxAdminUseCaseRepository.asBookmark(DocsAllSharings.createQueryUrl(repositoryType))
            )
        )
        .build(true);
  }
}
