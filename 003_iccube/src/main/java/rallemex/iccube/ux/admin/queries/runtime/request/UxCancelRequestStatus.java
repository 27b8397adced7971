/*
 * Action result holding the outcome of a single cancel attempt, built by UxCancelRequestExQuery.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.iccube.ux.UxActionResult;
import rallemex.iccube.ux.common.action.UxAction;

import org.jetbrains.annotations.Nullable;

public class UxCancelRequestStatus extends UxActionResult {

  /**
   * True only when the status manager reported the request cancelled.
   */
  private final boolean cancelled;
  private final String title;
  private final String message;

  @Nullable
  private final UxAction activeRequests;

  public UxCancelRequestStatus(boolean cancelled, String title, String message, UxAction activeRequests) {
    this.cancelled = cancelled;

    this.title = title;
    this.message = message;

    this.activeRequests = activeRequests;
  }
}
