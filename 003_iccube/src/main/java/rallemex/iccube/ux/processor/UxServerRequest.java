/*
 * Wraps one UX query, and optionally the HTTP request that carried it, as a server request that
 * resolves its target schema and then turns the query into read and write server tasks.
 * unsafeSetupTaskSchedulingInfo chooses one of three paths: schema load, tidy MDX script, or any
 * other query. On that path it stores the resolved schema, the lock mode and the
 * full-versus-incremental choice in fields that setupTasks later reads, so setup must run before
 * task creation. A schema load also takes a load token and a loading lock, and
 * onFinallyForSchemaLifeCycleRequest hands both back at the end. The HTTP request is used only to
 * supply CSRF tokens, the print job id and error text.
 */
package rallemex.iccube.ux.processor;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.builder.factory.schema.IOlapBuilderSchemaDefFactory;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLoadStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxHelper;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxScriptCompilationInfo;
import rallemex.iccube.olap.component.schemas.OlapSchemaLoadingLock;
import rallemex.iccube.olap.component.schemas.OlapSchemaLoadingToken;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.olap.eval.instr.OlapInstrExecListener;
import rallemex.iccube.olap.eval.select.IExecuteStatementInstr;
import rallemex.iccube.olap.goodies.debugger.OlapMdxDebugNodeCollector;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestInfo;
import rallemex.iccube.request.log.OlapRequestVerbosity;
import rallemex.iccube.request.request.IcCubeRequestCategory;
import rallemex.iccube.request.request.IcCubeRequestKind;
import rallemex.iccube.request.status.IcCubeActiveRequestManager;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.request.processor.print.IcCubePrintServletHttpRequest;
import rallemex.iccube.server.request.request.common.IcCubeServerRequest;
import rallemex.iccube.server.request.task.IcCubeServerTask;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxRestoreOfflineQuery;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxSchemaLifeCycleStatus;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.query.UxExecuteScriptI;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryKind;
import rallemex.iccube.ux.common.reply.UxApi;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.mdx.queries.tidyExecute.UxTidyExecuteMdxScriptQuery;
import rallemex.iccube.ux.processor.tasks.UxCreateOfflineWriteServerTask;
import rallemex.iccube.ux.processor.tasks.UxFullLoadSchemaReadServerTask;
import rallemex.iccube.ux.processor.tasks.UxIncrLoadSchemaReadServerTask;
import rallemex.iccube.ux.processor.tasks.UxLoadMeasureGroupReadServerTask;
import rallemex.iccube.ux.processor.tasks.UxLoadMeasureGroupWriteServerTask;
import rallemex.iccube.ux.processor.tasks.UxLoadPartitionsReadServerTask;
import rallemex.iccube.ux.processor.tasks.UxLoadPartitionsWriteServerTask;
import rallemex.iccube.ux.processor.tasks.UxLoadSchemaWriteServerTask;
import rallemex.iccube.ux.processor.tasks.UxSingleServerTask;
import rallemex.iccube.ux.processor.tasks.UxUnloadPartitionsReadServerTask;
import rallemex.iccube.ux.processor.tasks.UxUnloadPartitionsWriteServerTask;
import rallemex.iccube.ux.processor.tasks.UxUnloadSchemaReadServerTask;
import rallemex.iccube.ux.processor.tasks.UxUnloadSchemaWriteServerTask;

import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The instance carries mutable state. The fields from isForAllSchemas down are filled during
 * scheduling setup and read by setupTasks and the finally hook, so a single instance is meant to
 * pass through that sequence once.
 */
public class UxServerRequest extends IcCubeServerRequest<UxServerRequest, UxServerRequestReply, UxServerRequestContext> {

    /**
     * Null when the second constructor gets no HTTP request. The CSRF getters and getPrintJobUUID
     * then return null, and toStringForCSRFError prints an empty string.
     */
    @Nullable
    private final HttpServletRequest httpRequest;
    private final UxApi api;
    @Nullable
    private final Locale browsingLocale;
    @Nullable
    private String builderSnapshot;
    @Nullable
    private final UxAppType appType;
    @Nullable
    private final String navTreeUUID;

