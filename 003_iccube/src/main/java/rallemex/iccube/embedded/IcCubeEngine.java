/*
 * Abstract base of the server engine, with a static factory that prepares the configured
 * directories, empties the temporary and schema-data directories, builds the concrete engine and
 * calls its service setup. The constructor only checks the license against the server version and
 * stores runtime, configuration and directories. The two context fields are filled by the
 * subclass's setUpServicesAndComponents, and most accessors here delegate to the engine
 * application context, so they work only after that setup has run. Internal queries run under a
 * short-lived administrator session that is destroyed after each call. License hot deployment can
 * only raise limits or enable features on the license currently held by the engine component.
 */
package rallemex.iccube.embedded;

import rallemex.common.exception.CdException;
import rallemex.common.exception.CdFatalErrorHandler;
import rallemex.common.fs.CdVFileSystem;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.builder.executor.pool.OlapBuilderTableExecutorPool;
import rallemex.iccube.cluster.master.backup.save.M_BackupManagerContainer;
import rallemex.iccube.configuration.component.plugins.OlapConfPluginClassProcessor;
import rallemex.iccube.de.schlichtherle.util.ObfuscatedString;
import rallemex.iccube.directories.OlapDirectories;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.gwt.base.shared.comm.GwtReply;
import rallemex.iccube.gwt.base.shared.comm.request.GwtQuery;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.plugins.GwtLoadAllPluginsQuery;
import rallemex.iccube.info.OlapLixContent;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.IOlapContextLoggers;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.component.context.OlapEngineSessionContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.eval.cache.OlapCacheManager;
import rallemex.iccube.olap.eval.evaluator.OlapMdxExecutorsManager;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.pub.principal.OlapInternalPrincipal;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestInfo;
import rallemex.iccube.request.log.OlapRequestTracker;
import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.request.log.OlapRequestVerbosity;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.IcCubeServerListener;
import rallemex.iccube.server.ai.AIComponent;
import rallemex.iccube.server.ai.AIComponentConfiguration;
import rallemex.iccube.server.bigbrother.counters.IcBigBrotherCounter;
import rallemex.iccube.server.bigbrother.counters.executor.IcBigBrotherMdxTaskQueueSizeCounter;
import rallemex.iccube.server.bigbrother.counters.executor.IcBigBrotherRequestTaskQueueSizeCounter;
import rallemex.iccube.server.bigbrother.counters.executor.IcBigBrotherTableLoadingTaskQueueSizeCounter;
import rallemex.iccube.server.bigbrother.counters.executor.IcBigBrotherTableProcessingTaskQueueSizeCounter;
import rallemex.iccube.server.bigbrother.counters.request.IcBigBrotherTotalLoadRequestCountCounter;
import rallemex.iccube.server.bigbrother.counters.request.IcBigBrotherTotalLoadRequestTimeCounter;
import rallemex.iccube.server.bigbrother.counters.request.IcBigBrotherTotalMdxRequestCountCounter;
import rallemex.iccube.server.bigbrother.counters.request.IcBigBrotherTotalMdxRequestTimeCounter;
import rallemex.iccube.server.bigbrother.counters.request.IcBigBrotherTotalOtherRequestCountCounter;
import rallemex.iccube.server.bigbrother.counters.request.IcBigBrotherTotalOtherRequestTimeCounter;
import rallemex.iccube.server.bigbrother.counters.session.IcBigBrotherHttpSessionCountCounter;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;
import rallemex.iccube.server.configuration.IcCubeServerProperties;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.http.IcCubeHttpComponent;
import rallemex.iccube.server.mcp.MCPComponent;
import rallemex.iccube.server.mcp.MCPComponentConfiguration;
import rallemex.iccube.server.request.executor.IcCubeServerTaskExecutor;
import rallemex.iccube.server.request.processor.ai.AIRequestProcessor;
import rallemex.iccube.server.request.processor.gvi.IcCubeGviRequestProcessor;
import rallemex.iccube.server.request.processor.gwt.IcCubeGwtRequestProcessor;
import rallemex.iccube.server.request.processor.print.IcCubePrintRequestProcessor;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;
import rallemex.iccube.server.request.processor.xmla.IcCubeXmlaRequestProcessor;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequest;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.server.version.IcCubeServerVersion;
import rallemex.iccube.tenants.OlapTenantManager;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.common.model.UxModeTypeRepository;
import rallemex.iccube.ux.processor.UxRequestProcessor;
import rallemex.xmla.server.iccube.server.engine.XmlaServerProxy;

