/*
 * Overrides one named logger's level and replies with the refreshed row for the loggers table. The
 * property check runs first, and a blank name then ends with success and no change. The level
 * string is parsed before the logger is looked up, so an unknown level fails without touching any
 * logger.
 */
package rallemex.iccube.ux.admin.queries.runtime.logs;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.configuration.IcCubeServerProperties;
import rallemex.iccube.server.loggers.OlapLoggerLevel;
import rallemex.iccube.server.loggers.OlapLoggerLevelManager;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryExpectedException;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxSavedTableRow;
import rallemex.iccube.ux.common.table.UxTableRow;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class UxSaveLogLevelQuery extends UxAdminQuery {
  private final String loggerName;
  private final String loggerLevel;

  protected UxSaveLogLevelQuery(UxQueryMeta meta, OlapRequestId requestId, String loggerName, String loggerLevel) {
    super(meta, requestId);

    this.loggerName = loggerName;
    this.loggerLevel = loggerLevel;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    IcCubeServerProperties props = queryContext.getServerProperties();
    if (props.isDisableLogLevels()) {
      // Same guard as in UxRestoreLogLevelsQuery; it is thrown even though the meta already
      // refuses authorization in this case.
      throw new IllegalStateException("overriding logs is disabled");
    }
    if (CdStringUtils.isNullOrBlank(loggerName)) {
      return UxReply.actionSuccess();
    }
    Level level = level(loggerLevel);
    Logger logger = LogManager.getLogger(loggerName);
    OlapLoggerLevelManager manager = queryContext.getLoggerLevelManager();
    OlapLoggerLevelManager.LoggerLevel log = manager.overrideDefaultLevel(logger, level);
    // Reuses UxLoggersQuery.createRow so the saved row has the same cells as the rows of the
    // loggers table.
    UxTableRow row = UxLoggersQuery.createRow(queryContext.getUxBabylonService(), log);
    return UxReply.actionSuccess(new UxSavedTableRow(row.getCells()));
  }

  /**
   * Maps an unknown level name to a LOG_LEVEL_UNKNOWN error carrying that name, after logging it;
   * other exceptions pass through.
   */
  @Nullable
  private static Level level(@Nullable String name) {
    try {
      return OlapLoggerLevel.level(name);
    } catch (IllegalArgumentException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] unexpected error while retrieving the log level [" + name + "]", ex);
      throw new UxQueryExpectedException(UxErrorCode.LOG_LEVEL_UNKNOWN, name);
    }
  }
}