    private final UxQuery uxQuery;

    /**
     * Copied from the query during setup and passed only to UxSingleServerTask, the fallback task.
     */
    private boolean isForAllSchemas;
    /**
     * Null until unsafeSetupTaskSchedulingInfo resolves it. Every task built in setupTasks
     * receives this value.
     */
    @Nullable
    private String resolvedSchema;
    /**
     * Set only on the MDX and generic paths. On the schema-load path it stays null, which is
     * harmless there because only UxSingleServerTask reads it.
     */
    private IcCubeSchemaAccessLockMode resolvedSchemaLockMode;

    /**
     * Non-null only after getSchemaLoadToken succeeded on the load path. The finally hook releases
     * it only in that case.
     */
    @Nullable
    private OlapSchemaLoadingToken schemaLoadingToken;
    /**
     * Holds the result of the last onSchemaLoadingStarted call, even when that result reported a
     * concurrent load. The finally hook passes any non-null value on.
     */
    @Nullable
    private OlapSchemaLoadingLock schemaLoadingLock;
    /**
     * Stays false unless the load path found no duplicate load and isFullLoadSchema returned true.
     * setupTasks uses it to choose the full or the incremental read task.
     */
    private boolean isFullLoadSchema;

    public UxServerRequest(UxApi api, @Nullable Locale browsingLocale, @Nullable UxAppType appType, @Nullable String navTreeUUID,
                           HttpServletRequest httpRequest, UxQuery uxQuery) {
        // Uses the query's own request id, so the server request and the UX query share one id.
        this(api, browsingLocale, appType, navTreeUUID, uxQuery.getRequestId(), httpRequest, uxQuery);
    }

    public UxServerRequest(UxApi api, @Nullable Locale browsingLocale, @Nullable UxAppType appType, @Nullable String navTreeUUID, OlapRequestId requestId,
                           @Nullable HttpServletRequest httpRequest, UxQuery uxQuery) {
        super(requestId);
        this.httpRequest = httpRequest;
        this.api = api;
        this.browsingLocale = browsingLocale;
        this.appType = appType;
        this.navTreeUUID = navTreeUUID;
        this.uxQuery = uxQuery;
    }

    @Override
    @Nullable
    public String getPrintJobUUID() {
        // Only a print-servlet wrapper carries a printing job. Any other HTTP request, or none at
        // all, gives no job UUID.
        if (this.httpRequest instanceof IcCubePrintServletHttpRequest pRequest) {
            var job = pRequest.getPrintingJob();
            return job.getUuid();
        }
        return null;
    }

    public boolean ignoreCSRFToken() {
        // Guards against a null query, although most other methods here dereference uxQuery
        // without any check.
        return this.uxQuery != null && this.uxQuery.ignoreCSRFToken();
    }

    @Nullable
    public HttpServletRequest getHttpRequest() {
        return this.httpRequest;
    }

    @Nullable
    public String getCSRFSessionToken() {
        if (this.httpRequest == null) return null;
        // getSession(false) does not create a session, so a request with no session yields no
        // token instead of an empty new session.
        final var session = this.httpRequest.getSession(false);
        if (session != null) {
            // The expected token comes from the principal stored under the "icCube.principal"
            // session attribute. If that attribute is missing, the result is null.
            final var principal = (OlapPrincipal) session.getAttribute("icCube.principal");
            if (principal != null) {
                final var token = principal.getCSRFToken();
                return token;
            }
        }
        return null;
    }

    @Nullable
    public String getCSRFHeaderToken() {
        if (this.httpRequest == null) return null;
        // The header is tried first. The request parameter of the same name is used only when the
        // header is null or blank, and the result can still be null.
        var token = this.httpRequest.getHeader("X-CSRF-TOKEN");
        if (CdStringUtils.isNullOrBlank(token)) {
            token = this.httpRequest.getParameter("X-CSRF-TOKEN");
        }
        return token;
    }

