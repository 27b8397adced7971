/*
 * Builds the server status report: executeQuery gathers process, license, version, OS, memory,
 * garbage collector, session, user, schema and MDX executor figures into an ordered map of
 * property to value, turns each entry into a two-column row, and returns the table as a CSV
 * attachment or as a property table payload. Each key has two forms picked by whether the request
 * comes through the REST API: a readable UI label, or a stable camelCase key that must not change.
 * The dashboards version comes through a helper that turns any runtime failure into an absent
 * value, so one failing source does not fail the report.
 */
package rallemex.iccube.ux.admin.queries.runtime.status;

import rallemex.common.utils.CdOperatingSystemUtils;
import rallemex.common.utils.CdOsUtils;
import rallemex.common.utils.CdSizeUtils;
import rallemex.common.utils.CdSystemUtils;
import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.cluster.master.local.M_LocalCluster;
import rallemex.iccube.cluster.node.engine.N_OlapEngine;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.docs.OlapDocsActualRepository;
import rallemex.iccube.info.OlapLixContent;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.eval.cache.OlapCacheManager;
import rallemex.iccube.olap.eval.evaluator.OlapMdxExecutorsManager;
import rallemex.iccube.olap.eval.evaluator.monitoring.OlapMdxExecutorMonitoring;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.util.OlapOOM;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.runtime.OlapRuntimeDashboardsVersion;
import rallemex.iccube.server.common.IcCubeGarbageCollectorActivity;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.version.IcCubeServerVersion;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxPropertyTableReplyPayload;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

public class UxServerStatusQuery extends UxAdminQuery {
  /**
   * May be null; it is merged with default options before use.
   */
  @Nullable
  private final UxTableOptions tableOptions;
  /**
   * When true the result is returned as a CSV file instead of an on-screen table.
   */
  private final boolean download;

  //----------------------------------------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------------------------------------

  protected UxServerStatusQuery(
      UxQueryMeta meta,
      OlapRequestId requestId,
      @Nullable UxTableOptions tableOptions,
      boolean download
  ) {
    super(meta, requestId);

    this.tableOptions = tableOptions;
    this.download = download;
  }

  //----------------------------------------------------------------------------------------------
  // Query
  //----------------------------------------------------------------------------------------------

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
    UxBabylonService babylon = queryContext.getUxBabylonService();
    boolean isForRestApi = queryContext.isForRestApi();

    // Merges the possibly null request options with a fresh default set so the table always gets
    // an options object; it is only used when not downloading.
    UxTableOptions options = UxTableOptions.extendWithMissings(this.tableOptions, UxTableOptions.create());
    UxTableHeaders header = UxTableHeaders.create(
        babylon,
        "property",
        "value"
    );

    // LinkedHashMap keeps insertion order, so rows appear in the order the puts below run; putting
    // an existing key again replaces its value but keeps its first position.
    LinkedHashMap<String, String> values = new LinkedHashMap<>();

    if (OlapOOM.oom) {
      // The REST form of each key is part of the API and must stay unchanged; here the value is
      // the translated out-of-memory message in both cases.
      values.put(!isForRestApi ? "Out of Memory" : "oom", // DO NOT TRANSLATE (API)
                 babylon.translate("oom"));
    }
    if (queryContext.isPrintServerSetupOnError()) {
      // Row present only when the context asks for the server setup to be printed on error; its
      // value is always the literal true.
      values.put(!isForRestApi ? "Print Server Setup on Error" : "printServerSetupOnError", // DO NOT TRANSLATE (API)
                 "true"); //NON-NLS
    }

    // PID of this JVM, made a string by concatenation with the empty string.
    values.put(!isForRestApi ? "PID" : "pid", // DO NOT TRANSLATE (API)
               "" + ManagementFactory.getRuntimeMXBean().getPid()); //NON-NLS

    // License
    OlapEngineApplicationContext engineAppContext = appContext.getOlapEngineApplicationContext();
    OlapEngineComponent engineComponent = engineAppContext.getOlapEngineComponent();
    OlapLixContent lix = engineComponent.getLixContent();

