/*
 * Describes the perform-GC admin query: a single shared instance turns incoming requests into
 * UxPerformGcQuery objects and builds the UI action that triggers one, with no extra request
 * parameters and no confirmation step.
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

public class UxPerformGcQueryMeta extends UxRuntimeQueryMeta {
  /**
   * Only instance, since the constructor is private; it is handed to each parsed query and to the
   * action builder.
   */
  public static final UxPerformGcQueryMeta PerformGc = new UxPerformGcQueryMeta();

  //----------------------------------------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------------------------------------

  private UxPerformGcQueryMeta() {
    super(UxConsoleConstants.QueryName.PerformGc);
  }

  //----------------------------------------------------------------------------------------------
  // Query
  //----------------------------------------------------------------------------------------------

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    // Only the request id is read from params; nothing else in the request affects the query.
    return new UxPerformGcQuery(this, params.getRequestId());
  }

  //----------------------------------------------------------------------------------------------
  // Actions
  //----------------------------------------------------------------------------------------------

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    // Built without withOkCancel, unlike the reset-OOM action, so running it asks for no
    // confirmation.
    return new UxActionBuilder(context, PerformGc)
        .build();
  }
}
