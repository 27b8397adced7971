/*
 * Defines the single metadata instance for the AI server status query: it turns the request's
 * table options, "download" flag and request id into a UxAIServerStatusQuery, supplies a help
 * link, and offers refresh and logs actions next to the result. The static createAction builds an
 * action that targets this query, but only when the context exposes the AIServerStatus use case.
 */
package rallemex.iccube.ux.admin.queries.runtime.ai;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxAIServerStatusQueryMeta extends UxAIServerQueryMeta {

  /**
   * Shared instance; the private constructor keeps it the only one, and createAction builds its
   * action against it.
   */
  public static final UxAIServerStatusQueryMeta AIServerStatus = new UxAIServerStatusQueryMeta();

  private UxAIServerStatusQueryMeta() {
    super(UxConsoleConstants.QueryName.AIServerStatus);
  }

  @Override
  @Nullable
  public UxUrl helpUrl() {
    return UxUrlConstants.HELP_AI_SERVER;
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    final var tableOptions = params.getTableOptions();
    // The "download" flag is read as a boolean and handed to the query unchanged.
    final var download = params.getBooleanParameter("download");

    return new UxAIServerStatusQuery(this, params.getRequestId(), tableOptions, download);
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    // Actions shown with the status result: a refresh and a link to the AI server logs, both built
    // from the same context.
    return UxArrays.asList(
        UxRefreshQueryMeta.createAction(context), UxAIServerLogsQueryMeta.createAction(context));
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    final var useCase = context.getUseCase(UxAdminUseCaseName.AIServerStatus);
    // A missing use case yields a null action rather than an exception, so callers must handle
    // null.
    if (useCase == null) {
      return null;
    }

    return new UxActionBuilder(context, AIServerStatus).withUseCase(useCase).build();
  }
}
