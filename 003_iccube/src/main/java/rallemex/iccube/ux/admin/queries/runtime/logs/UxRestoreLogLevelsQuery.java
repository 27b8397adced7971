/*
 * Asks the OlapLoggerLevelManager to reset loggers to their default levels and replies with a
 * plain action success, unless the server disables log levels.
 */
package rallemex.iccube.ux.admin.queries.runtime.logs;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.configuration.IcCubeServerProperties;
import rallemex.iccube.server.loggers.OlapLoggerLevelManager;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxRestoreLogLevelsQuery extends UxAdminQuery {
  protected UxRestoreLogLevelsQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    IcCubeServerProperties props = queryContext.getServerProperties();
    // Checked again at run time, besides the meta's isAuthorized, so a query that reaches
    // execution still fails with IllegalStateException when log levels are disabled.
    if (props.isDisableLogLevels()) {
      throw new IllegalStateException("overriding logs is disabled");
    }
    OlapLoggerLevelManager manager = queryContext.getLoggerLevelManager();
    manager.resetToDefaultLevels();
    return UxReply.actionSuccess();
  }
}