import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply the transports, processors, schedulers and services, and must assign
 * applicationContext and olapEngineApplicationContext during setUpServicesAndComponents.
 */
public abstract class IcCubeEngine {
    /**
     * Shared by every engine in the JVM. onLixChange replaces it with a fresh notification when a
     * license with a later expiry date is deployed.
     */
    @Nullable
    public static volatile IcCubeExpiryDateNotification expiryDateNotification;
    /**
     * Shared UI state that onLixChange clears, together with expiryUI, when the expiry date is
     * extended.
     */
    @Nullable
    public static volatile Date expiredUI;
    /**
     * Cleared by onLixChange in the same assignment as expiredUI, so both are reset together.
     */
    @Nullable
    public static volatile Date expiryUI;

    /**
     * Passed in by the caller and kept unchanged for the life of the engine. It supplies the
     * virtual file system used by the factory.
     */
    protected final OlapRuntime runtime;
    protected final IcCubeServerConfiguration configuration;
    protected final OlapDirectories directories;

    /**
     * Stored at construction and not read anywhere in this class.
     */
    private final CdFatalErrorHandler fatalErrorHandler;
    /**
     * Null when IcCubeEngineHelper reports no log directory, so callers of getLogRoot must handle
     * null.
     */
    @Nullable
    private final OlapFileSystem logSystem;

    /**
     * Left unset by the constructor and assigned by the subclass during setup. Until then, methods
     * such as setupDocsRepositoryNow and shutdown would fail when they dereference it.
     */
    protected IcCubeServerApplicationContext applicationContext;
    protected OlapEngineApplicationContext olapEngineApplicationContext;

    /**
     * Runs the license check first. On failure it exits the JVM with status -2, so no other state
     * is set. Only the fatal error handler, runtime, configuration, directories and log file
     * system are stored here.
     */
    public IcCubeEngine(final CdFatalErrorHandler fatalErrorHandler, final Object lix, final OlapNotificationService notificationService,
                        final OlapRuntime runtime, final IcCubeServerConfiguration configuration, final OlapDirectories directories,
                        final boolean withMultiTenant) {
        OlapLoggers.GENERAL.info("Creating the icCube Server...");

        // The lix argument is typed as Object but must be an OlapLixContent. Any other type fails
        // here with a ClassCastException.
        final OlapLixContent lixContent = (OlapLixContent) lix;

        // A RuntimeException thrown while checking the version is handled like an unsupported
        // version: the error is logged with the exception message and the process exits with -2.
        try {
            if (!lixContent.isServerVersionAvailable(IcCubeServerVersion.get())) {
                OlapLoggers.GENERAL.error(new ObfuscatedString(new long[]{
                        -2402174678674942310L, -4270542380485830787L, 2051520693141554525L, 4669785332454042126L, 1396249906329762936L}).toString() + IcCubeServerVersion.get());
                System.exit(-2);
            }
        } catch (final RuntimeException unlikely) {
            OlapLoggers.GENERAL.error(new ObfuscatedString(new long[]{
                    -3611075560756755019L, 5285465689351283483L, -8143556109290795758L, 2881027521273147789L, 362940020336359907L}).toString() + IcCubeServerVersion.get() + " : " + unlikely.getMessage());
            System.exit(-2);
        }

        this.fatalErrorHandler = fatalErrorHandler;

        this.runtime = runtime;
        this.configuration = configuration;
        this.directories = directories;

        // The log file system is created only when a log directory is configured. It is then
        // rooted at that directory through the given runtime.
        final File logDirectory = IcCubeEngineHelper.getLogDirectory();

        this.logSystem = logDirectory == null ? null : OlapFileSystem.createLogFileSystem(runtime, logDirectory);

        OlapLoggers.GENERAL.debug("[server] creating the icCube engine");
    }

