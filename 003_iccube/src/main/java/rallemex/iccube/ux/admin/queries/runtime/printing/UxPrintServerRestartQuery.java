/*
 * Restarts the print service when it is the Chrome-based one and otherwise replies with action
 * success without doing anything. If restart throws a CdException, the exception is logged and its
 * error is returned as an error reply, so a failed restart is not reported as success.
 */
package rallemex.iccube.ux.admin.queries.runtime.printing;

import rallemex.common.exception.CdException;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;
import rallemex.iccube.server.request.processor.print.chrome.IcCubeChromePrintService;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxPrintServerRestartQuery extends UxAdminQuery {
  protected UxPrintServerRestartQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    final IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
    final IcCubePrintService service = appContext.getPrintService();

    // instanceof is false for a null service, so a missing print service also ends in action
    // success without a restart.
    if (service instanceof IcCubeChromePrintService) {
      try {
        ((IcCubeChromePrintService) service).restart();
      } catch (CdException ex) {
        OlapLoggers.UX_REQUEST.error("[printing] could not restart Chrome properly", ex);

        // The reply carries the exception's own error instead of a generic one.
        return UxReply.error(queryContext, ex.getError());
      }
    }

    return UxReply.actionSuccess();
  }
}