    public String toStringForCSRFError() {
        return this.uxQuery.getInternalTypeName() + ": " + (this.httpRequest != null ? this.httpRequest.toString() : "");
    }

    public UxApi getApi() {
        return this.api;
    }

    @Nullable
    public UxAppType getAppType() {
        return this.appType;
    }

    @Nullable
    public String getNavTreeUUID() {
        return this.navTreeUUID;
    }

    @Nullable
    public Locale getBrowsingLocale() {
        return this.browsingLocale;
    }

    @Nullable
    public IcCubeActiveRequestManager.GviInfo getGviInfo(String sessionUUID) {
        final var windowUId = this.uxQuery.getWindowUId();
        final var requestScope = this.uxQuery.getRequestScope();
        final var widgetUId = this.uxQuery.getWidgetUId();
        final var timestamp = this.uxQuery.getTimestamp();
        // All three ids must be present. requestScope alone may be null. With window "w1", widget
        // "g2" and a timestamp but no scope, the result is still built, and the last flag is
        // always false.
        if (windowUId == null || widgetUId == null || timestamp == null) return null;
        final var clientUUID = this.getClientUUID();
        return new IcCubeActiveRequestManager.GviInfo(sessionUUID, clientUUID, timestamp, windowUId, requestScope, widgetUId, false);
    }

    @Nullable
    public String getBuilderSnapshot() {
        return this.builderSnapshot;
    }

    public void setBuilderSnapshot(@Nullable String builderSnapshot) {
        this.builderSnapshot = builderSnapshot;
    }

    public UxQuery getQuery() {
        return this.uxQuery;
    }

    public IcCubeRequestCategory getCategory() {
        return IcCubeRequestCategory.UX;
    }

    public IcCubeRequestKind getKind() {
        // Only LOAD and MDX have their own request kind. Every other UX query kind is reported as
        // OTHER.
        UxQueryKind kind = this.uxQuery.getKind();
        switch (kind) {
            case LOAD:
                return IcCubeRequestKind.LOAD;
            case MDX:
                return IcCubeRequestKind.MDX;
            default:
                return IcCubeRequestKind.OTHER;
        }
    }

    public String getInternalTypeName() {
        return this.uxQuery.getInternalTypeName();
    }

    public String getUserFriendlyTypeName() {
        return this.uxQuery.getUserFriendlyTypeName();
    }

    @Override
    public String getTrackingInfo() {
        return this.uxQuery.getTrackingInfo();
    }

    public void setupMdxRequestProperties(OlapEngineRequestContext requestContext) {
        // Does nothing when there is no query, so no MDX properties are set on the engine context.
        if (this.uxQuery != null) {
            this.uxQuery.setupMdxRequestProperties(requestContext);
        }
    }

    @Override
    public Logger getLogger() {
        return OlapLoggers.UX_REQUEST;
    }

    @Override
    public String getLoggerInfo() {
        return this.uxQuery.getLoggerInfo();
    }

    public boolean isUiMonitored() {
        return this.uxQuery.isMonitored();
    }

    @Override
    public boolean isLoadMonitoring() {
        return this.uxQuery.isLoadMonitoring();
    }

    @Override
    @Nullable
    public OlapChattyRequest isChattyRequest() {
        return this.uxQuery.isChattyRequest();
    }

    @Override
    @Nullable
    public OlapRequestVerbosity getVerbosity() {
        return this.uxQuery.getVerbosity();
    }

    @Nullable
    public String getMdxForCancelReport() {
        return this.uxQuery.getMdxForCancelReport();
    }

    public boolean isMonitoredForTimeout() {
        return this.uxQuery.isMonitoredForTimeout();
    }

    @Nullable
    public String getSchema() {
        return this.resolvedSchema;
    }

    @Override
    public boolean isCreateOfflineOnly() {
        return this.uxQuery.isCreateOfflineOnly();
    }

    @Override
    public boolean isSchemaLifeCycle() {
        return this.uxQuery.isSchemaLifeCycle();
    }

