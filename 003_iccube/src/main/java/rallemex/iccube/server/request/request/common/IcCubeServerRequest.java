/*
 * Base for server requests that are split into tasks and that may load, unload or otherwise change
 * a schema. Subclasses supply the scheduling setup, the task list and, for schema life-cycle
 * requests, the schema name, status and phase. When a life-cycle request ends,
 * onFinallyForSchemaLifeCycleRequest records details on the request status manager and sends a
 * single notification chosen from errors, cancellation or load status. onFinallyForSchemaLoaded
 * hands the loading lock back to the engine and, if the load ended cleanly, fires up to three
 * separate post-processing queries (statistics, members, MDX result cache). Each query runs under
 * a user helper built from the session principal and current permissions.
 * onFinallyForSchemaLifeCycleRequestEx unfreezes the schema's task executor.
 */
package rallemex.iccube.server.request.request.common;

import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.embedded.IcCubeEngineUserHelper;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtLoadSchemaMdxResultCachePostProcessingQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtLoadSchemaMembersPostProcessingQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtRefreshSchemaStatisticsQuery;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLoadStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.component.context.cache.OlapMdxResultCacheInfos;
import rallemex.iccube.olap.component.schemas.OlapSchemaLoadingLock;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.request.IcCubeRequest;
import rallemex.iccube.request.request.IcCubeRequestReply;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.request.task.IcCubeServerTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * REQUEST is the concrete subclass itself, and REQUEST_CONTEXT is bound to the same REQUEST and
 * REPLY. Every hook therefore receives a context whose getRequestReply() returns the typed REPLY.
 */