    /**
     * Builds eleven monitoring counters in a fixed order: HTTP session count; load, MDX and other
     * request totals as a count and time pair each; then request, MDX, table-loading and
     * table-processing queue sizes. httpComponent may be null and is passed to the session counter
     * unchanged.
     */
    public static List<IcBigBrotherCounter> setupBigBrotherCounters(final IcCubeRequestStatusManager requestStatusManager,
                                                                    final IcCubeServerTaskExecutor taskExecutor,
                                                                    final OlapMdxExecutorsManager mdxExecutorsManager,
                                                                    final OlapBuilderTableExecutorPool tableExecutorPool,
                                                                    @Nullable final IcCubeHttpComponent httpComponent) {
        final List<IcBigBrotherCounter> counters = new ArrayList<>();

        counters.add(new IcBigBrotherHttpSessionCountCounter(httpComponent));

        counters.add(new IcBigBrotherTotalLoadRequestCountCounter(requestStatusManager));
        counters.add(new IcBigBrotherTotalLoadRequestTimeCounter(requestStatusManager));

        counters.add(new IcBigBrotherTotalMdxRequestCountCounter(requestStatusManager));
        counters.add(new IcBigBrotherTotalMdxRequestTimeCounter(requestStatusManager));

        counters.add(new IcBigBrotherTotalOtherRequestCountCounter(requestStatusManager));
        counters.add(new IcBigBrotherTotalOtherRequestTimeCounter(requestStatusManager));

        counters.add(new IcBigBrotherRequestTaskQueueSizeCounter(taskExecutor));
        counters.add(new IcBigBrotherMdxTaskQueueSizeCounter(mdxExecutorsManager));

        counters.add(new IcBigBrotherTableLoadingTaskQueueSizeCounter(tableExecutorPool));
        counters.add(new IcBigBrotherTableProcessingTaskQueueSizeCounter(tableExecutorPool));

        // A new mutable list is returned on each call, so callers may keep or extend it.
        return counters;
    }

    /**
     * Order matters here: the directories are prepared and the temp folders emptied before the
     * engine exists, and the builder directory is set up only after services are created, because
     * it needs the engine component and the persistent schema service.
     */
    public static IcCubeEngine createAndSetup(final CdFatalErrorHandler fatalErrorHandler, final Object lix, final OlapNotificationService notificationService,
                                              final OlapRuntime runtime, final IcCubeServerConfiguration configuration, final OlapDirectories directories,
                                              final boolean withMultiTenant) throws CdException {
        final OlapLixContent lixContent = (OlapLixContent) lix;

        // The tenants directory is created only in multi-tenant mode. Users, roles, web publishing
        // and cubes directories are always set up.
        if (withMultiTenant) {
            IcCubeEngineDirectoryHelper.setUpTenantsDirectory(runtime, configuration);
        }

        IcCubeEngineDirectoryHelper.setUpUsersDirectory(runtime, configuration);
        IcCubeEngineDirectoryHelper.setUpRolesDirectory(runtime, configuration);
        IcCubeEngineDirectoryHelper.setUpWebPubDirectory(runtime, configuration);
        IcCubeEngineDirectoryHelper.setUpCubesDirectory(runtime, configuration);

        // Runs before the engine is built, so leftovers from a previous run are removed before any
        // component can write new temp or schema data.
        cleanupTmpDirectories(directories);

        // The concrete subclass is always created here, whatever the arguments. The already-cast
        // license content is passed instead of the raw object.
        final IcCubeEngine engine = new IcCubeLocalMasterEngine(fatalErrorHandler, lixContent, notificationService, runtime, configuration, directories, withMultiTenant);

        // This call fills applicationContext and olapEngineApplicationContext. Without it, the
        // delegating getters below would dereference null.
        engine.setUpServicesAndComponents();

        // If setup left the engine application context null, the builder directory step is skipped
        // and the engine is still returned.
        if (engine.olapEngineApplicationContext != null) {
            final OlapEngineApplicationContext engineAppContext = engine.olapEngineApplicationContext;
            final IcCubeServerApplicationContext appContext = engine.getApplicationContext();

            // A runtime context built from the engine application context is needed to look up the
            // persistent schema service used for the builder directory.
            final OlapRuntimeContext rContext = OlapRuntimeContext.create(engineAppContext);

            final UxBuilderSchemaService service = appContext.getPersistentSchemaService(rContext);

            IcCubeEngineDirectoryHelper.setUpBuilderDirectory(runtime.getVfs(), configuration, engine.getOlapEngineComponent(), service);
        }

        return engine;
    }