    @Nullable
    @Override
    protected String getSchemaLifeCycleName() {
        // Once setup has resolved a schema, that name takes precedence over the name the query
        // declares.
        if (this.resolvedSchema != null) return this.resolvedSchema;
        return this.uxQuery.getSchemaLifeCycleName();
    }

    @Nullable
    @Override
    protected OlapSchemaLifeCycleStatus getSchemaLifeCycleStatus(UxServerRequestContext requestContext) {
        // Lifecycle status and phase are read from the reply held by the request context, not from
        // this object.
        UxServerRequestReply reply = requestContext.getRequestReply();
        return reply.getSchemaLifeCycleStatus();
    }

    @Nullable
    @Override
    protected OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase(UxServerRequestContext requestContext) {
        UxServerRequestReply reply = requestContext.getRequestReply();
        return reply.getSchemaLifeCycleStatusPhase();
    }

    @Override
    protected boolean unsafeSetupTaskSchedulingInfo(UxServerRequestContext requestContext) throws Exception {
        // The authorization check comes first, so an unauthorized caller fails before any schema
        // factory, token or compilation work starts.
        requestContext.assertUxApplicationAuthorized();

        // Logs only when the logger itself is at debug level and the request's chatty or verbosity
        // settings also allow debug output.
        if (OlapLoggers.UX_REQUEST.isDebugEnabled() && OlapLoggers.isDebugEnabled(this.isChattyRequest(), this.getVerbosity())) {
            OlapLoggers.UX_REQUEST.debug("[UX] request [" + this.uxQuery.getClass().getSimpleName() + "]");
        }

        this.isForAllSchemas = this.uxQuery.isForAllSchemas();

        // Loads that target only a measure group or partitions skip this block. They fall through
        // to one of the other two branches, so their schema comes from the query's name and no
        // load token is taken.
        if (this.uxQuery.isLoadSchema() && !this.uxQuery.isLoadMeasureGroup() && !this.uxQuery.isLoadPartitions() // NOT load MG, NOT Load Par
        ) {
            OlapFile factoryOlapFile = this.uxQuery.getSchemaFactoryFileName(requestContext);
            // A restore-offline query gets a translated message about the missing snapshot
            // factory. Any other query gets a plain error.
            if (factoryOlapFile == null) {
                if (this.uxQuery instanceof UxRestoreOfflineQuery) {
                    throw new RuntimeException(requestContext.getUxBabylonService().translate("offlineSnapshotSchemaFactoryMissing"));
                }
                throw new RuntimeException("[UX] missing schema definition file");
            }
            File factoryFile = factoryOlapFile.__getUnderlying();

            IcCubeRequestStatusManager statusManager = requestContext.getRequestStatusManager();
            // The status manager learns about the factory file before the factory is created or
            // loaded for this request.
            statusManager.onRequestAttachedToSchemaDefFactory(this.getClientUUID(), factoryFile);

            OlapEngineRequestContext engineRequestContext = requestContext.getOlapEngineRequestContext();
            IOlapBuilderSchemaDefFactory factory = engineRequestContext.getOrCreateSchemaFactoryForLoad(factoryFile);
            // On this path the schema name comes from the definition factory, not from the query.
            this.resolvedSchema = onRequestSchemaResolved(requestContext, factory.getSchemaName());

            OlapEngineComponent olapEngine = requestContext.getOlapEngineComponent();
            Logger logger = engineRequestContext.getLoggers().uxRequest();

            try {
                if (logger.isInfoEnabled()) {
                    logger.info("[UX] acquiring load-token for schema [" + this.resolvedSchema + "]");
                }
                OlapRequestId requestId = engineRequestContext.getRequestId();
                OlapChattyRequest chattyRequest = this.isChattyRequest();
                OlapRequestVerbosity verbosity = this.getVerbosity();
                OlapRequestInfo requestInfo = new OlapRequestInfo(requestId, chattyRequest, verbosity);
                // This call can block until a token is available. An interrupt while waiting lands
                // in the catch below, which writes a cancelled-waiting status as a successful
                // reply and returns false.
                this.schemaLoadingToken = olapEngine.getSchemaLoadToken(engineRequestContext, requestInfo, this.resolvedSchema);
                if (logger.isInfoEnabled()) {
                    logger.info("[UX] acquired load-token for schema [" + this.resolvedSchema + "]");
                }
            } catch (InterruptedException ex) {
                logger.warn("[UX] load schema [" + this.resolvedSchema + "] cancelled while waiting for a token");

                UxServerRequestReply reply = requestContext.getRequestReply();
                reply.reportResponse(null, UxReply.actionSuccess(new UxSchemaLifeCycleStatus(this.resolvedSchema, OlapSchemaLoadStatus.WAITING_LOADING_CANCELLED)));

                return false; // cancelled while waiting for the load-token
            }

            // Full-versus-incremental is decided only when no duplicate load was detected. After a
            // duplicate, isFullLoadSchema keeps its default false and the method returns false.
            boolean isDuplicatedLoadSchema = this.isDuplicatedLoadSchema(requestContext, factory);
            if (!isDuplicatedLoadSchema) {
                this.isFullLoadSchema = this.isFullLoadSchema(requestContext, factory);
            }

            return !isDuplicatedLoadSchema;
        } else if (this.uxQuery instanceof UxTidyExecuteMdxScriptQuery) {
            // Tidy MDX scripts are compiled now, so their lock mode can come from the compiled
            // instruction rather than from the query.
            return this.unsafeSetupTaskSchedulingInfoForMdx(requestContext, (UxTidyExecuteMdxScriptQuery) this.uxQuery);
        } else {
            this.resolvedSchema = onRequestSchemaResolved(requestContext, this.uxQuery.getSchemaName());
            // For every other query, the query states its own lock mode.
            this.resolvedSchemaLockMode = this.uxQuery.getSchemaAccessLockMode();
        }

        return true;
    }

