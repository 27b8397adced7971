/*
 * Turns one GWT query into a scheduled server request. unsafeSetupTaskSchedulingInfo must run
 * first: it resolves the schema and fills the fields that the other methods read (schema, load
 * flags, lock mode, load token and loading lock). setupTasks then uses those fields to choose
 * either one task or a two-phase read/write pair of tasks. Each task dispatches the same query
 * through GwtQueryHandlerDispatcher and reports the answer into the shared reply.
 * onFinallyForSchemaLifeCycleRequest releases whatever token and loading lock setup acquired.
 */
package rallemex.iccube.server.request.request.gwt;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.builder.factory.schema.IOlapBuilderSchemaDefFactory;
import rallemex.iccube.gwt.base.shared.comm.request.GwtQuery;
import rallemex.iccube.gwt.base.shared.comm.request.GwtQueryKind;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractOlapEngineQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.common.GwtQueryHandlerDispatcher;
import rallemex.iccube.gwt.server.requesthandler.monitoring.schemas.GwtLoadBigBrotherSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.common.command.GwtAbstractMdxQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtLoadOfflineSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLifeCycleReply;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLoadStatus;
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
import rallemex.iccube.olap.eval.script.OlapScriptInstr;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestInfo;
import rallemex.iccube.request.log.OlapRequestVerbosity;
import rallemex.iccube.request.request.IcCubeRequestCategory;
import rallemex.iccube.request.request.IcCubeRequestKind;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.request.request.common.IcCubeServerRequest;
import rallemex.iccube.server.request.task.IcCubeServerTask;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class IcCubeGwtServerRequest
        extends IcCubeServerRequest<IcCubeGwtServerRequest, IcCubeGwtServerRequestReply, IcCubeGwtServerRequestContext> {

    /**
     * The client query; setup, task selection, logging and every task's dispatch all read it.
     */
    private final GwtQuery gwtQuery;

    /**
     * Assigned only on the generic setup path, and then passed to the SingleTask lock.
     */
    private boolean allSchema;

    /**
     * Null until setup resolves it from the schema factory, the MDX query or the plain query;
     * every task lock is built from it.
     */
    @Nullable
    private String schema;

    /**
     * True only when the query carries a schema factory file and asks for a load; setupTasks uses
     * it to pick the load tasks.
     */
    private boolean isLoadSchema;
    /**
     * Computed only when the load was not a duplicate; it decides between FullLoadReadTask and
     * IncrLoadReadTask.
     */
    private boolean isFullLoadSchema;

    /**
     * Replaced on each duplicate-check attempt, so it ends up holding the last lock the engine
     * returned; onFinallyForSchemaLifeCycleRequest hands it back.
     */
    @Nullable
    private OlapSchemaLoadingLock schemaLoadingLock;

    /**
     * Set only when the engine grants a load token; it stays null if waiting was interrupted, so
     * no release is attempted.
     */
    @Nullable
    private OlapSchemaLoadingToken schemaLoadingToken;

    /**
     * Assigned by the generic and MDX setup paths; the schema-factory path does not touch it.
     */
    private IcCubeSchemaAccessLockMode schemaAccessLockMode;

    public IcCubeGwtServerRequest(OlapRequestId requestId, GwtQuery gwtQuery) {
        super(requestId);
        this.gwtQuery = gwtQuery;
    }

    @Nullable
    public String getSchema() {
        return schema;
    }

    @Nullable
    public String getMdxForCancelReport() {
        return gwtQuery.getMdxForCancelReport();
    }

    /**
     * Reports the resolved schema to the status manager under this request's client UUID, then
     * returns it so callers can assign the field in the same statement.
     */
    @Nullable
    private String onRequestSchemaResolved(IcCubeRequestStatusManager manager, @Nullable String schema) {
        manager.onRequestSchemaResolved(getClientUUID(), schema);
        return schema;
    }

    @Override
    public boolean isSchemaLifeCycle() {
        return gwtQuery.isSchemaLifeCycle();
    }

    /**
     * Prefers the schema resolved during setup over the name the query declares.
     */
    @Override
    protected String getSchemaLifeCycleName() {
        if (schema != null) {
            return schema; // was already resolved... kludge
        }
        return gwtQuery.getSchemaLifeCycleName();
    }

    /**
     * The status comes from the reply, which the tasks fill in.
     */
    @Nullable
    @Override
    protected OlapSchemaLifeCycleStatus getSchemaLifeCycleStatus(IcCubeGwtServerRequestContext requestContext) {
        IcCubeGwtServerRequestReply reply = requestContext.getRequestReply();
        return reply.getSchemaLifeCycleStatus();
    }

    @Override
    protected OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase(IcCubeGwtServerRequestContext requestContext) {
        IcCubeGwtServerRequestReply reply = requestContext.getRequestReply();
        return reply.getSchemaLifeCycleStatusPhase();
    }

    public boolean isUiMonitored() {
        return gwtQuery.isMonitored();
    }

    @Override
    public boolean isLoadMonitoring() {
        return gwtQuery.isLoadMonitoring();
    }

    @Nullable
    @Override
    public OlapChattyRequest isChattyRequest() {
        return isChattyRequest(gwtQuery);
    }

    /**
     * Static so that setup and the finally step can build an OlapRequestInfo from the query alone;
     * only load-monitoring queries count as chatty.
     */
    @Nullable
    public static OlapChattyRequest isChattyRequest(GwtQuery query) {
        if (query.isLoadMonitoring()) {
            return OlapChattyRequest.loadMonitoringSchema;
        }
        return null;
    }

    @Nullable
    @Override
    public OlapRequestVerbosity getVerbosity() {
        return getVerbosity(gwtQuery);
    }

    /**
     * Returns null for every query, so each OlapRequestInfo built here carries no verbosity.
     */
    @Nullable
    public static OlapRequestVerbosity getVerbosity(GwtQuery query) {
        return null;
    }

    public IcCubeRequestCategory getCategory() {
        return IcCubeRequestCategory.GWT;
    }

    /**
     * Only LOAD and MDX have their own request kind; every other GWT kind, for example an unload,
     * maps to OTHER.
     */
    public IcCubeRequestKind getKind() {
        GwtQueryKind kind = gwtQuery.getKind();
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
        return gwtQuery.getClass().getSimpleName();
    }

    @Override
    public String getTrackingInfo() {
        // The query formats its own tracking text from its simple class name.
        String className = gwtQuery.getClass().getSimpleName();
        return gwtQuery.getTrackingInfo(className);
    }

    public String getUserFriendlyTypeName() {
        return gwtQuery.getUserFriendlyTypeName();
    }

    @Override
    public Logger getLogger() {
        return OlapLoggers.GWT_REQUEST;
    }

    @Override
    public String getLoggerInfo() {
        return "GWT request [" + gwtQuery.getClass().getSimpleName() + "]";
    }

    public GwtQuery getGwtQuery() {
        return gwtQuery;
    }

    /**
     * Returns false when no tasks should run; in that case the reply already holds a cancellation
     * status. The three paths are: a query with a schema factory file (load or unload), an MDX
     * query, and any other query.
     */
    @Override
    protected boolean unsafeSetupTaskSchedulingInfo(IcCubeGwtServerRequestContext requestContext) throws Exception {
        String schemaFactoryFile = gwtQuery.getSchemaFactoryFile();
        // A factory file marks a schema load or unload; the schema name then comes from the
        // factory, not from the query.
        if (schemaFactoryFile != null) {
            File factoryFile = new File(schemaFactoryFile);

            IcCubeRequestStatusManager statusManager = requestContext.getRequestStatusManager();
            // Attaches the request to the factory file in the status manager before the schema is
            // resolved.
            statusManager.onRequestAttachedToSchemaDefFactory(getClientUUID(), factoryFile);

            OlapEngineRequestContext engineRequestContext = requestContext.getOlapEngineRequestContext();
            IOlapBuilderSchemaDefFactory factory;

            // This query carries its own factory, so the factory is installed on the engine
            // context instead of being read from the file.
            if (gwtQuery instanceof GwtLoadBigBrotherSchemaQuery) {
                factory = ((GwtLoadBigBrotherSchemaQuery) gwtQuery).getBigBrotherSchemaFactory();

                engineRequestContext.setSchemaFactoryForLoad(factory);

            } else {
                factory = engineRequestContext.getOrCreateSchemaFactoryForLoad(factoryFile);
            }

            schema = onRequestSchemaResolved(requestContext.getRequestStatusManager(), factory.getSchemaName());
            isLoadSchema = gwtQuery.isLoadSchema();

            // Only loads take a token; unloads go straight to the duplicate check.
            if (isLoadSchema) {
                OlapEngineComponent olapEngine = requestContext.getOlapEngineComponent();
                Logger logger = engineRequestContext.getLoggers().gwtRequest();

                // Acquiring the token can block. If it is interrupted, the reply gets
                // WAITING_LOADING_CANCELLED and setup returns false, so no tasks are scheduled and
                // the token field stays null.
                try {
                    if (logger.isInfoEnabled()) {
                        logger.info("[GWT] acquiring load-token for schema [" + schema + "]");
                    }

                    OlapRequestId requestId = engineRequestContext.getRequestId();
                    OlapChattyRequest chattyRequest = isChattyRequest(gwtQuery);
                    OlapRequestVerbosity verbosity = getVerbosity(gwtQuery);

                    OlapRequestInfo requestInfo = new OlapRequestInfo(requestId, chattyRequest, verbosity);
                    schemaLoadingToken = olapEngine.getSchemaLoadToken(engineRequestContext, requestInfo, schema);

                    if (logger.isInfoEnabled()) {
                        logger.info("[GWT] acquired load-token for schema [" + schema + "]");
                    }

                } catch (InterruptedException ex) {
                    logger.warn("[GWT] load schema [" + schema + "] cancelled while waiting for a token");

                    GwtSchemaLoadStatus uiStatus = GwtAbstractOlapEngineQueryHandler.createUiStatus(OlapSchemaLoadStatus.WAITING_LOADING_CANCELLED);
                    GwtInfo response = new GwtSchemaLifeCycleReply(schema, uiStatus);

                    IcCubeGwtServerRequestReply reply = requestContext.getRequestReply();
                    reply.reportResponse(response);
                    return false;
                }
            }

            // The duplicate check runs for loads and unloads alike. The full-or-incremental choice
            // is made only when the request will go ahead, because on a duplicate no tasks run.
            boolean isDuplicatedLoadSchema = isDuplicatedLoadSchema(requestContext, factory);
            if (!isDuplicatedLoadSchema) {
                isFullLoadSchema = isFullLoadSchema(requestContext, factory);
            }
            return (!isDuplicatedLoadSchema);
        }

        //
        // for execute MDX, we set-up the mdx compilation info
        //

        if (gwtQuery instanceof GwtAbstractMdxQuery) {
            // MDX queries are compiled during setup so that the lock mode can come from the
            // compiled script.
            GwtAbstractMdxQuery executeMdxQuery = (GwtAbstractMdxQuery) gwtQuery;
            return unsafeSetupTaskSchedulingInfoForMdx(requestContext, executeMdxQuery);
        }

        // Generic path: the schema comes from the query, and the lock is WRITE if the query writes
        // the schema and READ otherwise.
        schema = onRequestSchemaResolved(requestContext.getRequestStatusManager(), gwtQuery.getSchema());
        schemaAccessLockMode = gwtQuery.isSchemaWrite() ? IcCubeSchemaAccessLockMode.WRITE : IcCubeSchemaAccessLockMode.READ;
        allSchema = gwtQuery.isAllSchema();
        return true;
    }

    /**
     * Compiles the MDX against the resolved schema and stores the compilation info in the request
     * context, where later steps can read it. The lock mode is taken from the script instruction,
     * or NONE when compilation produced none. It always returns true, so MDX requests are always
     * scheduled.
     */
    private boolean unsafeSetupTaskSchedulingInfoForMdx(IcCubeGwtServerRequestContext requestContext, GwtAbstractMdxQuery executeMdxQuery) {
        OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();

        OlapInstrExecListener listener = null;
        // No execution listener is attached, since compilation only runs here.
        OlapEngineMdxHelper mdxHelper = OlapEngineMdxHelper.create(olapEngineRequestContext, listener, null);

        schema = onRequestSchemaResolved(requestContext.getRequestStatusManager(), executeMdxQuery.getSchema());

        String name = executeMdxQuery.getName();
        String mdx = executeMdxQuery.getQuery();
        String mdxHash = executeMdxQuery.getQueryId();

        OlapEngineMdxScriptCompilationInfo compilationInfo = mdxHelper.compileMdxScript(schema, name, mdx, mdxHash);
        requestContext.setMdxCompilationInfo(compilationInfo);

        OlapScriptInstr scriptInstr = compilationInfo.getScriptInstr();

        if (scriptInstr != null) {
            schemaAccessLockMode = scriptInstr.getSchemaAccessLockMode();
        } else {
            schemaAccessLockMode = IcCubeSchemaAccessLockMode.NONE;
        }

        return true;
    }

    /**
     * Registers the start of a schema load or unload with the engine. A lock status of 0 means
     * nobody else is working on this schema, and the method returns false. Any other status means
     * another request holds it: the method emits a progress event, sleeps, and retries until the
     * request is cancelled. It then writes DUPLICATED_LOADING_CANCELLED into the reply and returns
     * true.
     */
    public boolean isDuplicatedLoadSchema(IcCubeGwtServerRequestContext requestContext, IOlapBuilderSchemaDefFactory factory) {
        OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
        OlapEngineComponent olapEngine = requestContext.getOlapEngineComponent();

        Logger logger = olapEngineRequestContext.getLoggers().gwtRequest();

        // Everything the engine needs to detect a concurrent load of the same schema: client,
        // schema group, name, factory file, factory, incremental flag and offline snapshot.
        OlapSchemaInformation schemaInformation =
                new OlapSchemaInformation(getClientUUID(),
                        factory.getSchemaGroup(),
                        schema,
                        new File(gwtQuery.getSchemaFactoryFile()),
                        factory,
                        factory.incrementalLoadActive(),
                        gwtQuery.getSchemaOfflineSnapshot());

        if (logger.isInfoEnabled()) {
            logger.info("GWT request : checking duplicated-loading for schema [" + schema + "]");
        }

        try {
            do {
                // Each attempt overwrites the field, so only the latest lock is released in the
                // finally step.
                schemaLoadingLock = olapEngine.onSchemaLoadingStarted(olapEngineRequestContext, schemaInformation);

                if (schemaLoadingLock.getStatus() == 0) {
                    return false;
                }

                //
                // we encountered a duplicated-loading, we keep on trying until
                // the previous loading for this same schema withdraws
                //

                requestContext.getOlapEngineRequestContext().onProgressEvent("waitingOnDuplicatedLoading");

                try {
                    // Polls every 100 ms; for example, a 2-second wait on another load means about
                    // 20 attempts. An interrupt only cuts one sleep short; the loop exits on
                    // isCancelling alone.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

            } while (!requestContext.isCancelling());

            logger.warn("GWT request : schema [" + schema + "] cancelled while waiting because of duplicated loading");

            GwtSchemaLoadStatus uiStatus = GwtAbstractOlapEngineQueryHandler.createUiStatus(OlapSchemaLoadStatus.DUPLICATED_LOADING_CANCELLED);
            GwtInfo response = new GwtSchemaLifeCycleReply(schema, uiStatus);

            IcCubeGwtServerRequestReply reply = requestContext.getRequestReply();
            reply.reportResponse(response);
            return true;

        } finally {
            // Runs on every exit path: accepted, cancelled or exception.
            if (logger.isInfoEnabled()) {
                logger.info("GWT request : duplicated-loading check for schema [" + schema + "] done");
            }
        }
    }

    /**
     * Chooses a full load when the query demands it, when the query is an offline-schema load,
     * when the schema is not reported by hasAuthorizedSchema, or when the factory has incremental
     * loading off. For example, a present schema with incremental loading active returns false,
     * which leads to IncrLoadReadTask.
     */
    private boolean isFullLoadSchema(IcCubeGwtServerRequestContext requestContext, IOlapBuilderSchemaDefFactory schemaFactory) {
        if (gwtQuery.isFullLoadSchema()) {
            return true;
        }

        if (gwtQuery instanceof GwtLoadOfflineSchemaQuery) {
            return true;
        }

        OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
        OlapEngineComponent olapEngine = requestContext.getOlapEngineComponent();

        OlapRuntimeContext rContext = requestContext.asRuntimeContext();

        // The check uses elevated builder permissions rather than the caller's own role
        // permissions.
        OlapRolePermissions elevated = olapEngineRequestContext.elevateForBuilderPermissions();
        OlapRoleApplicationPermissions applicationPermissions = elevated.getApplicationPermissions();
        IOlapSchemasPermission schemasPermissions = elevated.getSchemasPermissions();

        boolean hasSchema = olapEngine.hasAuthorizedSchema(
                rContext,
                applicationPermissions, schemasPermissions, schema);

        boolean fullLoad = (!hasSchema || !schemaFactory.incrementalLoadActive());
        return fullLoad;
    }

    /**
     * Runs after setup has filled the flags. A load is split into a phase-I read task (full load:
     * NONE lock, incremental load: READ lock) followed by a phase-II task under a WRITE lock. An
     * unload is split into a NONE-lock task followed by a WRITE-lock task. Anything else becomes
     * one SingleTask.
     */
    @Override
    protected void setupTasks(List<IcCubeServerTask> tasks, IcCubeGwtServerRequestContext requestContext) {
        if (isLoadSchema) {

            if (isFullLoadSchema) {
                tasks.add(new FullLoadReadTask(requestContext, this));

            } else {
                tasks.add(new IncrLoadReadTask(requestContext, this));
            }

            tasks.add(new LoadWriteTask(requestContext, this));

        } else if (gwtQuery.isUnloadSchema()) {
            tasks.add(new UnloadReadTask(requestContext, this));
            tasks.add(new UnloadWriteTask(requestContext, this));

        } else {
            tasks.add(new SingleTask(requestContext, this));
        }
    }

    /**
     * Runs the base finally step first, then releases the load token only if one was granted, then
     * closes the loading lock kept from the duplicate check.
     */
    @Override
    public void onFinallyForSchemaLifeCycleRequest(IcCubeGwtServerRequestContext requestContext) {
        super.onFinallyForSchemaLifeCycleRequest(requestContext);

        if (isLoadSchema && schemaLoadingToken != null) {
            OlapEngineComponent olapEngine = requestContext.getOlapEngineComponent();
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();

            OlapRequestId requestId = olapEngineRequestContext.getRequestId();
            OlapChattyRequest chattyRequest = isChattyRequest(gwtQuery);
            OlapRequestVerbosity verbosity = getVerbosity(gwtQuery);

            // The request info is rebuilt the same way as when the token was acquired.
            OlapRequestInfo requestInfo = new OlapRequestInfo(requestId, chattyRequest, verbosity);
            olapEngine.releaseSchemaLoadToken(olapEngineRequestContext, requestInfo, schemaLoadingToken);
        }

        if (schemaLoadingLock != null) {
            onFinallyForSchemaLoaded(requestContext, schemaLoadingLock);
        }
    }

    /**
     * Base for every task of this request: each one dispatches the full GWT query and reports the
     * handler's answer into the shared reply under its own identity. The subclasses differ only in
     * their name, lock and phase.
     */
    abstract static class Task
            extends IcCubeServerTask<IcCubeGwtServerRequest, IcCubeGwtServerRequestContext> {
        protected Task(IcCubeGwtServerRequestContext requestContext,
                       IcCubeGwtServerRequest request, String uid,
                       @Nullable IcCubeSchemaAccessLock lock) {
            super(requestContext, request, uid, lock);
        }

        @Override
        public void unsafeExecute() throws Exception {
            GwtQuery gwtQuery = request.getGwtQuery();
            GwtInfo response = GwtQueryHandlerDispatcher.dispatchQuery(requestContext, gwtQuery);

            IcCubeGwtServerRequestReply reply = requestContext.getRequestReply();
            reply.reportResponse(this, response);
        }
    }

    static class SingleTask
            extends Task {
        protected SingleTask(IcCubeGwtServerRequestContext requestContext,
                             IcCubeGwtServerRequest request) {
            // The lock uses the all-schema flag, schema and mode that setup resolved.
            super(requestContext, request, "GWT", IcCubeSchemaAccessLock.create(request.allSchema, request.schema, request.schemaAccessLockMode));
        }
    }

    static class FullLoadReadTask extends Task {
        protected FullLoadReadTask(IcCubeGwtServerRequestContext requestContext,
                                   IcCubeGwtServerRequest request) {
            super(requestContext, request, "GWT-SCHEMA-PHASE-I (full)",
                    IcCubeSchemaAccessLock.create(request.schema, IcCubeSchemaAccessLockMode.NONE));
        }

        @Override
        public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
            return OlapSchemaLifeCycleStatusPhase.I;
        }

        @Override
        public void unsafeExecute() throws Exception {
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            // Phase-I tasks mark the engine context with load task 0, and phase-II tasks with 1,
            // before dispatching.
            olapEngineRequestContext.setLoadSchemaTask(0);

            super.unsafeExecute();
        }
    }

    static class IncrLoadReadTask extends Task {
        protected IncrLoadReadTask(IcCubeGwtServerRequestContext requestContext,
                                   IcCubeGwtServerRequest request) {
            super(requestContext, request, "GWT-SCHEMA-PHASE-I (incr.)",
                    IcCubeSchemaAccessLock.create(request.schema, IcCubeSchemaAccessLockMode.READ));
        }

        @Override
        public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
            return OlapSchemaLifeCycleStatusPhase.I;
        }

        @Override
        public void unsafeExecute() throws Exception {
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            olapEngineRequestContext.setLoadSchemaTask(0);

            super.unsafeExecute();
        }
    }

    /**
     * Phase II of either kind of load holds a WRITE lock on the schema and runs as load task 1.
     */
    static class LoadWriteTask extends Task {
        protected LoadWriteTask(IcCubeGwtServerRequestContext requestContext,
                                IcCubeGwtServerRequest request) {
            super(requestContext, request, "GWT-SCHEMA-PHASE-II",
                    IcCubeSchemaAccessLock.create(request.schema, IcCubeSchemaAccessLockMode.WRITE));
        }

        @Override
        public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
            return OlapSchemaLifeCycleStatusPhase.II;
        }

        @Override
        public void unsafeExecute() throws Exception {
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            olapEngineRequestContext.setLoadSchemaTask(1);

            super.unsafeExecute();
        }
    }

    static class UnloadReadTask extends Task {
        protected UnloadReadTask(IcCubeGwtServerRequestContext requestContext,
                                 IcCubeGwtServerRequest request) {
            super(requestContext, request, "GWT-UNLOAD-SCHEMA-PHASE-I",
                    IcCubeSchemaAccessLock.create(request.schema, IcCubeSchemaAccessLockMode.NONE));
        }

        @Override
        public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
            return OlapSchemaLifeCycleStatusPhase.I;
        }

        @Override
        public void unsafeExecute() throws Exception {
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            olapEngineRequestContext.setLoadSchemaTask(0);

            super.unsafeExecute();
        }
    }

    /**
     * Phase II of an unload holds a WRITE lock on the schema and runs as load task 1.
     */
    static class UnloadWriteTask extends Task {
        protected UnloadWriteTask(IcCubeGwtServerRequestContext requestContext,
                                  IcCubeGwtServerRequest request) {
            super(requestContext, request, "GWT-UNLOAD-SCHEMA-PHASE-II",
                    IcCubeSchemaAccessLock.create(request.schema, IcCubeSchemaAccessLockMode.WRITE));
        }

        @Override
        public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
            return OlapSchemaLifeCycleStatusPhase.II;
        }

        @Override
        public void unsafeExecute() throws Exception {
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            olapEngineRequestContext.setLoadSchemaTask(1);

            super.unsafeExecute();
        }
    }
}