    /**
     * Empties both directories through the virtual file system rather than deleting them, so the
     * folders stay and only their content is removed.
     */
    private static void cleanupTmpDirectories(final OlapDirectories directories) {
        final CdVFileSystem vfs = directories.getVfs();

        final File tmp = directories.getTmpDirectory__();

        OlapLoggers.GENERAL.info("[startup] cleanup /tmp directory content [" + tmp.getAbsolutePath() + "]");
        vfs.empty(tmp);

        final File schemaData = directories.getSchemaDataDirectory__();

        OlapLoggers.GENERAL.info("[startup] cleanup /schemaData directory content [" + schemaData.getAbsolutePath() + "]");
        vfs.empty(schemaData);
    }

    public Locale getLocale() {
        return getOlapEngineComponent().getLocale();
    }

    public OlapRuntime getRuntime() {
        return this.runtime;
    }

    public IcCubeServerConfiguration getConfiguration() {
        return this.configuration;
    }

    /**
     * Read from the server properties on each call, so a change to those properties is reflected
     * without caching here.
     */
    public boolean isFileSystemRootVisibleInDocs() {
        final IcCubeServerProperties serverProperties = this.configuration.getProperties();

        return serverProperties.isFileSystemRootVisibleInDocs();
    }

    @Nullable
    public OlapFileSystem getLogRoot() {
        return this.logSystem;
    }

    public OlapDirectories getDirectories__() {
        return this.directories;
    }

    public abstract int getHttpSessionCount();

    public abstract int getXmlaSessionCount();

    public IcCubeServerApplicationContext getApplicationContext() {
        return this.applicationContext;
    }

    public OlapEngineApplicationContext getOlapEngineApplicationContext() {
        return this.olapEngineApplicationContext;
    }

    public abstract OlapTenantManager getTenantManager();

    /**
     * The base implementation has no servlet context and always returns null. Subclasses with one
     * can override it.
     */
    @Nullable
    public <T> T getServletContextAttribute(final String name) {
        return null;
    }

    public abstract IOlapAuthenticationService getAuthenticationService();

    public abstract void setAuthenticationService(IOlapAuthenticationService authenticationService);

    /**
     * Delegates to the engine application context, so this is only usable after
     * setUpServicesAndComponents.
     */
    public IOlapPermissionsService getAuthorizationService() {
        return this.olapEngineApplicationContext.getAuthorizationService();
    }

    @Nullable
    public abstract IcCubePrintService getPrintService();

    public abstract boolean isPrintServiceSetupOnError();

    public OlapNotificationService getNotificationService() {
        return this.olapEngineApplicationContext.getNotificationService();
    }

    /**
     * False by default; subclasses override it.
     */
    public boolean isUxActive() {
        return false;
    }

    public boolean isAuthorizationLicensed() {
        return this.olapEngineApplicationContext.isAccessRightsLicensed();
    }

    public OlapMdxExecutorsManager getMdxExecutorsManager() {
        return this.olapEngineApplicationContext.getMdxExecutorsManager();
    }

    public OlapCacheManager getCacheManager() {
        return this.olapEngineApplicationContext.getCacheManager();
    }

