/*
 * Registers the save-level action as one shared instance. It reads the name and level parameters
 * into a UxSaveLogLevelQuery, and it is refused when log levels are disabled or the user fails the
 * log files rule.
 */
package rallemex.iccube.ux.admin.queries.runtime.logs;

import rallemex.iccube.server.configuration.IcCubeServerProperties;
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

public class UxSaveLogLevelQueryMeta extends UxRuntimeQueryMeta {
  public static final UxSaveLogLevelQueryMeta SaveLogLevel = new UxSaveLogLevelQueryMeta();

  private UxSaveLogLevelQueryMeta() {
    super(UxConsoleConstants.QueryName.SaveLogLevel);
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    IcCubeServerProperties props = context.getServerProperties();
    // Checked before delegating, matching the run-time guard in UxSaveLogLevelQuery.
    if (props.isDisableLogLevels()) {
      return false;
    }
    return UxLogFilesQueryMeta.LogFiles.isAuthorized(context);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    // A blank name makes the query a no-op, and a level that its parser rejects becomes a
    // LOG_LEVEL_UNKNOWN error.
    String loggerName = params.getStringParameter("name");
    String loggerLevel = params.getStringParameter("level");
    return new UxSaveLogLevelQuery(this, params.getRequestId(), loggerName, loggerLevel);
  }

  /**
   * Declares the two parameters, name and level, both string fields starting with a null value;
   * their keys must match the ones parseQuery reads. UxLoggersQuery stores the result, possibly
   * null, as its table's save action.
   */
  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    UxBabylonService babylon = context.getUxBabylonService();
    return new UxActionBuilder(context, SaveLogLevel)
      .withParams(
        new UxField(babylon, "name", new UxFieldMeta(UxFieldTypes.STRING, true, false, true), new UxFieldValue(null)),
        new UxField(babylon, "level", new UxFieldMeta(UxFieldTypes.STRING, true, false, false), new UxFieldValue(null))
      )
      .build();
  }
}
