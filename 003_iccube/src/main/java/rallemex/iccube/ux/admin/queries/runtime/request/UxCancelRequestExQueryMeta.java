/*
 * Describes the cancel-request query that reports its outcome: it parses the uuid parameter and
 * builds an action that asks for confirmation and collects the uuid as an input field.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxCancelRequestExQueryMeta extends UxRuntimeQueryMeta {

  public static final UxCancelRequestExQueryMeta CancelRequestEx = new UxCancelRequestExQueryMeta();

  public UxCancelRequestExQueryMeta() {
    super(UxConsoleConstants.QueryName.CancelRequestEx);
  }

  /**
   * Shares the authorization check of the Requests query.
   */
  @Override
  public boolean isAuthorized(UxQueryContext context) {
    return UxRequestsQueryMeta.Requests.isAuthorized(context);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    // The query treats a null or blank uuid as a no-op.
    String uuid = params.getStringParameter("uuid");

    return new UxCancelRequestExQuery(this, params.getRequestId(), uuid);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    UxBabylonService babylon = context.getUxBabylonService();

    return new UxActionBuilder(context, CancelRequestEx)
        .withOkCancel()
        .withParams(
            new UxField(babylon, "uuid",
                new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
                new UxFieldValue()
            )
        )
        .withContinuation(UxActionContinuationKind.RESULT)
        .build();
  }
}