    public abstract IcCubeRequestStatusManager getRequestStatusManager();

    public abstract IcCubeGwtRequestProcessor getGwtRequestProcessor();

    public abstract UxRequestProcessor getUxRequestProcessor();

    public abstract IcCubeGviRequestProcessor getGviRequestProcessor();

    @Nullable
    public abstract AIRequestProcessor getAIRequestProcessor();

    public abstract IcCubePrintRequestProcessor getPrintRequestProcessor();

    public abstract IcCubeXmlaRequestProcessor getXmlaRequestProcessor();

    public abstract XmlaServerProxy getXmlaServerProxy();

    public OlapEngineComponent getOlapEngineComponent() {
        return this.olapEngineApplicationContext.getOlapEngineComponent();
    }

    public abstract IcCubeScheduler getScheduler(final IcCubeSchedulerKind icCubeSchedulerKind);

    public abstract M_BackupManagerContainer getBackupManager();

    @Nullable
    public abstract OlapConfPluginClassProcessor createUiModelConverterPluginClassProcessor(boolean builtinOnly);

    @Nullable
    public abstract OlapConfPluginClassProcessor createUxModelPluginClassProcessor(boolean builtinOnly);

    public abstract UxModeTypeRepository getUxModelTypeRepository();

    /**
     * Must assign both context fields. createAndSetup calls it once right after construction.
     */
    public abstract void setUpServicesAndComponents() throws CdException;

    /**
     * Loads all plugins by running an internal query under a throwaway administrator session. Any
     * exception is logged as a warning and swallowed, so a plugin failure does not stop server
     * startup.
     */
    protected void setUpPlugins() {
        try {
            final GwtLoadAllPluginsQuery loadAllPlugins = new GwtLoadAllPluginsQuery();
            this.submitAndWaitGwtRequestEx(loadAllPlugins);
        } catch (final Exception ex) {
            OlapLoggers.GENERAL.warn("Could not setup the plugins properly!", ex);
        }
    }

    public abstract List<String> getKnownUserNames();

    public abstract void start(@Nullable IcCubeServerListener listener, boolean isLix) throws Exception;

    /**
     * Needs applicationContext, so it must be called after setup.
     */
    public void setupDocsRepositoryNow() {
        this.applicationContext.createReportRepository();
    }

    /**
     * Runs the query for no tenant. createIcCubeUserSessionContext then builds a principal with a
     * null tenant.
     */
    public GwtReply<? extends GwtInfo> submitAndWaitGwtRequest(final GwtQuery query) {
        return this.submitAndWaitGwtRequest(query, null);
    }

    /**
     * Wraps one internal query in request tracking. It creates a request id from the query's
     * client UUID, registers the request, and builds a temporary administrator session. It then
     * runs the subclass's submit method and tears down in nested finally blocks: the session is
     * destroyed first, then the tracker is told the submit is done, even when the query throws.
     */
    public GwtReply<? extends GwtInfo> submitAndWaitGwtRequest(final GwtQuery query, @Nullable final OlapTenant tenant) {
        // The id takes its type, GWT, and the client UUID from the query, so tracked internal
        // requests can be linked to the client that issued the query.
        final OlapRequestId requestId = OlapRequestId.next(OlapRequestType.GWT, query.getClientUUID());

        final OlapChattyRequest chattyRequest = IcCubeGwtServerRequest.isChattyRequest(query);
        final OlapRequestVerbosity verbosity = IcCubeGwtServerRequest.getVerbosity(query);
        final OlapRequestInfo requestInfo = new OlapRequestInfo(requestId, chattyRequest, verbosity);

        // Paired with onInternalSubmitDone in the outer finally, so every started entry is closed,
        // including when session creation fails.
        OlapRequestTracker.onInternalSubmitStarted(requestInfo);

        try {
            // A new session with a random id is made for each call. Nothing is reused between
            // internal queries.
            final IcCubeEngineUserHelper sessionHelper = this.createIcCubeUserSessionContext(null, tenant);

            try {
                final IcCubeGwtServerRequest request = new IcCubeGwtServerRequest(requestId, query);
                final IcCubeGwtServerRequestContext requestContext = this.createIcCubeUserRequestContext(sessionHelper, request);

                return this.submitAndWaitGwtRequest(request, requestContext);
            } finally {
                // Runs before the outer finally, so the session is gone by the time the tracker
                // records completion.
                sessionHelper.onSessionDestroyed();
            }

        } finally {
            OlapRequestTracker.onInternalSubmitDone(requestInfo);
        }
    }