    private boolean unsafeSetupTaskSchedulingInfoForMdx(UxServerRequestContext requestContext, UxExecuteScriptI uxQuery) {
        OlapEngineRequestContext engineRequestContext = requestContext.getOlapEngineRequestContext();

        // Collector
        OlapMdxDebugNodeCollector collector = null;
        // A debug node collector is created only for debug runs. Otherwise null is passed as the
        // execution listener.
        if (uxQuery.isForDebug()) {
            collector = new OlapMdxDebugNodeCollector();
        }

        // Compile MDX
        OlapEngineMdxHelper mdxHelper = OlapEngineMdxHelper.create(engineRequestContext, (OlapInstrExecListener) collector, null);
        String schema = uxQuery.getSchema();
        String mdxName = uxQuery.getScriptName();
        String mdxHash = uxQuery.getMdxHash();
        String mdx = uxQuery.getScript();
        // The script is compiled before the schema is resolved. The compilation info is stored on
        // the request context, so later steps can reuse it rather than compile again.
        OlapEngineMdxScriptCompilationInfo compilationInfo = mdxHelper.compileMdxScript(schema, mdxName, mdx, mdxHash);
        requestContext.setMdxCompilationInfo(compilationInfo);
        this.resolvedSchema = onRequestSchemaResolved(requestContext, schema);

        // Access mode of the created Script Instruction
        IExecuteStatementInstr scriptInstr = compilationInfo.getInstr();
        // When compilation yields no executable instruction, no schema lock is requested.
        if (scriptInstr != null) {
            this.resolvedSchemaLockMode = scriptInstr.getSchemaAccessLockMode();
        } else {
            this.resolvedSchemaLockMode = IcCubeSchemaAccessLockMode.NONE;
        }

        return true;
    }

    /**
     * Reports the resolved name to the status manager under the request's client UUID. It returns
     * the name unchanged so callers can assign it in the same line.
     */
    private static String onRequestSchemaResolved(UxServerRequestContext requestContext, String schemaName) {
        IcCubeRequestStatusManager requestManager = requestContext.getRequestStatusManager();
        String requestUuid = requestContext.getRequestClientUUID();
        requestManager.onRequestSchemaResolved(requestUuid, schemaName);

        return schemaName;
    }

