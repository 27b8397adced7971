/*
 * Describes the AI discussions admin query as a single shared instance. It points to the AI server
 * help page and offers only a refresh action. It builds a UxAIDiscussionsQuery from the request's
 * id and table options, and it creates the action that opens this query.
 */
package rallemex.iccube.ux.admin.queries.runtime.ai;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxAIDiscussionsQueryMeta extends UxAIServerQueryMeta {
  /**
   * This is the only instance, since the constructor is private, and createAction builds actions
   * against it.
   */
  public static final UxAIDiscussionsQueryMeta AIDiscussions = new UxAIDiscussionsQueryMeta();

  private UxAIDiscussionsQueryMeta() {
    super(UxConsoleConstants.QueryName.AIDiscussions);
  }

  @Override
  @Nullable
  public UxUrl helpUrl() {
    return UxUrlConstants.HELP_AI_SERVER;
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    return UxArrays.asList(UxRefreshQueryMeta.createAction(context));
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    UxTableOptions tableOptions = params.getTableOptions();
    return new UxAIDiscussionsQuery(this, params.getRequestId(), tableOptions);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    UxUseCase useCase = context.getUseCase(UxAdminUseCaseName.AIDiscussions);
    if (useCase == null) {
      return null;
    }
    return new UxActionBuilder(context, AIDiscussions).withUseCase(useCase).build();
  }
}