    public GwtInfo submitAndWaitGwtRequestEx(final GwtQuery query) {
        return this.submitAndWaitGwtRequestEx(query, (OlapTenant) null);
    }

    /**
     * Like submitAndWaitGwtRequest but without request tracking. It returns the reply's info
     * through the subclass overload and always destroys the temporary session afterwards.
     */
    public GwtInfo submitAndWaitGwtRequestEx(final GwtQuery query, @Nullable final OlapTenant tenant) {
        final IcCubeEngineUserHelper sessionHelper = this.createIcCubeUserSessionContext(null, tenant);

        try {
            return this.submitAndWaitGwtRequestEx(query, sessionHelper);
        } finally {
            sessionHelper.onSessionDestroyed();
        }
    }

    /**
     * Implementations receive a live session helper. Its lifetime is handled by the caller, as in
     * the two-argument overload above.
     */
    public abstract GwtInfo submitAndWaitGwtRequestEx(GwtQuery query, IcCubeEngineUserHelper sessionHelper);

    public abstract GwtReply<? extends GwtInfo> submitAndWaitGwtRequest(IcCubeGwtServerRequest request, final IcCubeGwtServerRequestContext requestContext);

    public abstract void fireGwtRequest(GwtQuery query, IcCubeEngineUserHelper sessionHelper);

    /**
     * Convenience form with no tenant.
     */
    public IcCubeEngineUserHelper createIcCubeUserSessionContext(@Nullable final IOlapContextLoggers loggers) {
        return this.createIcCubeUserSessionContext(loggers, null);
    }

    /**
     * Builds an internal principal named by the code as icCube, holding the administrator role's
     * name and permissions. It is wrapped in an engine session context and a server session
     * context that share one random UUID session id. The returned helper carries the principal,
     * the permissions and the session context, and callers must call onSessionDestroyed on it when
     * finished.
     */
    public IcCubeEngineUserHelper createIcCubeUserSessionContext(@Nullable final IOlapContextLoggers loggers, @Nullable final OlapTenant tenant) {
        final IOlapPermissionsService authorizationServiceWrapper = this.olapEngineApplicationContext.getAuthorizationService();
        final OlapRolePermissions permissions = authorizationServiceWrapper.getAdministratorRolePermissions();

        // The principal is given the administrator role name, so internal queries run with full
        // administrator rights for the given tenant, or none when null.
        final OlapPrincipal principal = new OlapInternalPrincipal(tenant, "icCube", permissions.getRoleName(), null);

        final String sessionId = UUID.randomUUID().toString();
        // Sessions built here are always session-bound, never session-less.
        final boolean sessionLess = false;

        // The engine context is read through applicationContext here but through
        // olapEngineApplicationContext above. Both fields must therefore be set before this method
        // is called.
        final OlapEngineSessionContext engineSessionContext = new OlapEngineSessionContext(this.applicationContext.getOlapEngineApplicationContext(),
                sessionLess, sessionId, principal, loggers);
        final IcCubeServerSessionContext sessionContext = new IcCubeServerSessionContext(this.applicationContext, null, sessionId, engineSessionContext);

        return new IcCubeEngineUserHelper(principal, permissions, sessionContext);
    }

    /**
     * The request context takes the session context and permissions from the helper, so a request
     * runs with the same rights as its session.
     */
    protected IcCubeGwtServerRequestContext createIcCubeUserRequestContext(final IcCubeEngineUserHelper sessionHelper, final IcCubeGwtServerRequest request) {
        return new IcCubeGwtServerRequestContext(sessionHelper.getSessionContext(), request, sessionHelper.getPermissions());
    }