    private boolean isDuplicatedLoadSchema(UxServerRequestContext requestContext, IOlapBuilderSchemaDefFactory factory) {
        OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
        OlapEngineComponent olapEngine = requestContext.getOlapEngineComponent();

        Logger logger = olapEngineRequestContext.getLoggers().uxRequest();

        // Describes the load to the engine: client, schema group, resolved name, XML file,
        // factory, incremental flag and offline snapshot name.
        OlapSchemaInformation schemaInformation = new OlapSchemaInformation(
                this.getClientUUID(),
                factory.getSchemaGroup(),
                this.resolvedSchema,
                factory.getXmlFile(),
                factory,
                factory.incrementalLoadActive(),
                this.uxQuery.getSchemaOfflineSnapshotName()
        );

        if (logger.isInfoEnabled()) {
            logger.info("[UX] checking duplicated-loading for schema [" + this.resolvedSchema + "]");
        }
        try {
            // Polling loop. Each pass registers the load again. A status of 0 means the load may
            // proceed, so the method returns false. Any other status emits a progress event,
            // sleeps 100 ms and checks for cancellation. A concurrent load that lasts about one
            // second therefore costs about ten passes.
            while (true) {
                this.schemaLoadingLock = olapEngine.onSchemaLoadingStarted(olapEngineRequestContext, schemaInformation);
                if (this.schemaLoadingLock.getStatus() == 0) {
                    return false;
                }
                requestContext.getOlapEngineRequestContext().onProgressEvent("waitingOnDuplicatedLoading", new Serializable[0]);
                try {
                    // An interrupt during the sleep is swallowed, so only the context's cancelling
                    // flag can end the wait early.
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {

                }

                if (requestContext.isCancelling()) break;
            }
            // Cancel
            logger.warn("[UX] schema [" + this.resolvedSchema + "] cancelled while waiting because of duplicated loading");

            UxServerRequestReply reply = requestContext.getRequestReply();
            reply.reportResponse(null, UxReply.actionSuccess(new UxSchemaLifeCycleStatus(this.resolvedSchema, OlapSchemaLoadStatus.WAITING_LOADING_CANCELLED)));

            // true means the wait ended by cancellation. The caller then returns false and
            // schedules no load work.
            return true; // Take duplicated loading path

        } finally {
            // Runs on every exit, including a normal return, a cancellation or an exception thrown
            // by the engine.
            if (logger.isInfoEnabled()) {
                logger.info("[UX] duplicated-loading check for schema [" + this.resolvedSchema + "] done");
            }
        }
    }

    private boolean isFullLoadSchema(UxServerRequestContext requestContext, IOlapBuilderSchemaDefFactory schemaFactory) {
        // Precedence: an explicit full-load request wins, then partition and measure-group loads
        // are never full, and only then does schema state decide.
        if (this.uxQuery.isFullLoadSchema()) {
            // an explicit full load request wins
            return true;
        }

        if (this.uxQuery.isLoadPartitions() || this.uxQuery.isLoadMeasureGroup()) {
            return false;
        }

        OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
        OlapEngineComponent olapEngine = requestContext.getOlapEngineComponent();

        // always ALLOW as we're in load
        OlapRolePermissions elevated = olapEngineRequestContext.elevateForBuilderPermissions();
        OlapRoleApplicationPermissions applicationPermissions = elevated.getApplicationPermissions();
        IOlapSchemasPermission schemasPermissions = elevated.getSchemasPermissions();
        OlapRuntimeContext rContext = requestContext.asRuntimeContext();
        boolean hasSchema = olapEngine.hasAuthorizedSchema(rContext, applicationPermissions, schemasPermissions, this.resolvedSchema);

        // A full load is chosen when the schema is not yet available or the factory has
        // incremental loading turned off. A loaded schema with incremental loading active gets the
        // incremental read task.
        return !hasSchema || !schemaFactory.incrementalLoadActive();
    }

    @Override
    protected void setupTasks(List<IcCubeServerTask> tasks, UxServerRequestContext requestContext) {
        // Branches are tested in a fixed order: unload partitions, load partitions, load measure
        // group, load schema, unload schema, then the single fallback task. Each specific branch
        // adds its read task before its write task.
        if (this.uxQuery.isUnloadPartitions()) {

            // read
            tasks.add(new UxUnloadPartitionsReadServerTask(requestContext, this, this.resolvedSchema));

            // write
            tasks.add(new UxUnloadPartitionsWriteServerTask(requestContext, this, this.resolvedSchema));

        } else if (this.uxQuery.isLoadPartitions()) {

            // read
            tasks.add(new UxLoadPartitionsReadServerTask(requestContext, this, this.resolvedSchema));

            // write
            tasks.add(new UxLoadPartitionsWriteServerTask(requestContext, this, this.resolvedSchema));

        } else if (this.uxQuery.isLoadMeasureGroup()) {

            // read
            tasks.add(new UxLoadMeasureGroupReadServerTask(requestContext, this, this.resolvedSchema));

            // write
            tasks.add(new UxLoadMeasureGroupWriteServerTask(requestContext, this, this.resolvedSchema));

        } else if (this.uxQuery.isLoadSchema()) {

            // read
            if (this.isFullLoadSchema) {
                // Follows the choice stored by isFullLoadSchema during setup. It is false unless
                // that check ran on a load with no duplicate.
                tasks.add(new UxFullLoadSchemaReadServerTask(requestContext, this, this.resolvedSchema));
            } else {
                tasks.add(new UxIncrLoadSchemaReadServerTask(requestContext, this, this.resolvedSchema));
            }

            // write
            if (!this.uxQuery.isCreateOfflineOnly()) {
                // A create-offline-only load still reads the schema, but it writes an offline
                // snapshot instead of running the regular load write.
                tasks.add(new UxLoadSchemaWriteServerTask(requestContext, this, this.resolvedSchema));
            } else {
                tasks.add(new UxCreateOfflineWriteServerTask(requestContext, this, this.resolvedSchema));
            }

        } else if (this.uxQuery.isUnloadSchema()) {

            // read
            tasks.add(new UxUnloadSchemaReadServerTask(requestContext, this, this.resolvedSchema));

            // write
            tasks.add(new UxUnloadSchemaWriteServerTask(requestContext, this, this.resolvedSchema));

        } else {
            // read/write
            tasks.add(new UxSingleServerTask(requestContext, this, this.isForAllSchemas, this.resolvedSchema, this.resolvedSchemaLockMode));
        }
    }

    @Override
    public void onFinallyForSchemaLifeCycleRequest(UxServerRequestContext requestContext) {
        // The base class clean-up runs first, before the load token and loading lock are handed
        // back.
        super.onFinallyForSchemaLifeCycleRequest(requestContext);

        // The token is released only if the load path actually acquired it. An interrupted wait
        // left it null, so nothing is released.
        if (this.uxQuery.isLoadSchema() && this.schemaLoadingToken != null) {
            OlapEngineComponent olapEngine = requestContext.getOlapEngineComponent();
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            OlapRequestId requestId = olapEngineRequestContext.getRequestId();
            OlapChattyRequest chattyRequest = this.isChattyRequest();
            OlapRequestVerbosity verbosity = this.getVerbosity();
            OlapRequestInfo requestInfo = new OlapRequestInfo(requestId, chattyRequest, verbosity);
            olapEngine.releaseSchemaLoadToken(olapEngineRequestContext, requestInfo, this.schemaLoadingToken);
        }

        // The lock is passed on even when its status reported a duplicate load, because the field
        // keeps the last value returned by the engine.
        if (this.uxQuery.isLoadSchema() && this.schemaLoadingLock != null) {
            this.onFinallyForSchemaLoaded(requestContext, this.schemaLoadingLock);
        }
    }
}
