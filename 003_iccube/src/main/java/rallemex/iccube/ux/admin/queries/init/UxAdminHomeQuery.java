/*
 * Builds the admin home page reply: a list of status tiles and a shortcuts list of actions. Each
 * setup method first asks a query meta for the action its tile links to and adds no tile when that
 * action is null. The tile order is fixed by the order of the setup calls in executeQuery. The CPU
 * counter is created once per class load; if creating it throws a RuntimeException, no CPU tile is
 * ever added. Tiles carry a level from 0 to 4, and memory and CPU share the 60/70/80/90 percent
 * thresholds.
 */
package rallemex.iccube.ux.admin.queries.init;

import rallemex.common.utils.CdSizeUtils;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.eval.cache.OlapCacheManager;
import rallemex.iccube.olap.util.OlapOOM;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.bigbrother.counters.cpu.IcBigBrotherSunMxSystemCputimeCounter;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.alerts.UxAlertsQueryMeta;
import rallemex.iccube.ux.admin.queries.dashboards.UxDashboardsInstallVersionQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.logs.UxDownloadLogFilesQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.logs.UxLogFileQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.request.UxRequestsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.sessions.UxSessionsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.status.UxServerStatusQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxLoadedSchemasQueryMeta;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionUtils;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxHomeEntry;
import rallemex.iccube.ux.common.reply.UxHomeReplyPayload;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.console.queries.upload.UxUploadFileQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxAdminHomeQuery extends UxAdminQuery {
  /**
   * Shared by all home queries; null when the counter could not be created in the static block.
   */
  @Nullable
  private static final IcBigBrotherSunMxSystemCputimeCounter CPU_LOAD;

  static {
    IcBigBrotherSunMxSystemCputimeCounter counter = null;

    try {
      OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
      counter = IcBigBrotherSunMxSystemCputimeCounter.instance(osBean);
    }
    catch (RuntimeException e) {
      // no CPU load counter available: the CPU entry is skipped
    }

    // Assigned once after the try so the final field gets exactly one value on both paths.
    CPU_LOAD = counter;
  }

  protected UxAdminHomeQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    final List<UxHomeEntry> entries = new ArrayList<>();
    setupLoadedSchemas(queryContext, entries);
    setupActiveRequests(queryContext, entries);
    setupActiveSessions(queryContext, entries);
    setupActiveAlerts(queryContext, entries);
    setupMemoryUsed(queryContext, entries);
    setupCpuLoad(queryContext, entries);

    UxAction mdxQueries = UxRequestsQueryMeta.createMdxQueries(queryContext);
    UxAction navigateToLatestLogFile = UxLogFileQueryMeta.createNavigateToLatestLogFile(queryContext);
    UxAction downloadLogfiles = UxDownloadLogFilesQueryMeta.createAction(queryContext);
    UxAction refreshDashboardApp = UxDashboardsInstallVersionQueryMeta.createActionIfNewer(queryContext);
    UxAction uploadDashboardApp = UxUploadFileQueryMeta.createActionForDashboardsInstall(queryContext);

    // The first argument is null, so the shortcut list holds only the actions given here, in this
    // order, with the dashboards refresh action last.
    List<UxAction> favorites = UxActionUtils.addActions(null, mdxQueries, navigateToLatestLogFile, downloadLogfiles, uploadDashboardApp, refreshDashboardApp);
    String favoritesLabel = queryContext.getUxBabylonService().translate("Shortcuts");
    return UxReply.success(new UxHomeReplyPayload(UxAppType.admin, entries, favorites, favoritesLabel));
  }

  /**
   * The tile shows the loaded schema count as its message and the schema memory as a value and
   * unit pair from formatEx_. The level is -1 rather than a value from the 0 to 4 scale.
   */
  private void setupLoadedSchemas(UxQueryContext context, List<UxHomeEntry> entries) {
    OlapRuntimeContext rContext = context.asRuntimeContext();
    UxAction action = UxLoadedSchemasQueryMeta.createAction(context);
    if (action == null)
      return;

    OlapEngineComponent engine = context.getOlapEngineComponent();
    int count = engine.getLoadedSchemaCount(rContext);
    double ram = engine.getLoadedSchemaMemory(rContext);

    UxBabylonService babylon = context.getUxBabylonService();
    String title = babylon.translate("homeLoadedSchemas");
    String message = "" + count;
    String[] memory = CdSizeUtils.formatEx_(babylon.getLocale(), ram);
    entries.add(new UxHomeEntry(title, message, null, memory[0], memory[1], -1, action));
  }

  private void setupActiveRequests(UxQueryContext context, List<UxHomeEntry> entries) {
    UxAction action = UxRequestsQueryMeta.createActiveQueries(context);
    if (action == null)
      return;

    // The caller's client UUID is passed to the request manager along with the count request.
    final String myself = getRequestId().getClientUUID();
    final IcCubeRequestStatusManager requests = context.getRequestStatusManager();
    final int count = requests.getActiveRequestCount(myself);

    UxBabylonService babylon = context.getUxBabylonService();
    String title = babylon.translate("homeActiveRequests");
    String message = "" + count;
    entries.add(new UxHomeEntry(title, message, action));
  }

  private void setupActiveSessions(UxQueryContext context, List<UxHomeEntry> entries) {
    UxAction action = UxSessionsQueryMeta.createAction(context);
    if (action == null)
      return;

    IcCubeServerApplicationContext appContext = context.getApplicationContext();
    OlapCacheManager cacheManager = appContext.getCacheManager();
    int count = cacheManager.getSessionCount();

    UxBabylonService babylon = context.getUxBabylonService();
    String title = babylon.translate("homeActiveSessions");
    String message = "" + count;
    entries.add(new UxHomeEntry(title, message, action));
  }

  private void setupActiveAlerts(UxQueryContext context, List<UxHomeEntry> entries) {
    UxAction action = UxAlertsQueryMeta.createAction(context);
    if (action == null)
      return;

    IcCubeScheduler scheduler = context.getScheduler(IcCubeSchedulerKind.ALERTS);
    int count = scheduler.getActiveJobCount(context.asRuntimeContext());

    UxBabylonService babylon = context.getUxBabylonService();
    String title = babylon.translate("homeActiveAlerts");
    String message = "" + count;
    entries.add(new UxHomeEntry(title, message, action));
  }

  /**
   * Used memory is total minus free heap, and the percent is taken against max heap, not total.
   * Example: max 8 GiB, total 4 GiB and free 1 GiB give used 3 GiB, 37.5 percent, label "37" and
   * level 0. A value below 1 shows as "<1", and the cast truncates 89.9 to "89".
   */
  private void setupMemoryUsed(UxQueryContext context, List<UxHomeEntry> entries) {
    UxAction action = UxServerStatusQueryMeta.createAction(context);
    if (action == null)
      return;

    long max = Runtime.getRuntime().maxMemory();
    long total = Runtime.getRuntime().totalMemory();
    long free = Runtime.getRuntime().freeMemory();
    long used = total - free;
    double percent = (used * 100.0) / max;
    String percentLabel;
    if (percent < 1)
      percentLabel = "<1";
    else
      percentLabel = "" + (int) percent;

    UxBabylonService babylon = context.getUxBabylonService();
    // The out-of-memory flag forces level 4 whatever the percent and adds " [out-of-memory]" to
    // the title.
    boolean oom = OlapOOM.oom;
    String title = babylon.translate("homeMemoryUsed", oom ? " [out-of-memory]" : "");
    String[] message = CdSizeUtils.formatEx_(babylon.getLocale(), used);
    int level = 0;
    if (oom)
      level = 4;
    else if (percent >= 90)
      level = 4;
    else if (percent >= 80)
      level = 3;
    else if (percent >= 70)
      level = 2;
    else if (percent >= 60)
      level = 1;

    entries.add(new UxHomeEntry(title, message[0], message[1], percentLabel, "%", level, action));
  }

  /**
   * Links to the same server status action as the memory tile. The tile is skipped when the
   * counter is missing or no action is returned.
   */
  private void setupCpuLoad(UxQueryContext context, List<UxHomeEntry> entries) {
    if (CPU_LOAD == null)
      return;

    UxAction action = UxServerStatusQueryMeta.createAction(context);
    if (action == null)
      return;

    // collect() is scaled by 100, so 0.85 gives 85, label "85" and level 3. There is no upper
    // clamp on the value.
    double percent = CPU_LOAD.collect() * 100.0;

    String percentLabel;
    if (percent < 1)
      percentLabel = "<1";
    else
      percentLabel = "" + (int) percent;

    UxBabylonService babylon = context.getUxBabylonService();
    String title = babylon.translate("homeCpuLoad");
    int level = 0;
    if (percent >= 90)
      level = 4;
    else if (percent >= 80)
      level = 3;
    else if (percent >= 70)
      level = 2;
    else if (percent >= 60)
      level = 1;

    entries.add(new UxHomeEntry(title, percentLabel, "%", level, action));
  }

  /**
   * Tags every reply from this query with the AdminHome use case.
   */
  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.AdminHome));
  }
}