    /**
     * Stops components in a fixed order: the ping scheduler, MDX executors, engine component,
     * authorization service, report repository and finally notifications. Ping and executor
     * shutdowns use shutdownNow, so running tasks are interrupted rather than drained.
     */
    public void shutdown() {
        // The ping scheduler is a static field that may not have been created, so it is checked
        // for null first.
        if (IcCubeEnginePingHelper.scheduler != null) {
            IcCubeEnginePingHelper.scheduler.shutdownNow();
        }

        // The executors manager and engine component may be null, for example when setup did not
        // complete, and are skipped when absent.
        final OlapMdxExecutorsManager mdxExecutors = this.olapEngineApplicationContext.getMdxExecutorsManager();
        if (mdxExecutors != null) {
            mdxExecutors.shutdownNow();
        }

        final OlapEngineComponent olapEngineComponent = this.getOlapEngineComponent();
        if (olapEngineComponent != null) {
            olapEngineComponent.shutdownNow(true);
        }

        // The authorization service and notification service are not null-checked, so shutdown
        // expects setup to have created them.
        final IOlapPermissionsService perms = this.olapEngineApplicationContext.getAuthorizationService();
        perms.shutdownNow();

        this.applicationContext.shutdownReportRepository();

        final OlapNotificationService notificationService = this.olapEngineApplicationContext.getNotificationService();
        notificationService.stop();
    }

    /**
     * Any Throwable is caught, including errors raised by AWT initialisation, so the method
     * reports false instead of propagating.
     */
    public boolean supportSystemTray() {
        try {
            return SystemTray.isSupported() && !GraphicsEnvironment.isHeadless();
        } catch (final Throwable ex) {
            OlapLoggers.SERVER.warn("[AWT] could not determine the system tray support", ex);
            return false;
        }
    }

    public abstract String getShortName();

