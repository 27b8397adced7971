/*
 * Registers the restore-default-levels action as one shared instance. It is authorized only for
 * users that the log files query admits, and never when the server disables log levels.
 */
package rallemex.iccube.ux.admin.queries.runtime.logs;

import rallemex.iccube.server.configuration.IcCubeServerProperties;
import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRestoreLogLevelsQueryMeta extends UxRuntimeQueryMeta {
  public static final UxRestoreLogLevelsQueryMeta RestoreLogLevels = new UxRestoreLogLevelsQueryMeta();

  private UxRestoreLogLevelsQueryMeta() {
    super(UxConsoleConstants.QueryName.RestoreLogLevels);
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    IcCubeServerProperties props = context.getServerProperties();
    // Disabled log levels deny the action before the administrator check is reached.
    if (props.isDisableLogLevels()) {
      return false;
    }
    return UxLogFilesQueryMeta.LogFiles.isAuthorized(context);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    return new UxRestoreLogLevelsQuery(this, params.getRequestId());
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    // Marked nullable; UxLoggersQueryMeta places the result in its action list.
    return new UxActionBuilder(context, RestoreLogLevels).build();
  }
}