    Date expiry = lix.getNotAfter();
    // A null end date is reported as perpetual rather than left out, so the license row is always
    // present.
    if (expiry != null) {
      values.put(!isForRestApi ? "License Valid Until" : "licValidUntil", // DO NOT TRANSLATE (API)
                 expiry.toString());
    }
    else {
      values.put(!isForRestApi ? "License Valid Until" : "licValidUntil", // DO NOT TRANSLATE (API)
                 "perpetual"); //NON-NLS
    }

    values.put(!isForRestApi ? "icCube Server Version" : "icCubeServerVersion", // DO NOT TRANSLATE (API)
               IcCubeServerVersion.get().toString());

    // Null when the repository has no dashboards version or reading it threw; both cases fall
    // through to the not-available entry below.
    String version = createDashboardsVersion(queryContext);
    if (version != null) {
      values.put(!isForRestApi ? "icCube Dashboards Version" : "icCubeDashboardsVersion", // DO NOT TRANSLATE (API)
                 version);
    }
    else {
      // The UI gets the translated message, while the REST API gets the untranslated key
      // dashboardsAppNotAvailable so clients can match on it.
      values.put(!isForRestApi ? "icCube Dashboards Version" : "icCubeDashboardsVersion", // DO NOT TRANSLATE (API)
                 !isForRestApi ? babylon.translate("dashboardsAppNotAvailable") : "dashboardsAppNotAvailable");
      // DO NOT TRANSLATE (API)
    }

    // Re-Defined Today
    LocalDate rToday = CdTimeUtils.redefinedToday();
    // Row added only when a redefined today is set.
    if (rToday != null) {
      values.put(!isForRestApi ? "Server MDX Today" : "mdxToday", rToday.toString()); //NON-NLS
    }

    values.put(!isForRestApi ? "Server OS" : "os", // DO NOT TRANSLATE (API)
               CdOsUtils.getOsName());

    values.put(!isForRestApi ? "Server Current Time" : "currentTime", // DO NOT TRANSLATE (API)
               UxUtils.formatTimeServer(babylon, new Date()));

    values.put(!isForRestApi ? "Server Available Processors" : "availableProcessors", // DO NOT TRANSLATE (API)
               CdSystemUtils.availableProcessorsForLogs());

    OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
    // getSystemLoadAverage returns a negative value when the platform cannot provide it; that
    // value is shown as is, not filtered out.
    double load = osBean.getSystemLoadAverage();
    values.put(!isForRestApi ? "System Load" : "systemLoad", // DO NOT TRANSLATE (API)
               "" + load);

    long totalPhysicalMemory = CdOperatingSystemUtils.getTotalPhysicalMemorySize();
    // -1 means the size could not be obtained and the row is left out; the same rule holds for the
    // free physical memory and the two swap figures below.
    if (totalPhysicalMemory != -1L) {
      values.put(
          !isForRestApi ? "Server Total Physical Memory" : "totalPhysicalMemory", // DO NOT TRANSLATE (API)
          CdSizeUtils.format(totalPhysicalMemory)
      );
    }
    long freePhysicalMemory = CdOperatingSystemUtils.getFreePhysicalMemorySize();
    if (freePhysicalMemory != -1L) {
      values.put(
          !isForRestApi ? "Server Free Physical Memory" : "freePhysicalMemory", // DO NOT TRANSLATE (API)
          CdSizeUtils.format(freePhysicalMemory)
      );
    }
    long totalSwapMemory = CdOperatingSystemUtils.getTotalSwapSpaceSize();
    if (totalSwapMemory != -1L) {
      values.put(
          !isForRestApi ? "Server Total Swap Memory" : "totalSwapMemory", // DO NOT TRANSLATE (API)
          CdSizeUtils.format(totalSwapMemory)
      );
    }
    long freeSwapMemory = CdOperatingSystemUtils.getFreeSwapSpaceSize();
    if (freeSwapMemory != -1L) {
      values.put(
          !isForRestApi ? "Server Free Swap Memory" : "freeSwapMemory", // DO NOT TRANSLATE (API)
          CdSizeUtils.format(freeSwapMemory)
      );
    }
    values.put(
        !isForRestApi ? "Unmap Supported" : "unmapSupported", // DO NOT TRANSLATE (API)
        "" + CdSystemUtils.UNMAP_SUPPORTED);
    values.put(
        !isForRestApi ? "Unmap Activated" : "unmapActivated", // DO NOT TRANSLATE (API)
        "" + CdSystemUtils.UNMAP_ACTIVATED);

