/*
 * Describes the cancel-all-requests query: it builds a UxCancelAllRequestsQuery from a request and
 * offers an action that asks for OK/Cancel confirmation before it runs.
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

public class UxCancelAllRequestsQueryMeta extends UxRuntimeQueryMeta {

  public static final UxCancelAllRequestsQueryMeta CancelAllRequests = new UxCancelAllRequestsQueryMeta();

  public UxCancelAllRequestsQueryMeta() {
    super(UxConsoleConstants.QueryName.CancelAllRequests);
  }

  /**
   * Uses the same authorization check as the Requests query, so anyone allowed to view requests
   * may also cancel them all.
   */
  @Override
  public boolean isAuthorized(UxQueryContext context) {
    return UxRequestsQueryMeta.Requests.isAuthorized(context);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    return new UxCancelAllRequestsQuery(this, params.getRequestId());
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    return new UxActionBuilder(context, CancelAllRequests)
        .withOkCancel()
        .build();
  }
}
