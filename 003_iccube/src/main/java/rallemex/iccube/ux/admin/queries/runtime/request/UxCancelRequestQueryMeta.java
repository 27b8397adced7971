/*
 * Describes the plain cancel-request query, whose target uuid travels as a URL parameter rather
 * than as an input field.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxCancelRequestQueryMeta extends UxRuntimeQueryMeta {

  public static final UxCancelRequestQueryMeta CancelRequest = new UxCancelRequestQueryMeta();

  public UxCancelRequestQueryMeta() {
    super(UxConsoleConstants.QueryName.CancelRequest);
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Shares the authorization check of the Requests query.
    return UxRequestsQueryMeta.Requests.isAuthorized(context);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    String uuid = params.getStringParameter("uuid");

    return new UxCancelRequestQuery(this, params.getRequestId(), uuid);
  }

  /**
   * Adds the uuid parameter to the query's base URL; parseQuery reads it back under the same name.
   */
  public UxUrl createQueryUrl(String uuid) {
    return createQueryUrl()
        .addParam("uuid", uuid);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, @Nullable String uuid, int placement) {
    UxUrl url = CancelRequest.createQueryUrl(uuid);

    return new UxActionBuilder(context, CancelRequest)
        .withOkCancel()
        .withUrl(url)
        .withPlacement(placement)
        .build();
  }
}