    // Start time is epoch milliseconds shown through Date.toString, and uptime is milliseconds
    // formatted by CdTimeUtils.
    RuntimeMXBean rtBean = ManagementFactory.getRuntimeMXBean();
    values.put(!isForRestApi ? "icCube Startup Time" : "startupTime", // DO NOT TRANSLATE (API)
               "" + new Date(rtBean.getStartTime()));
    values.put(!isForRestApi ? "icCube Uptime" : "uptime", // DO NOT TRANSLATE (API)
               CdTimeUtils.formatMillis(null, " ", rtBean.getUptime()));
    // JVM heap figures read at this moment: the most the heap may grow to, the amount currently
    // reserved, and the free part of the reserved amount.
    values.put(!isForRestApi ? "icCube Maximum Memory" : "maxMemory", // DO NOT TRANSLATE (API)
               CdSizeUtils.format(Runtime.getRuntime().maxMemory()));
    values.put(
        !isForRestApi ? "icCube Total Memory" : "totalMemory", // DO NOT TRANSLATE (API)
        CdSizeUtils.format(Runtime.getRuntime().totalMemory()));
    values.put(!isForRestApi ? "icCube Free Memory" : "freeMemory", // DO NOT TRANSLATE (API)
               CdSizeUtils.format(Runtime.getRuntime().freeMemory()));

    List<IcCubeGarbageCollectorActivity> garbageCollectorActivities = appContext.getGcActivities();
    // One row per collector, keyed by its name after a GC prefix; the value is the collection
    // count, then the formatted total time in parentheses, so a count of 12 gives "12 ( " plus the
    // time plus " )".
    for (IcCubeGarbageCollectorActivity activity : garbageCollectorActivities) {
      values.put("GC: " + activity.getName(), //NON-NLS
                 activity.getCount() + " ( " + CdTimeUtils.formatMillis(activity.getTotalTimeMS()) + " )"); //NON-NLS
    }

    // Sessions (HTTP and XMLA)
    int httpSessionCount = appContext.getHttpSessionCount();
    int xmlaSessionCount = appContext.getXmlaSessionCount();
    OlapCacheManager cacheManager = appContext.getCacheManager();
    // The ic3 session count comes from the cache manager, apart from the HTTP and XMLA counts kept
    // by the application context.
    int icCubeSessionCount = cacheManager.getSessionCount();

    // MDX Sessions
    M_LocalCluster cluster = appContext.getOlapEngineApplicationContext().getCluster();
    N_OlapEngine engine = cluster.getEngine();
    // MDX sessions are counted by the local cluster's engine.
    int mdxSessionCount = engine.getMdxSessionCount();

    // All four session counts are read before any is put, then added in the fixed order HTTP,
    // XMLA, MDX, ic3.
    values.put(!isForRestApi ? "icCube Sessions (HTTP)" : "sessionsHTTP", // DO NOT TRANSLATE (API)
               "" + httpSessionCount);
    values.put(!isForRestApi ? "icCube Sessions (XMLA)" : "sessionsXMLA", // DO NOT TRANSLATE (API)
               "" + xmlaSessionCount);
    values.put(!isForRestApi ? "icCube Sessions (MDX)" : "sessionsMDX", // DO NOT TRANSLATE (API)
               "" + mdxSessionCount);
    values.put(!isForRestApi ? "icCube Sessions (ic3)" : "sessionsIC3", // DO NOT TRANSLATE (API)
               "" + icCubeSessionCount);

