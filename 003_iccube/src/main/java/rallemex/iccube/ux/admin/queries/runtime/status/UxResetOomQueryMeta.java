/*
 * Describes the reset-out-of-memory admin query: a single shared instance turns requests into
 * UxResetOomQuery objects, limits use to administrators, and builds a UI action that asks for
 * OK/Cancel confirmation before running.
 */
package rallemex.iccube.ux.admin.queries.runtime.status;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxResetOomQueryMeta extends UxRuntimeQueryMeta {
  /**
   * Only instance, since the constructor is private; referenced by the action builder and by each
   * parsed query.
   */
  public static final UxResetOomQueryMeta ResetOom = new UxResetOomQueryMeta();

  //----------------------------------------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------------------------------------

  private UxResetOomQueryMeta() {
    super(UxConsoleConstants.QueryName.ResetOom);
  }

  //----------------------------------------------------------------------------------------------
  // Authorization
  //----------------------------------------------------------------------------------------------

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Both checks must pass, the inherited runtime-query authorization and administrator status,
    // so a user allowed by the parent check but not an administrator is refused.
    return super.isAuthorized(context)
        &&
        context.isAdministrator();
  }

  //----------------------------------------------------------------------------------------------
  // Query
  //----------------------------------------------------------------------------------------------

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    // As with the GC query, only the request id is taken from the request.
    return new UxResetOomQuery(this, params.getRequestId());
  }

  //----------------------------------------------------------------------------------------------
  // Actions
  //----------------------------------------------------------------------------------------------

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    // withOkCancel adds a confirmation step, unlike the perform-GC action, which is otherwise
    // built the same way.
    return new UxActionBuilder(context, ResetOom)
        .withOkCancel()
        .build();
  }
}
