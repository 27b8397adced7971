/*
 * Describes the clear-all-requests query: it turns a request into a UxClearAllRequestsQuery and
 * builds an action for it that asks for OK/Cancel confirmation.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxClearAllRequestsQueryMeta extends UxRuntimeQueryMeta {

  public static final UxClearAllRequestsQueryMeta ClearAllRequests = new UxClearAllRequestsQueryMeta();

  public UxClearAllRequestsQueryMeta() {
    super(UxConsoleConstants.QueryName.ClearAllRequests);
  }

  /**
   * Uses the Requests query's authorization, so the users who can view requests can also clear
   * them.
   */
  @Override
  public boolean isAuthorized(UxQueryContext context) {
    return UxRequestsQueryMeta.Requests.isAuthorized(context);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    return new UxClearAllRequestsQuery(this, params.getRequestId());
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    return new UxActionBuilder(context, ClearAllRequests)
        .withOkCancel()
        .build();
  }
}