public abstract class IcCubeServerRequest<REQUEST extends IcCubeServerRequest<REQUEST, REPLY, REQUEST_CONTEXT>,
        REPLY extends IcCubeRequestReply, REQUEST_CONTEXT extends IcCubeServerRequestContext<REQUEST, REPLY>> extends IcCubeRequest
{
    public IcCubeServerRequest(OlapRequestId requestId)
    {
        super(requestId);
    }

    /**
     * Default is no print job; subclasses that print override this.
     */
    public @Nullable String getPrintJobUUID()
    {
        return null;
    }

  /**
   * When true, onFinallyForSchemaLoaded tags its log line "create-offline-only " and starts none
   * of the three post-processing queries.
   */
  public boolean isCreateOfflineOnly()
  {
    return false;
  }

  /**
   * When true, statistics and members post-processing are skipped after the load; the MDX result
   * cache step does not check this flag.
   */
  protected boolean isLoadPartitions()
  {
    return false;
  }

    /**
     * Same effect as isLoadPartitions: blocks statistics and members post-processing only.
     */
    protected boolean isLoadMeasureGroups()
    {
        return false;
    }

    /**
     * Gates both blocks of onFinallyForSchemaLifeCycleRequest and the executor unfreeze in
     * onFinallyForSchemaLifeCycleRequestEx; when false, those methods do nothing.
     */
    public abstract boolean isSchemaLifeCycle();

  /**
   * Used for error and cancel notifications, where null is replaced by "n/a", and in the message
   * for a missing status.
   */
  protected abstract @Nullable String getSchemaLifeCycleName();

  /**
   * Null means no "Loading Status" detail is added; without errors or cancellation, it also
   * produces an internal-error notification.
   */
  protected abstract @Nullable OlapSchemaLifeCycleStatus getSchemaLifeCycleStatus(REQUEST_CONTEXT requestContext);

  /**
   * Read only when the request is cancelling; a null phase is reported as "?".
   */
  protected abstract @Nullable OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase(REQUEST_CONTEXT requestContext);

  /**
   * Never throws: any Exception from the subclass setup is reported on the reply through the
   * status manager, and false is returned. For example, a setup that throws on a missing schema
   * yields a reported exception and canSchedule stays false.
   */
  public final boolean setupTaskSchedulingInfo(REQUEST_CONTEXT requestContext)
  {
    boolean canSchedule = false;
    try {
      canSchedule = unsafeSetupTaskSchedulingInfo(requestContext);
    }
    catch (Exception exception) {
      IcCubeRequestStatusManager statusManager = requestContext.getRequestStatusManager();
      IcCubeRequestReply reply = requestContext.getRequestReply();
      reply.reportRequestSetupSchedulingException(statusManager, exception);
    }
    return canSchedule;
  }

    /**
     * Subclass step that may throw; call it only through setupTaskSchedulingInfo so failures reach
     * the reply.
     */
    protected abstract boolean unsafeSetupTaskSchedulingInfo(REQUEST_CONTEXT request) throws Exception;

    /**
     * Each call starts a new empty list that the subclass fills in order; an empty list is
     * returned as is.
     */
    public List<IcCubeServerTask> setupTasks(REQUEST_CONTEXT request)
    {
        List<IcCubeServerTask> tasks = new ArrayList<>();
        setupTasks(tasks, request);
        return tasks;
    }

    /**
     * Appends this request's tasks to the given list.
     */
    protected abstract void setupTasks(List<IcCubeServerTask> tasks, REQUEST_CONTEXT requestContext);

    /**
     * Default hook returns true for every request.
     */
    public boolean onBeforeTaskSubmitted(REQUEST_CONTEXT requestContext)
    {
        return true;
    }

    /**
     * Runs two passes that both require a life-cycle request: first the request details, then
     * exactly one notification.
     */
    public void onFinallyForSchemaLifeCycleRequest(REQUEST_CONTEXT requestContext)
    {
        if (isSchemaLifeCycle()) {
            IcCubeRequestStatusManager manager = requestContext.getRequestStatusManager();
            REPLY reply = requestContext.getRequestReply();

            // Unlike the notification pass below, errors and cancellation are not exclusive here,
            // so both details can be added for the same request.
            if (reply.hasErrors()) {
                manager.onRequestDetailAdded(
                        requestContext.getRequestClientUUID(),
                        "Loading Unexpected Error",
                        "unexpected error (please consult the log files)"
                );
            }

            // The cancel details and the status details are exclusive: a cancelled request reports
            // its phase, not its load status.
            if (requestContext.isCancelling()) {
                manager.onRequestDetailAdded(
                        requestContext.getRequestClientUUID(),
                        "Loading Cancelled",
                        "yes"
                );

                OlapSchemaLifeCycleStatusPhase phase = getSchemaLifeCycleStatusPhase(requestContext);
                String phaseInfo = (phase == null ? "?" : phase.name());

                manager.onRequestDetailAdded(
                        requestContext.getRequestClientUUID(),
                        "Loading Phase",
                        phaseInfo
                );
            }
            else {
                // Reached when not cancelling, even if the reply has errors.
                OlapSchemaLifeCycleStatus lifeCycleStatus = getSchemaLifeCycleStatus(requestContext);
                if (lifeCycleStatus != null) {
                    manager.onRequestDetailAdded(
                            requestContext.getRequestClientUUID(),
                            "Loading Status",
                            lifeCycleStatus.getLoadStatus().name()
                    );

                    OlapEngineComponent engine = requestContext.getOlapEngineComponent();
                    OlapRuntimeContext rContext = requestContext.asRuntimeContext();
                    // Looks up the loaded schema by the name taken from the status; only an
                    // incremental schema gets the extra detail.
                    OlapSchemaInformation info = engine.getLoadedSchemaInformation(rContext, lifeCycleStatus.getSchema());
                    if (info != null && info.isIncremental()) {
                        // Reports whether incremental loading was switched off after an error,
                        // otherwise "OK".
                        String value = (info.isIncrLoadDeActivatedOnError() ? "Disabled due to loading error (the schema is in an uncertain state)." : "OK");
                        manager.onRequestDetailAdded(
                                requestContext.getRequestClientUUID(),
                                "Incremental Load Status",
                                value
                        );
                    }
                }
            }
        }

        // Precedence is errors, then cancellation, then load status. A reply that has errors while
        // also cancelling triggers only onSchemaLoadError.
        if (isSchemaLifeCycle()) {
            REPLY reply = requestContext.getRequestReply();
            OlapSchemaLifeCycleStatus lifeCycleStatus = getSchemaLifeCycleStatus(requestContext);
            OlapNotificationService notificationService = requestContext.getNotificationService();
            String requestUuid = requestContext.getRequestClientUUID();
            String userName = requestContext.getUserName();

            if (reply.hasErrors()) {
                String schema = getSchemaLifeCycleName();
                notificationService.onSchemaLoadError(requestUuid, userName, schema != null ? schema : "n/a");
            }
            else if (requestContext.isCancelling()) {
                String schema = getSchemaLifeCycleName();
                notificationService.onSchemaLoadCancelled(requestUuid, userName, schema != null ? schema : "n/a");
            }
            else if (lifeCycleStatus != null) {
                String schema = lifeCycleStatus.getSchema();
                OlapSchemaLoadStatus loadStatus = lifeCycleStatus.getLoadStatus();

                // Each load status maps to one callback. Both cancelled statuses share
                // onSchemaLoadCancelled, and NOP sends nothing.
                if (loadStatus == OlapSchemaLoadStatus.UNLOADED) {
                    notificationService.onSchemaUnload(requestUuid, userName, schema);
                } else if (loadStatus == OlapSchemaLoadStatus.LOADED) {
                    notificationService.onSchemaFullLoad(requestUuid, userName, schema);
                } else if (loadStatus == OlapSchemaLoadStatus.DUPLICATED_LOADING_CANCELLED) {
                    notificationService.onSchemaLoadCancelled(requestUuid, userName, schema);
                } else if (loadStatus == OlapSchemaLoadStatus.WAITING_LOADING_CANCELLED) {
                    notificationService.onSchemaLoadCancelled(requestUuid, userName, schema);
                } else if (loadStatus == OlapSchemaLoadStatus.LOAD_ERROR) {
                    notificationService.onSchemaFullLoadError(requestUuid, userName, schema);
                } else if (loadStatus == OlapSchemaLoadStatus.INCREMENTAL_LOADED) {
                    notificationService.onSchemaIncrementalLoad(requestUuid, userName, schema);
                } else if (loadStatus == OlapSchemaLoadStatus.INCREMENTAL_LOAD_DEACTIVATED) {
                    notificationService.onSchemaIncrementalLoadDeActivated(requestUuid, userName, schema);
                } else if (loadStatus == OlapSchemaLoadStatus.INCREMENTAL_LOAD_ERROR) {
                    notificationService.onSchemaIncrementalLoadError(requestUuid, userName, schema);
                } else if (loadStatus == OlapSchemaLoadStatus.PARTITIONS_UNLOADED) {
                    notificationService.onSchemaUnloadPartitions(requestUuid, userName, schema);
                } else if (loadStatus == OlapSchemaLoadStatus.PARTITIONS_LOADED) {
                    notificationService.onSchemaLoadPartitions(requestUuid, userName, schema);
                } else if (loadStatus == OlapSchemaLoadStatus.PARTITIONS_LOAD_FAILED) {
                    notificationService.onSchemaLoadPartitionsFailed(requestUuid, userName, schema);
                } else if (loadStatus == OlapSchemaLoadStatus.PARTITIONS_LOAD_ERROR) {
                    notificationService.onSchemaLoadPartitionsError(requestUuid, userName, schema);
                } else if (loadStatus == OlapSchemaLoadStatus.NOP) {
                    // ok nothing
                } else {
                    // Any status not listed above is logged on the notification logger and also
                    // reported as an internal error.
                    String message = "unexpected schema [" + lifeCycleStatus.getSchema() + "] load status [" + loadStatus + "]";
                    OlapLoggers.NOTIFICATION.error(message);
                    notificationService.onInternalError(message);
                }
            }
            else {
                // No errors, no cancellation and no status is treated as an internal error; the
                // name may print as null here.
                String message = "unexpected life-cycle request status for schema [" + getSchemaLifeCycleName() + "]";
                OlapLoggers.NOTIFICATION.error(message);
                notificationService.onInternalError(message);
            }
        }
    }

    /**
     * The caller passes the lock held for the load; the engine decides through onSchemaLoadingDone
     * whether post-processing may follow.
     */
    protected void onFinallyForSchemaLoaded(REQUEST_CONTEXT requestContext, OlapSchemaLoadingLock lock)
    {
        OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
        OlapEngineComponent olapEngine = requestContext.getOlapEngineComponent();
        String schemaName = lock.getSchemaInformation().getName();
        Logger logger = olapEngineRequestContext.getLoggers().builder();

        // A false result only logs "done [false]"; no post-processing is started.
        if (olapEngine.onSchemaLoadingDone(olapEngineRequestContext, lock)) {
            REPLY reply = requestContext.getRequestReply();
            boolean isCancelling = requestContext.isCancelling();
            boolean hasErrors = reply.hasErrors();

            // Post-processing needs a clean end: not cancelling, no reply errors and a non-null
            // status.
            if (!isCancelling && !hasErrors) {
                OlapSchemaLifeCycleStatus lifeCycleStatus = getSchemaLifeCycleStatus(requestContext);
                if (lifeCycleStatus != null) {
                    OlapSchemaLoadStatus status = lifeCycleStatus.getLoadStatus();
                    boolean createOfflineOnly = isCreateOfflineOnly();

                    logger.info("[schema] schema [" + schemaName + "] " + ((createOfflineOnly ? "create-offline-only " : "")) + "done [" + status + "]");

                    // The three steps are independent: each checks its own conditions and returns
                    // early, so one skipped step does not stop the others.
                    if (!createOfflineOnly) {
                        fireAndForgetSchemaStatsProcessing(requestContext, logger, schemaName, status);
                        fireAndForgetMembersPostProcessing(requestContext, logger, schemaName, status);
                        fireAndForgetMdxResultCacheProcessing(requestContext, logger, schemaName, status);
                    }
                }
                else {
                    logger.info("[schema] schema [" + schemaName + "] done [no-status]");
                }
            }
            else {
                // For example, a cancelled request without errors logs "done [cancel:true]
                // [false]".
                logger.info("[schema] schema [" + schemaName + "] done [cancel:" + isCancelling + "] [" + hasErrors + "]");
            }
        }
        else {
            logger.info("[schema] schema [" + schemaName + "] done [false]");
        }
    }

    /**
     * Skipped for partition or measure-group loads, and whenever the status does not allow
     * statistics processing.
     */
    private void fireAndForgetSchemaStatsProcessing(REQUEST_CONTEXT requestContext, Logger logger, String schemaName, OlapSchemaLoadStatus status)
    {
        if (isLoadPartitions()) {
            // no stats update for partition load
            return;
        }
        if (isLoadMeasureGroups()) {
            // no stats update for measure group(s) load
            return;
        }
        if (!status.canStartSchemaStatsProcessing()) {
            // no stats processing for this load status
            return;
        }

        // The statistics query targets only the schema that was just loaded.
        GwtRefreshSchemaStatisticsQuery query = new GwtRefreshSchemaStatisticsQuery(schemaName);

        IcCubeServerSessionContext sessionContext = requestContext.getSessionContext();
        OlapPrincipal principal = sessionContext.getUser();
        OlapRolePermissions permissions = requestContext.getCurrentPermissions();
        // The query is built from the session's user, the request's current permissions and the
        // session context.
        IcCubeEngineUserHelper sessionHelper = new IcCubeEngineUserHelper(principal, permissions, sessionContext);

        IcCubeServerApplicationContext applicationContext = requestContext.getApplicationContext();
        IcCubeEngine engine = applicationContext.getEngine();

        logger.info("[schema] schema [" + schemaName + "] stats post-processing scheduled");

        // Hands the query to the engine; this method does not wait for or read a result.
        engine.fireGwtRequest(query, sessionHelper);
    }

    /**
     * Uses the same skip rules as the statistics step, but checks canStartMembersPostProcessing on
     * the status.
     */
    private void fireAndForgetMembersPostProcessing(REQUEST_CONTEXT requestContext, Logger logger, String schemaName, OlapSchemaLoadStatus status)
    {
        if (isLoadPartitions()) {
            // no members post processing for partition load
            return;
        }
        if (isLoadMeasureGroups()) {
            // no members post processing for measure group(s) load
            return;
        }
        if (!status.canStartMembersPostProcessing()) {
            // no members post processing for this load status
            return;
        }

        // The originating request's load-monitoring flag is passed on to the members query.
        boolean isIncrLoadMonitoring = requestContext.getRequest().isLoadMonitoring();
        GwtLoadSchemaMembersPostProcessingQuery query = new GwtLoadSchemaMembersPostProcessingQuery(schemaName, isIncrLoadMonitoring);

        IcCubeServerSessionContext sessionContext = requestContext.getSessionContext();
        OlapPrincipal principal = sessionContext.getUser();
        OlapRolePermissions permissions = requestContext.getCurrentPermissions();
        IcCubeEngineUserHelper sessionHelper = new IcCubeEngineUserHelper(principal, permissions, sessionContext);

        IcCubeServerApplicationContext applicationContext = requestContext.getApplicationContext();
        IcCubeEngine engine = applicationContext.getEngine();

        logger.info("[schema] schema [" + schemaName + "] members post-processing scheduled");

        engine.fireGwtRequest(query, sessionHelper);
    }

    private void fireAndForgetMdxResultCacheProcessing(REQUEST_CONTEXT requestContext, Logger logger, String schemaName, OlapSchemaLoadStatus status)
    {
        // Not gated by the partition or measure-group flags; it depends only on the collected
        // cache infos and the status.
        OlapMdxResultCacheInfos infos = requestContext.getRebuildMdxResultCacheInfos();
        if (infos == null || infos.isEmpty()) {
            // Log tag [1] means there is nothing to rebuild: infos are null or empty.
            logger.info("[schema] schema [" + schemaName + "] MDX result cache post-processing not started [1]");
            return;
        }

        if (!status.canStartMdxResultCacheProcessing()) {
            // Log tag [2] means infos exist but this load status does not allow the rebuild.
            logger.info("[schema] schema [" + schemaName + "] MDX result cache post-processing not started [2]");
            return;
        }

        // The collected cache infos are passed into the query for the given schema.
        GwtLoadSchemaMdxResultCachePostProcessingQuery query = new GwtLoadSchemaMdxResultCachePostProcessingQuery(schemaName, infos);

        IcCubeServerSessionContext sessionContext = requestContext.getSessionContext();
        OlapPrincipal principal = sessionContext.getUser();
        OlapRolePermissions permissions = requestContext.getCurrentPermissions();
        IcCubeEngineUserHelper sessionHelper = new IcCubeEngineUserHelper(principal, permissions, sessionContext);

        IcCubeServerApplicationContext applicationContext = requestContext.getApplicationContext();
        IcCubeEngine engine = applicationContext.getEngine();

        logger.info("[schema] schema [" + schemaName + "] MDX result cache post-processing scheduled");

        engine.fireGwtRequest(query, sessionHelper);
    }

  /**
   * Only life-cycle requests unfreeze the task executor for the schema; other requests leave it
   * untouched.
   */
  public void onFinallyForSchemaLifeCycleRequestEx(REQUEST_CONTEXT requestContext)
  {
    if (isSchemaLifeCycle()) {
      OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
      olapEngineRequestContext.unfreezeTaskExecutorForSchema();
    }
  }
}
