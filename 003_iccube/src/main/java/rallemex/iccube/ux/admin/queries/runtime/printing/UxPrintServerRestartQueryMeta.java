/*
 * Defines the print server restart query, which needs no parameters beyond the request id. It
 * offers an OK/Cancel confirmation action only when a print service exists and reports that it can
 * restart; otherwise createAction returns null. Grouping and administrator authorization come from
 * UxPrintServerQueryMeta.
 */
package rallemex.iccube.ux.admin.queries.runtime.printing;

import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxPrintServerRestartQueryMeta extends UxPrintServerQueryMeta {
  public static final UxPrintServerRestartQueryMeta PrintServerRestart = new UxPrintServerRestartQueryMeta();

  private UxPrintServerRestartQueryMeta() {
    super(UxConsoleConstants.QueryName.PrintServerRestart);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    return new UxPrintServerRestartQuery(this, params.getRequestId());
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    final IcCubeServerApplicationContext aContext = context.getApplicationContext();
    final IcCubePrintService service = aContext.getPrintService();

    // The null check comes first because the application context may have no print service, and
    // canRestart decides whether the action is shown at all.
    if (service != null && service.canRestart()) {
      return new UxActionBuilder(context, PrintServerRestart).withOkCancel().build();
    }

    return null;
  }
}