    /**
     * Applies a newly deployed license to the one already held by the engine component, by raising
     * values only. Nothing happens unless both licenses are paying and both have a non-null expiry
     * date. Each limit or feature is copied only when it is an improvement.
     */
    public void onLixChange(final File file, final OlapLixContent lixContent) {
        OlapLoggers.SERVER.info("[license] hot deployment");

        if (!lixContent.isPayingLicense()) {
            return;
        }

        // The current license object is changed in place through reset, so every component holding
        // this same object sees the upgrades.
        final OlapLixContent prevLixContent = this.getOlapEngineComponent().getLixContent();

        if (!prevLixContent.isPayingLicense()) {
            return;
        }

        // Records whether any upgrade was applied, so that issue and version fields are copied
        // only when something changed.
        boolean diSomething = false;

        final Date prevNotAfter = prevLixContent.getNotAfter();
        final Date notAfter = lixContent.getNotAfter();

        if (prevNotAfter != null && notAfter != null) {
            // Only a strictly later expiry date is taken. An equal or earlier date leaves the
            // current one and its notifications untouched.
            if (notAfter.compareTo(prevNotAfter) > 0) {
                OlapLoggers.SERVER.info("[license] upgraded expiry date: " + notAfter);

                prevLixContent.reset(OlapLixContent.notAfter, notAfter);
                // update the notification
                expiryDateNotification = new IcCubeExpiryDateNotification();
                // update the UI notification
                expiryUI = expiredUI = null;

                diSomething = true;
            }

            // Worked example: with a current user limit of 10, a new license with 25 resets it to
            // 25, while one with 5 keeps 10. The memory limit follows the same rule.
            final int prevUserLimit = prevLixContent.getUserLimit();
            final int userLimit = lixContent.getUserLimit();

            if (userLimit > prevUserLimit) {
                OlapLoggers.SERVER.info("[license] upgraded user limit: " + userLimit);

                prevLixContent.reset(OlapLixContent.userLimit, userLimit);
                diSomething = true;
            }

            final int prevMemoryLimit = prevLixContent.getMemoryLimit();
            final int memoryLimit = lixContent.getMemoryLimit();

            if (memoryLimit > prevMemoryLimit) {
                OlapLoggers.SERVER.info("[license] upgraded memory limit: " + memoryLimit);

                prevLixContent.reset(OlapLixContent.memoryLimit, memoryLimit);
                diSomething = true;
            }

            final boolean prevRealTime = prevLixContent.isRealTimeAvailable();
            final boolean realTime = lixContent.isRealTimeAvailable();

            // Real time is only ever switched on, never off. Turning it on also enables
            // incremental loading with the count set to Integer.MAX_VALUE, and tells the engine
            // component to upgrade.
            if (!prevRealTime && realTime) {
                OlapLoggers.SERVER.info("[license] upgraded to real time");

                prevLixContent.reset(OlapLixContent.realTime, true);
                prevLixContent.reset(OlapLixContent.incrLoad, true);
                prevLixContent.reset(OlapLixContent.incrLoadCount, Integer.MAX_VALUE);

                this.getOlapEngineComponent().upgradeToRealTime();

                diSomething = true;
            }

            // Each remaining feature flag is set to true only when the current license lacks it
            // and the new one has it. A feature the current license already has is never removed.
            if (!prevLixContent.isAsyncLoadReadAvailable() && lixContent.isAsyncLoadReadAvailable()) {
                OlapLoggers.SERVER.info("[license] upgraded to async. load");

                prevLixContent.reset(OlapLixContent.asyncLoad, true);
                diSomething = true;
            }

            if (!prevLixContent.isTablePartitioningAvailable() && lixContent.isTablePartitioningAvailable()) {
                OlapLoggers.SERVER.info("[license] upgraded to table partitioning");

                prevLixContent.reset(OlapLixContent.tablePartitioning, true);
                diSomething = true;
            }

            if (!prevLixContent.isFactsPartitioningAvailable() && lixContent.isFactsPartitioningAvailable()) {
                OlapLoggers.SERVER.info("[license] upgraded to facts partitioning");

                prevLixContent.reset(OlapLixContent.factsPartitioning, true);
                diSomething = true;
            }

            if (!prevLixContent.isIndexPartitioningAvailable() && lixContent.isIndexPartitioningAvailable()) {
                OlapLoggers.SERVER.info("[license] upgraded to index partitioning");

                prevLixContent.reset(OlapLixContent.indexPartitioning, true);
                diSomething = true;
            }

            if (!prevLixContent.isMmapFactsAvailable() && lixContent.isMmapFactsAvailable()) {
                OlapLoggers.SERVER.info("[license] upgraded to facts in files");

                prevLixContent.reset(OlapLixContent.mmapFacts, true);
                diSomething = true;
            }

            // Issue date and major, minor and patch numbers are copied from the new license only
            // when at least one upgrade was applied. A license that brings nothing new leaves them
            // unchanged.
            if (diSomething) {
                prevLixContent.reset(OlapLixContent.issued, lixContent.getIssued());
                prevLixContent.reset(OlapLixContent.major, lixContent.getMajor());
                prevLixContent.reset(OlapLixContent.minor, lixContent.getMinor());
                prevLixContent.reset(OlapLixContent.patch, lixContent.getPatch());
            }
        }
    }

    @Nullable
    public abstract IcCubeHttpComponent getHttpComponent();

    public abstract int getHttpMaxFormContentSize();

    /**
     * Both AI and MCP settings are read directly from the server configuration, so they are
     * available before setup, unlike the components returned by getAIComponent and
     * getMCPComponent.
     */
    public AIComponentConfiguration getAIConfiguration() {
        return this.configuration.getAIConfiguration();
    }

    public MCPComponentConfiguration getMCPConfiguration() {
        return this.configuration.getMCPConfiguration();
    }

    @Nullable
    public abstract AIComponent getAIComponent();

    @Nullable
    public abstract MCPComponent getMCPComponent();
}