    // Authenticated Users
    int icCubeUserCount = appContext.getAuthUserCount();
    values.put(!isForRestApi ? "icCube Users" : "users", // DO NOT TRANSLATE (API)
               "" + icCubeUserCount);

    // Loaded Schema Count
    OlapEngineApplicationContext olapAppContext = appContext.getOlapEngineApplicationContext();
    // The count is taken through the query's runtime context.
    int loadedSchemaCount = olapAppContext.getLoadedSchemaCount(queryContext.asRuntimeContext());
    values.put(!isForRestApi ? "Loaded Schema Count" : "loadedSchemaCount", // DO NOT TRANSLATE (API)
               "" + loadedSchemaCount);

    // Schema Data Update Long Polling Count
    int schemaDataUpdateLongPollingRequestCount = appContext.getSchemaDataUpdateLongPollingRequestCount();
    values.put(
        !isForRestApi ? "Schema Data Update Long Polling Count" : "schemaDataUpdateLongPollingRequestCount", // DO NOT TRANSLATE (API)
        "" + schemaDataUpdateLongPollingRequestCount);

    // MDX Execution Profile
    OlapMdxExecutorsManager mdxExecutorManager = olapAppContext.getMdxExecutorsManager();
    OlapMdxExecutorMonitoring mdxMonitoring = mdxExecutorManager.getMonitoring();
    Map<String, Integer> executorCounts = mdxMonitoring.getProfileCellExecutorCounts();
    // One row per cell executor profile name with its count; extra executors follow in the next
    // loop under their own prefix, so a name found in both maps gives two distinct rows.
    for (Map.Entry<String, Integer> entry : executorCounts.entrySet()) {
      String name = entry.getKey();
      Integer count = entry.getValue();
      values.put("MDX (cells) execution profile: " + name, "" + count); //NON-NLS
    }
    Map<String, Integer> extraExecutorCounts = mdxMonitoring.getProfileExtraExecutorCounts();
    for (Map.Entry<String, Integer> entry : extraExecutorCounts.entrySet()) {
      String name = entry.getKey();
      Integer count = entry.getValue();
      values.put("MDX (extra) execution profile: " + name, "" + count); //NON-NLS
    }

    // build rows
    List<UxTableRow> rows = new ArrayList<>();
    // Rows follow the map's insertion order, and each becomes a property and value pair through
    // createAsPreValue.
    for (Map.Entry<String, String> entry : values.entrySet()) {
      String key = entry.getKey();
      String propertyValue = entry.getValue();
      rows.add(UxTableRow.createAsPreValue(key, propertyValue));
    }

    // Options are passed only for the on-screen table; the downloaded file is built with null
    // options.
    UxTable table = UxTable.create(!this.download ? options : null, header, rows);
    if (this.download) {
      // A download goes out as an attachment with the fixed file name ic3-server-status.csv.
      return new UxAttachmentReply(table.asFileWrapper(queryContext), "ic3-server-status.csv"); //NON-NLS
    }
    // Otherwise the table is wrapped as a property table payload in a success reply.
    return UxReply.success(new UxPropertyTableReplyPayload(table));
  }

  @Nullable
  private static String createDashboardsVersion(UxQueryContext queryContext) {
    try {
      OlapDocsActualRepository repository = queryContext.getDocsRepository();
      IOlapDocsRequestContext repReqCtxt = queryContext.createRepositoryContext();

      OlapRuntimeDashboardsVersion reportingVersion = repository.getDashboardsVersion(repReqCtxt);
      if (reportingVersion == null) {
        return null;
      }
      return reportingVersion.getVersionWithTimestampEx();
    }
    catch (RuntimeException ignored) {
      OlapLoggers.UX_REQUEST.warn("[UX] could not retrieve reporting version", ignored); //NON-NLS
      return null;
    }
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // Links the reply to the ServerStatus admin use case, the same one that the meta's
    // createAction requires before it builds an action.
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.ServerStatus));
  }
}
