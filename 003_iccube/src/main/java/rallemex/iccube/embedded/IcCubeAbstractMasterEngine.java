/*
 * Builds and runs the server engine. The constructor creates the request managers, the executors,
 * the request processors, the optional HTTP, XMLA, UX, reporting, GVI, MCP, AI and print
 * components, and the application contexts. Each component is switched on or off from the license
 * content and the configuration. After construction, setUpServicesAndComponents sets up plugins,
 * authentication, permissions, the print service and the HTTP handlers. Next, start launches the
 * HTTP and XMLA components, the schedulers, the docs repository and the load-on-startup schemas,
 * and shutdown stops everything before the superclass. Internal GWT queries go through the same
 * GWT request processor, either synchronously or on a new thread. printService and
 * printServiceSetupOnError are the only non-final fields.
 */
package rallemex.iccube.embedded;

import rallemex.common.exception.CdException;
import rallemex.common.exception.CdFatalErrorHandler;
import rallemex.iccube.authorization.permissions.service.OlapNotEnabledRolePermissionsService;
import rallemex.iccube.builder.executor.pool.OlapBuilderTableExecutorPool;
import rallemex.iccube.cluster.master.backup.save.M_BackupManagerContainer;
import rallemex.iccube.cluster.master.local.M_LocalCluster;
import rallemex.iccube.cluster.master.request.M_CancellingRequestManager;
import rallemex.iccube.cluster.master.request.M_DefaultCancellingRequestManager;
import rallemex.iccube.cluster.master.request.M_DefaultTimeoutRequestManager;
import rallemex.iccube.cluster.master.request.M_NoCancellingRequestManager;
import rallemex.iccube.cluster.master.request.M_NoTimeoutRequestManager;
import rallemex.iccube.cluster.master.request.M_TimeoutRequestManager;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.configuration.OlapWebAppConfiguration;
import rallemex.iccube.configuration.component.OlapEngineComponentConfiguration;
import rallemex.iccube.configuration.component.OlapEngineJavaMdxConfiguration;
import rallemex.iccube.configuration.component.plugins.OlapConfPluginClassProcessor;
import rallemex.iccube.de.schlichtherle.util.ObfuscatedString;
import rallemex.iccube.directories.OlapDirectories;
import rallemex.iccube.gwt.base.shared.comm.GwtCancelledReply;
import rallemex.iccube.gwt.base.shared.comm.GwtExceptionReply;
import rallemex.iccube.gwt.base.shared.comm.GwtReply;
import rallemex.iccube.gwt.base.shared.comm.request.GwtQuery;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.server.reporting.component.OlapReportingComponent;
import rallemex.iccube.gwt.server.reporting.component.OlapReportingComponentConfiguration;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.roles.common.GwtRoleSetUpApplicationPermissionsQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.users.common.GwtUserSetUpAuthenticationServiceQuery;
import rallemex.iccube.housekeeper.M_DefaultHouseKeeper;
import rallemex.iccube.housekeeper.M_HouseKeeper;
import rallemex.iccube.info.OlapLixContent;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.eval.cache.OlapCacheManager;
import rallemex.iccube.olap.eval.evaluator.OlapMdxExecutorsManager;
import rallemex.iccube.olap.eval.function.OlapFunctionRepository;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.pub.authentication.OlapAuthenticationServiceException;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.pub.common.IOlapServiceConfiguration;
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
import rallemex.iccube.server.authentication.IcCubeAuthenticationServiceWrapper;
import rallemex.iccube.server.authentication.IcCubeEmptyAuthenticationService;
import rallemex.iccube.server.authorization.IcCubeAuthorizationServiceConfiguration;
import rallemex.iccube.server.bigbrother.IcBigBrotherCounterFactory;
import rallemex.iccube.server.bigbrother.IcBigBrotherMgr;
import rallemex.iccube.server.bigbrother.IcBigBrotherMgrConfigurations;
import rallemex.iccube.server.bigbrother.counters.IcBigBrotherCounter;
import rallemex.iccube.server.configuration.IcCubeCancellingRequestConfiguration;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;
import rallemex.iccube.server.configuration.IcCubeTimeoutRequestConfiguration;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.gvi.GviComponent;
import rallemex.iccube.server.gvi.GviComponentConfiguration;
import rallemex.iccube.server.http.IcCubeHttpComponent;
import rallemex.iccube.server.http.IcCubeHttpComponentConfiguration;
import rallemex.iccube.server.mcp.MCPComponent;
import rallemex.iccube.server.mcp.MCPComponentConfiguration;
import rallemex.iccube.server.print.IcCubePrintComponent;
import rallemex.iccube.server.print.IcCubePrintComponentConfiguration;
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
import rallemex.iccube.server.xmla.IcCubeXmlaComponent;
import rallemex.iccube.server.xmla.IcCubeXmlaComponentConfiguration;
import rallemex.iccube.tenants.OlapTenantDefinition;
import rallemex.iccube.tenants.OlapTenantManager;
import rallemex.iccube.ux.common.model.UxModeTypeRepository;
import rallemex.iccube.ux.processor.UxComponent;
import rallemex.iccube.ux.processor.UxRequestProcessor;
import rallemex.iccube.ux.processor.conf.UxComponentConfiguration;
import rallemex.iccube.ux.processor.servlet.UxRestApiServlet;
import rallemex.xmla.server.iccube.server.engine.XmlaServerProxy;

import java.lang.reflect.InvocationTargetException;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * notes: contains objects only required by the server
 */
public abstract class IcCubeAbstractMasterEngine extends IcCubeEngine {
  // checkers
  private final IcCubeCheckers checkers;
  // big brother
  @Nullable private final IcBigBrotherMgr bigBrother;
  // task executor
  private final IcCubeServerTaskExecutor taskExecutor;
  // request processors
  private final IcCubeGwtRequestProcessor gwtRequestProcessor;
  /**
   * Like the GWT processor, the UX, GVI, print and XMLA processors are always created, and each
   * one shares the same taskExecutor and requestStatusManager, so they all report into one request
   * status view.
   */
  private final UxRequestProcessor uxRequestProcessor;
  private final IcCubeGviRequestProcessor gviRequestProcessor;
  /**
   * Null exactly when aiComponent is null: both are assigned in the same branch, and only when the
   * license allows AI and the AI configuration is active.
   */
  @Nullable private final AIRequestProcessor aiRequestProcessor;
  private final IcCubePrintRequestProcessor printRequestProcessor;
  private final IcCubeXmlaRequestProcessor xmlaRequestProcessor;
  // request contexts
  private final IcCubeRequestStatusManager requestStatusManager;
  /**
   * Either a periodic default manager or the shared no-op INSTANCE, so this field and
   * timeoutRequestManager are never null once the constructor finishes.
   */
  private final M_CancellingRequestManager cancellingRequestManager;
  private final M_TimeoutRequestManager timeoutRequestManager;
  /**
   * Always the default housekeeper; shutdown stops it together with the other managers.
   */
  private final M_HouseKeeper houseKeeper;
  /**
   * Always created. The license backup flag and the backup configuration are handed to the
   * container, which decides what it can do with them.
   */
  private final M_BackupManagerContainer backupManager;
  // http server
  @Nullable private final IcCubeHttpComponent httpComponent;
  /**
   * Each component below is null when disabled. Getters such as getXmlaSessionCount return -1 for
   * a null component, and setupHttpHandlers passes the nulls on as they are.
   */
  @Nullable private final IcCubeXmlaComponent xmlaComponent;
  @Nullable private final UxComponent uxComponent;
  @Nullable private final OlapReportingComponent reportingComponent;
  @Nullable private final GviComponent gviComponent;
  @Nullable private final AIComponent aiComponent;
  @Nullable private final MCPComponent mcpComponent;
  @Nullable private final IcCubePrintComponent printComponent;
  // alerts
  private final IcCubeScheduler schedulerAlerts;
  // schemas
  private final IcCubeScheduler schedulerSchemas;
  // authentication service - customizable
  private final IcCubeAuthenticationServiceWrapper authenticationServiceWrapper;
  // tenant manager
  @Nullable private final OlapTenantManager tenantManager;
  // ux model
  private final UxModeTypeRepository uxModelTypeRepository;
  // print service (may be disabled)
  @Nullable private volatile IcCubePrintService printService;
  /**
   * Becomes true only in setUpPrintService, in the same catch that clears printService. Both sides
   * therefore end with a null service: a disabled print component leaves the flag false, and a
   * failed setup sets it to true.
   */
  private volatile boolean printServiceSetupOnError;
  
  /**
   * Components are created in dependency order. Cancelling and timeout managers feed
   * requestStatusManager, which feeds taskExecutor and every processor. The engine component and
   * cache manager feed the OLAP application context, whose cluster is then attached to the cache.
   * The server application context is built from this only after every field it may read is
   * assigned.
   */
  public IcCubeAbstractMasterEngine(
    CdFatalErrorHandler fatalErrorHandler,
    Object lix,
    OlapNotificationService notificationService,
    OlapRuntime runtime,
    IcCubeServerConfiguration configuration,
    OlapDirectories directories,
    boolean withMultiTenant
  ) throws OlapConfigurationException {
    // lix arrives as Object and is cast to OlapLixContent just below; a value of any other type
    // ends the constructor with a ClassCastException.
    super(fatalErrorHandler, lix, notificationService, runtime, configuration, directories, withMultiTenant);
    
    // ----------------------------------------------------------------------
    //  PRE-REQUISITES
    // ----------------------------------------------------------------------
    OlapEngineComponentConfiguration olapEngineConfiguration = configuration.getOlapEngineConfiguration();
    OlapLixContent lixContent = (OlapLixContent) lix;
    // --
    IcCubeCancellingRequestConfiguration cancellingRequestConfiguration = configuration.getCancellingRequestConfiguration();
    // A null configuration counts as inactive. When active, the configured period and timeout,
    // both in seconds, drive the default cancelling manager.
    if (cancellingRequestConfiguration != null && cancellingRequestConfiguration.isActive()) {
      cancellingRequestManager = new M_DefaultCancellingRequestManager(
        cancellingRequestConfiguration.getPeriodS(),
        cancellingRequestConfiguration.getTimeoutS());
    } else {
      cancellingRequestManager = M_NoCancellingRequestManager.INSTANCE;
    }
    // --
    IcCubeTimeoutRequestConfiguration timeoutRequestConfiguration = configuration.getTimeoutRequestConfiguration();
    // All three conditions must hold: the configuration exists, it is active, and the license
    // allows timeouts. Otherwise the no-op timeout manager is used even if the configuration asks
    // for one.
    if (timeoutRequestConfiguration != null && timeoutRequestConfiguration.isActive() &&
      ((OlapLixContent) lix).isTimeoutAvailable()) {
      timeoutRequestManager = new M_DefaultTimeoutRequestManager(
        timeoutRequestConfiguration.getPeriodS());
    } else {
      timeoutRequestManager = M_NoTimeoutRequestManager.INSTANCE;
    }
    
    OlapWebAppConfiguration webAppConfiguration = configuration.getWebAppConfiguration();
    // Session-less mode is chosen only when a web app configuration exists and says so; a missing
    // web app configuration means session-based tracking.
    requestStatusManager = new IcCubeRequestStatusManager(
      webAppConfiguration != null && webAppConfiguration.isSessionLess(),
      cancellingRequestManager,
      timeoutRequestManager);
    
    houseKeeper = new M_DefaultHouseKeeper();
    
    // The container receives the license flag and the configuration, so backups can be refused by
    // the license even when configured.
    backupManager = new M_BackupManagerContainer(
      lixContent.isBackupAvailable(),
      olapEngineConfiguration.getBackupConfiguration());
    
    // Needs requestStatusManager, so it has to follow the status manager; every request processor
    // below in turn takes this executor.
    taskExecutor = new IcCubeServerTaskExecutor(olapEngineConfiguration, requestStatusManager);
    // --
    OlapMdxExecutorsManager mdxExecutorsManager = new OlapMdxExecutorsManager(
      lixContent.isSimultaneousMdxQueryAvailable(),
      lixContent.isMultithreadedMdxQueryAvailable(),
      olapEngineConfiguration.getMdxEvalConfiguration());
    // --
    OlapBuilderTableExecutorPool builderTableExecutorPool = new OlapBuilderTableExecutorPool();
    // --
    // java mdx code config
    OlapEngineJavaMdxConfiguration javaMdxConfiguration = olapEngineConfiguration.getJavaMdxConfiguration();
    // A missing Java MDX configuration means inactive; the natives flag at the next line is read
    // on its own, and both values go into the OLAP application context.
    boolean javaMdxActive = javaMdxConfiguration != null && javaMdxConfiguration.isActive();
    boolean javaMdxNativeActive = olapEngineConfiguration.isJavaMdxNativesActivated();
    // --
    OlapFunctionRepository functionRepository = new OlapFunctionRepository();
    // ----------------------------------------------------------------------
    //  HTTP SERVER
    // ----------------------------------------------------------------------
    // http server and handlers not yet setup
    // ----------------------------------------------------------------------
    IcCubeHttpComponentConfiguration httpComponentConfiguration = configuration.getHttpConfiguration();
    // Built before big brother because the monitoring counters take httpComponent as an argument,
    // which is null when HTTP is not configured.
    if (httpComponentConfiguration != null) {
      OlapLoggers.GENERAL.debug("[server] creating the HTTP component");
      httpComponent = new IcCubeHttpComponent(
        runtime,
        fatalErrorHandler,
        lixContent,
        httpComponentConfiguration,
        configuration.getWebAppConfiguration());
    } else {
      OlapLoggers.GENERAL.debug("[server] HTTP component NOT enabled");
      httpComponent = null;
    }
    // ----------------------------------------------------------------------
    //  BIG BROTHER
    // ----------------------------------------------------------------------
    if (!lixContent.isMonitoringAvailable()) {
      // Without monitoring in the license, no big brother exists, whatever the monitoring
      // configuration says.
      bigBrother = null;
    } else {
      IcBigBrotherMgrConfigurations monitoringConfigurations = configuration.getMonitoringConfigurations();
      if (monitoringConfigurations != null && monitoringConfigurations.isActivated()) {
        OlapLoggers.GENERAL.debug("[server] creating the big-brother component");
        // The manager receives this engine while the rest of the constructor is still assigning
        // fields; it is started only near the end of the constructor, after everything else is in
        // place.
        bigBrother = new IcBigBrotherMgr(this, monitoringConfigurations.getConfigurations());
        // --
        // setup the big-brother customer request bigBrother collector
        if (requestStatusManager == null) {
          throw new RuntimeException("internal error : missing requestStatusManager");
        }
        if (taskExecutor == null) {
          throw new RuntimeException("internal error : missing taskExecutor");
        }
        // Counters are built from the request status manager, task executor, MDX executors
        // manager, builder table pool and the possibly null HTTP component, then registered as
        // extra collectors with the counter factory.
        List<IcBigBrotherCounter> bigBrotherCounters = setupBigBrotherCounters(
          requestStatusManager,
          taskExecutor,
          mdxExecutorsManager,
          builderTableExecutorPool,
          httpComponent);
        IcBigBrotherCounterFactory.setupExtraCollectors(bigBrotherCounters);
      } else {
        bigBrother = null;
      }
    }
    // The tenants directory is read from the directories only in multi-tenant mode. Both branches
    // assign a manager, so tenantManager is non-null after construction.
    if (withMultiTenant) {
      tenantManager = new OlapTenantManager(runtime, directories.getTenantsDirectory__());
    } else {
      tenantManager = new OlapTenantManager(runtime);
    }
    // ----------------------------------------------------------------------
    // SERVER OLAP ENGINE
    // ----------------------------------------------------------------------
    OlapEngineComponent olapEngineComponent = new OlapEngineComponent(
      lixContent,
      olapEngineConfiguration,
      bigBrother,
      runtime,
      directories,
      functionRepository,
      builderTableExecutorPool,
      withMultiTenant);
    // ----------------------------------------------------------------------
    // COMPLETES THE SERVER OLAP ENGINE
    // ----------------------------------------------------------------------
    OlapLoggers.GENERAL.debug("[server] creating the server cache manager");
    // Created before the OLAP application context exists; its cluster can only be attached after
    // that context is built, further down.
    OlapCacheManager cacheManager = new OlapCacheManager(olapEngineComponent);
    // ----------------------------------------------------------------------
    // REQUEST EXECUTOR
    // ----------------------------------------------------------------------
    OlapLoggers.GENERAL.debug("[server] creating the request executor");
    // All processors are built before the application context and the optional components, so they
    // exist even when no HTTP component will ever route requests to them.
    gwtRequestProcessor = new IcCubeGwtRequestProcessor(taskExecutor, requestStatusManager);
    uxRequestProcessor = new UxRequestProcessor(configuration.getUxConfiguration(), taskExecutor,
      requestStatusManager);
    gviRequestProcessor = new IcCubeGviRequestProcessor(
      configuration.getGviConfiguration(),
      taskExecutor,
      requestStatusManager);
    printRequestProcessor = new IcCubePrintRequestProcessor(taskExecutor, requestStatusManager);
    xmlaRequestProcessor = new IcCubeXmlaRequestProcessor(taskExecutor, requestStatusManager);
    // --
    IOlapPermissionsService authorizationService = setupRoleService(olapEngineComponent,
      configuration.getAuthorizationService());
    // Taken from the same authorization configuration that setupRoleService reads for the service
    // class; both are handed to the application context.
    IOlapServiceConfiguration authorizationServiceConfiguration =
      configuration.getAuthorizationService()
                   .createServiceConfiguration();
    configuration.getReportingConfiguration();
    // Only OlapAuthenticationServiceException is caught. It is reported to the fatal error handler
    // with code -1 and then rethrown as a RuntimeException, so construction never finishes without
    // an OLAP application context.
    try {
      // Assigns a field that this class inherits. The task executor is set right after so that the
      // context holds it before any later step uses the context.
      this.olapEngineApplicationContext = new OlapEngineApplicationContext(
        configuration.getClusterConfiguration()
                     .asOlapConfiguration(),
        withMultiTenant,
        tenantManager,
        javaMdxActive,
        javaMdxNativeActive,
        notificationService,
        runtime,
        configuration.getProperties().getFileSystemRoot(),
        directories,
        configuration.getUserDefinedProperties(),
        authorizationService,
        authorizationServiceConfiguration,
        cacheManager,
        olapEngineComponent,
        mdxExecutorsManager,
        requestStatusManager,
        backupManager,
        houseKeeper);
      // --
      // set the task executor asap
      olapEngineApplicationContext.setTaskExecutor(taskExecutor);
    } catch (OlapAuthenticationServiceException ex) {
      // The handler is told first, then the constructor aborts.
      fatalErrorHandler.handle(ex, -1);
      throw new RuntimeException("internal error : failed to setup the icCube engine application context.");
    }
    // ----------------------------------------------------------------------
    // COMPLETE THE CACHE MANAGER
    // ----------------------------------------------------------------------
    M_LocalCluster cluster = olapEngineApplicationContext.getCluster();
    // The cluster comes from the context built above, which is why attaching it has to wait until
    // here.
    cacheManager.attachCluster(cluster);
    // ----------------------------------------------------------------------
    // COMPLETE THE SERVER
    // ----------------------------------------------------------------------
    authenticationServiceWrapper = new IcCubeAuthenticationServiceWrapper();
    IcCubeXmlaComponentConfiguration xmlaComponentConfiguration = configuration.getXmlaConfiguration();
    // A missing license disables XMLA just like a missing XMLA configuration does; the same
    // two-way test guards reporting, GVI and print.
    if (lixContent.isMissing() || xmlaComponentConfiguration == null) {
      OlapLoggers.GENERAL.debug("[server] XMLA component NOT enabled");
      xmlaComponent = null;
    } else {
      OlapLoggers.GENERAL.debug("[server] creating the XMLA component");
      xmlaComponent = new IcCubeXmlaComponent(xmlaComponentConfiguration);
    }
    // --
    UxComponentConfiguration uxComponentConfiguration = configuration.getUxConfiguration();
    // UX depends only on its configuration, not on the license state.
    if (uxComponentConfiguration == null) {
      OlapLoggers.GENERAL.debug("[server] UX component NOT enabled");
      uxComponent = null;
    } else {
      OlapLoggers.GENERAL.debug("[server] creating the UX component");
      // Uses the temporary directory and the MIME types configuration; the built component is
      // later used by GVI for its REST servlet and by setupHttpHandlers.
      uxComponent = new UxComponent(
        runtime,
        directories.getTmpDirectory__(),
        uxComponentConfiguration,
        configuration.getMimeTypesConfiguration()
      );
    }
    // --
    OlapReportingComponentConfiguration reportingComponentConfiguration = configuration.getReportingConfiguration();
    if (lixContent.isMissing() || reportingComponentConfiguration == null) {
      OlapLoggers.GENERAL.debug("[server] Reporting component NOT enabled");
      reportingComponent = null;
    } else {
      OlapLoggers.GENERAL.debug("[server] creating the Reporting component");
      // Gets both the temporary and the docs repository directories; the handlers for it are
      // installed only in setupHttpHandlers.
      reportingComponent = new OlapReportingComponent(
        runtime,
        directories.getTmpDirectory__(),
        directories.getDocsRepositoryDirectory__(),
        reportingComponentConfiguration,
        configuration.getMimeTypesConfiguration());
      // will be set-up later, after application context is ready
    }
    // --
    GviComponentConfiguration gviComponentConfiguration = configuration.getGviConfiguration();
    if (lixContent.isMissing() || gviComponentConfiguration == null) {
      OlapLoggers.GENERAL.debug("[server] GVI component NOT enabled");
      gviComponent = null;
    } else {
      OlapLoggers.GENERAL.debug("[server] creating the GVI component");
      // GVI reuses the UX REST API servlet when UX is enabled and gets null otherwise, which is
      // why UX must be built before GVI.
      UxRestApiServlet restApiServlet = uxComponent != null ? uxComponent.getRestApiServlet() : null;
      gviComponent = new GviComponent(gviComponentConfiguration, restApiServlet);
    }
    // --
    MCPComponentConfiguration mcpComponentConfiguration = configuration.getMCPConfiguration();
    // MCP needs the license, an active configuration and an HTTP component, because the MCP
    // component is built on top of httpComponent.
    if (!lixContent.isMCPAvailable() || !mcpComponentConfiguration.isActive() || httpComponent == null) {
      OlapLoggers.GENERAL.debug("[server] MCP component NOT enabled");
      mcpComponent = null;
    } else {
      OlapLoggers.GENERAL.debug("[server] creating the MCP component");
      mcpComponent = new MCPComponent(httpComponent, mcpComponentConfiguration);
    }
    // --
    AIComponentConfiguration aiComponentConfiguration = configuration.getAIConfiguration();
    // The AI component and its request processor are enabled or disabled together.
    if (!lixContent.isAIAvailable() || !aiComponentConfiguration.isActive()) {
      OlapLoggers.GENERAL.debug("[server] AI component NOT enabled");
      aiComponent = null;
      aiRequestProcessor = null;
    } else {
      OlapLoggers.GENERAL.debug("[server] creating the AI component");
      aiComponent = new AIComponent(aiComponentConfiguration);
      // The AI processor receives mcpComponent, which may be null, so MCP has to be created before
      // AI.
      aiRequestProcessor = new AIRequestProcessor(
        aiComponentConfiguration, taskExecutor, requestStatusManager, mcpComponent);
    }
    // --
    IcCubePrintComponentConfiguration printComponentConfiguration = configuration.getPrintConfiguration();
    // When print is disabled, both the component and the service stay null; setUpPrintService then
    // does nothing.
    if (lixContent.isMissing() || printComponentConfiguration == null) {
      OlapLoggers.GENERAL.debug("[server] Print component NOT enabled");
      printComponent = null;
      printService = null;
    } else {
      OlapLoggers.GENERAL.debug("[server] creating the Print component (" + lixContent.isPrintServerAvailable() +
          ")");
      // The service is created from the HTTP component, the print component, the print-server
      // license flag, the directories and the configuration. It is not set up here;
      // setUpPrintService calls setUp later and may clear it.
      printComponent = new IcCubePrintComponent(printComponentConfiguration);
      // --
      printService = IcCubePrintService.create(
        httpComponent,
        printComponent,
        lixContent.isPrintServerAvailable(),
        directories,
        printComponentConfiguration);
    }
    // ----------------------------------------------------------------------
    // APPLICATION CONTEXT
    // ----------------------------------------------------------------------
    OlapLoggers.GENERAL.debug("[server] creating the application context");
    // Passing this is safe only because every field the context may read has been assigned above;
    // the checkers, tenant homes, UX type check and schedulers all use this context.
    applicationContext = new IcCubeServerApplicationContext(this);
    // ----------------------------------------------------------------------
    // SETUP CHECKERS
    // ----------------------------------------------------------------------
    checkers = new IcCubeCheckers(lixContent, applicationContext, fatalErrorHandler);
    // Checkers start inside the constructor, and shutdown stops them without a null check, since
    // they are always created.
    checkers.start();
    // ----------------------------------------------------------------------
    // SETUP TENANTS HOMES
    // ----------------------------------------------------------------------
    tenantManager.set(new IcCubeTenantHomeSetup(applicationContext));
    // -------------------------------------------------------------------------
    // UX TYPE REPOSITORY
    // -------------------------------------------------------------------------
    uxModelTypeRepository = new UxModeTypeRepository();
    // Checks the UX model types against the finished application context, so a mismatch surfaces
    // while the engine is being built.
    uxModelTypeRepository.assertTypeConsistency(applicationContext);
    OlapLoggers.GENERAL.debug("[server] done");
    // ====================================================================================
    // SCHEDULERS
    // ====================================================================================
    schedulerAlerts = new IcCubeScheduler(IcCubeSchedulerKind.ALERTS, this);
    // Both schedulers are only created here. Their definitions are applied in start through
    // setupSchedulers, and only when the license allows scheduling.
    schedulerSchemas = new IcCubeScheduler(IcCubeSchedulerKind.SCHEMAS, this);
    // ====================================================================================
    // MONITORING
    // ====================================================================================
    if (bigBrother != null) {
      // Started last, so monitoring never runs against a half-built engine. The "Created" log line
      // comes after it so that the creation is counted.
      bigBrother.start();
    }
    // the big-brother is running (if applicable), we can counter the engine creation
    OlapLoggers.GENERAL.info("icCube Server Created");
    // ----------------------------------------------------------------------
    // PING
    // ----------------------------------------------------------------------
    if (runtime.isForPing()) {
      // Runs only in a ping runtime. It reads the listening port from httpComponent and passes the
      // ping value, license type, holder name and status manager to the helper.
      IcCubeEnginePingHelper.ping(lixContent.getPing(),
        httpComponent.getListeningPort(),
        lixContent.getType(),
        lixContent.getHolderNameX(),
        requestStatusManager);
    }
  }
  
  /**
   * Applies scheduler definitions for the root context first, then once for each tenant when
   * multi-tenancy is on. For example, two tenant definitions give three runtime contexts and six
   * scheduler setups.
   */
  private void setupSchedulers() {
    OlapEngineApplicationContext appContext = getOlapEngineApplicationContext();
    OlapRuntimeContext runtimeContext = OlapRuntimeContext.create(appContext);
    setupSchedulers(runtimeContext);
    if (appContext.isWithMultiTenant()) {
      OlapTenantManager tenants = getTenantManager();
      for (OlapTenantDefinition tenantDefinition : tenants.getTenantDefinitions()) {
        // Each tenant gets its own OlapTenant from its definition's name and directory, so its
        // schedules are applied in that tenant's runtime context.
        OlapTenant tenant = new OlapTenant(tenantDefinition.getName(), tenantDefinition.getDirectory());
        OlapRuntimeContext runtimeContext1 = OlapRuntimeContext.create(appContext, tenant);
        setupSchedulers(runtimeContext1);
      }
    }
  }
  
  /**
   * Alerts are always set up before schemas for a given context.
   */
  private void setupSchedulers(OlapRuntimeContext runtimeContext) {
    setupScheduler(runtimeContext, schedulerAlerts);
    setupScheduler(runtimeContext, schedulerSchemas);
  }
  
  /**
   * Used for both kinds. The log lines bracket applyDefinitionOnStartup, so a missing "setup
   * completed" line points to the scheduler and tenant that failed.
   */
  private static void setupScheduler(OlapRuntimeContext runtimeContext, IcCubeScheduler scheduler) {
    String tenantInfo = OlapTenant.info(runtimeContext.getTenant());
    IcCubeSchedulerKind kind = scheduler.getKind();
    OlapLoggers.SCHEDULER.info("");
    OlapLoggers.SCHEDULER.info(kind.logName() + tenantInfo + " setup started");
    // let the scheduler make the necessary.
    scheduler.applyDefinitionOnStartup(runtimeContext);
    OlapLoggers.SCHEDULER.info(kind.logName() + tenantInfo + " setup completed");
  }
  
  /**
   * Without access rights in the license, a not-enabled permissions service is returned and the
   * configured service class is never loaded.
   */
  private IOlapPermissionsService setupRoleService(
    OlapEngineComponent olapEngine,
    IcCubeAuthorizationServiceConfiguration authorizationService
  ) {
    OlapLixContent lixContent = olapEngine.getLixContent();
    if (lixContent.isAccessRightsAvailable()) {
      return doSetupRoleService(authorizationService);
    } else {
      return new OlapNotEnabledRolePermissionsService();
    }
  }
  
  /**
   * Loads the configured class by name and requires a no-argument constructor. Reflection failures
   * are wrapped in a RuntimeException that keeps the cause; exceptions thrown by the class itself
   * arrive as InvocationTargetException.
   */
  @SuppressWarnings("unchecked")
  private IOlapPermissionsService doSetupRoleService(IcCubeAuthorizationServiceConfiguration authorizationService) {
    try {
      String className = authorizationService.getServiceClass();
      Class clazz = Class.forName(className);
      // The type check comes before instantiation, so a wrong class fails with a message naming
      // the expected and actual types, and its constructor never runs.
      if (!IOlapPermissionsService.class.isAssignableFrom(clazz)) {
        throw new RuntimeException("icCube authorization service error : type mismatch (expected:" +
          IOlapPermissionsService.class.getName() + ") (actual:" + clazz.getName() + ")");
      }
      IOlapPermissionsService service = (IOlapPermissionsService)
        clazz.getDeclaredConstructor()
             .newInstance();
      return service;
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoSuchMethodException |
             InvocationTargetException ex) {
      throw new RuntimeException("authorization service setup error", ex);
    }
  }
  
  /**
   * True exactly when a UX configuration was present at construction.
   */
  @Override
  public boolean isUxActive() {
    return uxComponent != null;
  }
  
  /**
   * The caller chooses T, and the cast is unchecked; null comes back when HTTP is disabled or the
   * attribute is absent.
   */
  @Nullable
  @Override
  public <T> T getServletContextAttribute(String name) {
    if (httpComponent != null) {
      return httpComponent.getServletContextAttribute(name);
    }
    return null;
  }
  
  @Nullable
  @Override
  public AIComponent getAIComponent() {
    return aiComponent;
  }
  
  @Nullable
  @Override
  public MCPComponent getMCPComponent() {
    return mcpComponent;
  }
  
  @Nullable
  @Override
  public IcCubeHttpComponent getHttpComponent() {
    return httpComponent;
  }
  
  /**
   * -1 means no HTTP component; both session counters below use the same sentinel.
   */
  @Override
  public int getHttpMaxFormContentSize() {
    if (httpComponent != null) {
      return httpComponent.getMaxFormContentSize();
    }
    return -1;
  }
  
  @Override
  public int getHttpSessionCount() {
    if (httpComponent != null) {
      return httpComponent.getHttpSessionCount();
    }
    return -1;
  }
  
  @Override
  public int getXmlaSessionCount() {
    if (xmlaComponent != null) {
      return xmlaComponent.getXmlaSessionCount();
    }
    return -1;
  }
  
  /**
   * Always null for this engine.
   */
  @Override
  public String getShortName() {
    return null;
  }
  
  /**
   * Throws instead of returning null; the constructor assigns the manager in both branches.
   */
  @Override
  public OlapTenantManager getTenantManager() {
    if (tenantManager == null) {
      throw new RuntimeException("internal error: missing tenant manager");
    }
    return tenantManager;
  }
  
  @Override
  public IOlapAuthenticationService getAuthenticationService() {
    return authenticationServiceWrapper;
  }
  
  /**
   * This path is also taken by the anonymous-only fallback in setUpAuthenticationService.
   */
  @Override
  public void setAuthenticationService(IOlapAuthenticationService authenticationService) {
    // check the service is available, ie licensed. exit if not.
    OlapEngineComponent olapEngine = applicationContext.getOlapEngineComponent();
    OlapLixContent lix = olapEngine.getLixContent();
    // When the license does not allow this service, the process logs an error ending with the
    // service class name and ends with status -2, so the wrapper keeps whatever it had before.
    if (!lix.isAuthenticationServiceAvailable(authenticationService)) {
      OlapLoggers.GENERAL.error(
        new ObfuscatedString(new long[]{-6886371512487322092L, 5477269633348666162L, -1576812697367120190L,
          668170936885910059L, 3012254476263944798L, -6375891725376055852L})
          .toString() +
          authenticationService.getClass()
                               .getName());
      System.exit(-2);
    }
    // getAuthenticationService always returns the same wrapper instance; only the service inside
    // it is replaced.
    authenticationServiceWrapper.setService(authenticationService);
  }
  
  /**
   * A volatile read; it can turn null after a failed setUpPrintService.
   */
  @Nullable
  @Override
  public IcCubePrintService getPrintService() {
    return printService;
  }
  
  @Override
  public boolean isPrintServiceSetupOnError() {
    return printServiceSetupOnError;
  }
  
  @Override
  public IcCubeRequestStatusManager getRequestStatusManager() {
    return requestStatusManager;
  }
  
  @Override
  public IcCubeGwtRequestProcessor getGwtRequestProcessor() {
    return gwtRequestProcessor;
  }
  
  @Override
  public UxRequestProcessor getUxRequestProcessor() {
    return uxRequestProcessor;
  }
  
  @Override
  public IcCubeGviRequestProcessor getGviRequestProcessor() {
    return gviRequestProcessor;
  }
  
  @Nullable
  @Override
  public AIRequestProcessor getAIRequestProcessor() {
    return aiRequestProcessor;
  }
  
  @Override
  public IcCubePrintRequestProcessor getPrintRequestProcessor() {
    return printRequestProcessor;
  }
  
  @Override
  public IcCubeXmlaRequestProcessor getXmlaRequestProcessor() {
    return xmlaRequestProcessor;
  }
  
  /**
   * Reads the proxy straight from the XMLA component.
   */
  @Override
  public XmlaServerProxy getXmlaServerProxy() {
    return xmlaComponent.getXmlaServerProxy();
  }
  
  /**
   * Only two kinds are handled; any other kind throws, naming the value.
   */
  @Override
  public IcCubeScheduler getScheduler(IcCubeSchedulerKind kind) {
    switch (kind) {
      case ALERTS:
        return schedulerAlerts;
      case SCHEMAS:
        return schedulerSchemas;
      default:
        throw new RuntimeException("internal error: unexpected scheduler kind [" + kind + "]");
    }
  }
  
  @Override
  public M_BackupManagerContainer getBackupManager() {
    return backupManager;
  }
  
  /**
   * Always null for this engine, whatever the licensing flag says.
   */
  @Nullable
  @Override
  public OlapConfPluginClassProcessor createUiModelConverterPluginClassProcessor(boolean allDataSourceLicensed) {
    return null;
  }
  
  /**
   * A UX plugin processor exists only when the UX component was built; the flag is not used here.
   */
  @Nullable
  @Override
  public OlapConfPluginClassProcessor createUxModelPluginClassProcessor(boolean allDataSourceLicensed) {
    if (uxComponent != null) {
      return uxModelTypeRepository.createPluginClassProcessor();
    }
    return null;
  }
  
  @Override
  public UxModeTypeRepository getUxModelTypeRepository() {
    return uxModelTypeRepository;
  }
  
  /**
   * The steps run in this fixed order: plugins first, then authentication, then permissions, so
   * both service setups can run as GWT queries. HTTP handlers come last, once the print service
   * has either set up or been cleared. Only the print and handler steps can throw CdException.
   */
  @Override
  public void setUpServicesAndComponents() throws CdException {
    OlapLoggers.GENERAL.info("Setup Plugins...");
    setUpPlugins();
    OlapLoggers.GENERAL.info("Plugins Setup Done");
    OlapLoggers.GENERAL.info("Setup Authentication Service...");
    setUpAuthenticationService();
    OlapLoggers.GENERAL.info("Authentication Service Setup Done");
    OlapLoggers.GENERAL.info("Setup Roles/Permissions...");
    setUpApplicationPermissions();
    OlapLoggers.GENERAL.info("Roles/Permissions Setup Done");
    OlapLoggers.GENERAL.info("Setup Print Service...");
    setUpPrintService();
    OlapLoggers.GENERAL.info("Print Service Setup Done");
    OlapLoggers.GENERAL.info("Setup HTTP Handlers...");
    setupHttpHandlers();
    OlapLoggers.GENERAL.info("Setup HTTP Handlers Done");
  }
  
  /**
   * Runs the setup as an internal GWT query and waits for it. Any failure, including an exception
   * or cancelled reply, falls back to the empty service, which allows anonymous logon only.
   */
  private void setUpAuthenticationService() {
    try {
      GwtQuery request = new GwtUserSetUpAuthenticationServiceQuery();
      submitAndWaitGwtRequestEx(request);
    } catch (Exception unlikely) {
      OlapLoggers.AUTHENTICATION.error("(icCubeServer) authentication service setup unexpected fatal error",
        unlikely);
      OlapLoggers.AUTHENTICATION.error(
        "(icCubeServer) authentication service setup : fallback to anonymous logon only.");
      // The fallback still goes through setAuthenticationService, so the license check there
      // applies to the empty service too.
      setAuthenticationService(new IcCubeEmptyAuthenticationService());
    }
  }
  
  /**
   * Adds "anonymous" to the list that the wrapper returns, so that list has to be mutable. For
   * example, ["admin"] becomes ["admin", "anonymous"]; duplicates are not removed.
   */
  @Override
  public List<String> getKnownUserNames() {
    List<String> names = authenticationServiceWrapper.getUserNames();
    names.add("anonymous");
    return names;
  }
  
  /**
   * As for authentication, any failure of the internal GWT query is caught. The role permissions
   * service from the application context then switches to its startup-error mode, which the log
   * describes as administrator-only.
   */
  private void setUpApplicationPermissions() {
    try {
      GwtQuery request = new GwtRoleSetUpApplicationPermissionsQuery();
      submitAndWaitGwtRequestEx(request);
    } catch (Exception unlikely) {
      OlapLoggers.AUTHORIZATION.error("[auth] (icCubeServer) roles/permissions setup unexpected fatal error",
        unlikely);
      OlapLoggers.AUTHORIZATION.error(
        "[auth] (icCubeServer) roles/permissions setup : fallback to administrator role only.");
      
      IOlapPermissionsService service = applicationContext.getRolePermissionsService();
      service.setupOnStartupError();
    }
  }
  
  /**
   * Throwable is caught, Errors included, so a failing print setup only disables printing: the
   * service is cleared and the error flag is raised, and startup goes on.
   */
  private void setUpPrintService() throws CdException {
    if (printService != null) {
      try {
        printService.setUp();
      } catch (Throwable ex) {
        OlapLoggers.GENERAL.error("Setup Print Service error (print cancelled)", ex);
        printService = null;
        printServiceSetupOnError = true;
      }
    }
  }
  
  /**
   * Does nothing when HTTP is disabled. Otherwise each optional component is passed as it is,
   * nulls included, so the HTTP component installs handlers only for what exists.
   */
  private void setupHttpHandlers() throws CdException {
    if (httpComponent != null) {
      httpComponent.setupHandlers(
        runtime,
        configuration.getDirectories(),
        applicationContext,
        uxComponent,
        xmlaComponent,
        reportingComponent,
        gviComponent,
        aiComponent,
        mcpComponent,
        printComponent);
    }
  }
  
  /**
   * HTTP starts before XMLA, and the listener, if any, is told after each component starts.
   * Schedulers are then applied, the docs repository is set up when allowed, and the
   * load-on-startup schemas come last.
   */
  @Override
  public void start(@Nullable IcCubeServerListener listener, boolean setupLoadOnStartupSchemas) throws Exception {
    OlapLoggers.CHECKPOINTS.info("[ic3] icCube Server starting");
    // ----------------------------------------------------------------------
    // start the server components
    // ----------------------------------------------------------------------
    OlapLoggers.GENERAL.info("");
    OlapLoggers.GENERAL.info("Starting the icCube Server...");
    // ----------------------------------------------------------------------
    // where are the drivers ?
    // ----------------------------------------------------------------------
    OlapLoggers.GENERAL.info("[JDBC] drivers registration started");
    // Only logs the class name of each JDBC driver that DriverManager currently has; nothing is
    // registered or changed here.
    Enumeration<Driver> drivers = DriverManager.getDrivers();
    while (drivers.hasMoreElements()) {
      Driver driver = drivers.nextElement();
      OlapLoggers.GENERAL.info("[JDBC] driver : " + driver.getClass()
                                                          .getName());
    }
    OlapLoggers.GENERAL.info("[JDBC] drivers registration completed");
    if (httpComponent != null) {
      httpComponent.start();
      if (listener != null) {
        listener.onHttpComponentStarted(httpComponent);
      }
    }
    if (xmlaComponent != null) {
      xmlaComponent.start();
      if (listener != null) {
        listener.onXmlaComponentStarted(xmlaComponent);
      }
    }
    OlapLixContent lixContent = getOlapEngineComponent().getLixContent();
    // Without scheduler support in the license, neither scheduler gets its definitions applied.
    if (lixContent.isSchedulerAvailable()) {
      OlapLoggers.CHECKPOINTS.info("[ic3] icCube Server starting schedulers");
      setupSchedulers();
    }
    OlapLoggers.GENERAL.info("");
    OlapLoggers.GENERAL.info("icCube Server started & listening");
    // ----------------------------------------------------------------------
    // schedulers is ready, check if we need to install the reporting services
    // ----------------------------------------------------------------------
    OlapLoggers.GENERAL.info("");
    OlapLoggers.GENERAL.info("[docs] icCube repository setup sequence started");
    boolean reportServerAvailable = lixContent.isReportServerAvailable();
    boolean docsRepositorySetupAtStartup = isDocsRepositorySetupAtStartup();
    OlapLoggers.GENERAL.info("[docs]   docs available : " + reportServerAvailable);
    OlapLoggers.GENERAL.info("[docs]   docs @ startup : " + docsRepositorySetupAtStartup);
    // The docs repository is set up only when the report server is licensed and the system
    // property icCube.dev.testRunMode is unset; setting that property to any value skips it.
    if (reportServerAvailable && docsRepositorySetupAtStartup) {
      OlapLoggers.CHECKPOINTS.info("[ic3] icCube Server starting repository");
      setupDocsRepositoryNow();
    }
    OlapLoggers.GENERAL.info("[docs] icCube repository setup sequence completed");
    OlapLoggers.GENERAL.info("icCube loading schemas @ startup : " + setupLoadOnStartupSchemas);
    OlapLoggers.CHECKPOINTS.info("[ic3] icCube Server ready");
    // Runs after the "ready" checkpoint, and only when the caller asked for load-on-startup
    // schemas.
    setupLoadOnStartupSchemas(listener, setupLoadOnStartupSchemas);
  }
  
  /**
   * Protected, so subclasses can change how startup schema loading is triggered.
   */
  protected void setupLoadOnStartupSchemas(@Nullable IcCubeServerListener listener, boolean setupLoadOnStartupSchemas) {
    if (setupLoadOnStartupSchemas) {
      setUpLoadOnStartupSchemas(listener);
    }
  }
  
  /**
   * Only whether the property is present counts, not its value.
   */
  private boolean isDocsRepositorySetupAtStartup() {
    return System.getProperty("icCube.dev.testRunMode") == null;
  }
  
  /**
   * A listener can veto loading by returning false from onBeforeLoadOnStartupSchemas; with no
   * listener, loading goes ahead.
   */
  protected void setUpLoadOnStartupSchemas(@Nullable IcCubeServerListener listener) {
    if (listener != null && !listener.onBeforeLoadOnStartupSchemas()) {
      OlapLoggers.GENERAL.info("icCube loading schemas @ startup : not required");
      return;
    }
    OlapLoggers.GENERAL.info("Fire load on startup schemas thread");
    IcCubeEngineHelper.setUpLoadOnStartupSchemas(this, getOlapEngineComponent());
  }
  
  /**
   * Each call gets a fresh GWT request id bound to the query's client UUID. The tracker's start
   * and done calls bracket the work, with done in finally so it runs even on failure. An exception
   * or cancelled reply becomes a RuntimeException; any other reply yields its payload.
   */
  @SuppressWarnings("rawtypes")
  @Override
  public GwtInfo submitAndWaitGwtRequestEx(GwtQuery query, IcCubeEngineUserHelper sessionHelper) {
    OlapRequestId requestId = OlapRequestId.next(OlapRequestType.GWT, query.getClientUUID());
    OlapChattyRequest chattyRequest = IcCubeGwtServerRequest.isChattyRequest(query);
    OlapRequestVerbosity verbosity = IcCubeGwtServerRequest.getVerbosity(query);
    OlapRequestInfo requestInfo = new OlapRequestInfo(requestId, chattyRequest, verbosity);
    OlapRequestTracker.onInternalSubmitStarted(requestInfo);
    try {
      IcCubeGwtServerRequest request = new IcCubeGwtServerRequest(requestId, query);
      IcCubeGwtServerRequestContext requestContext = new IcCubeGwtServerRequestContext(
        sessionHelper.getSessionContext(),
        request,
        sessionHelper.getPermissions());
      // Runs on the calling thread and blocks it until the processor returns a reply.
      GwtReply<? extends GwtInfo> reply = (GwtReply) gwtRequestProcessor.processXyzRequest(requestContext, request);
      if (reply instanceof GwtExceptionReply) {
        GwtExceptionReply error = (GwtExceptionReply) reply;
        OlapLoggers.GENERAL.error("Request processing error : " + error.getFullInfo());
        throw new RuntimeException("internal request processing error");
      } else if (reply instanceof GwtCancelledReply) {
        OlapLoggers.GENERAL.error("Request processing error : CANCELLED");
        throw new RuntimeException("Request processing error");
      }
      return reply.getPayload();
    } finally {
      OlapRequestTracker.onInternalSubmitDone(requestInfo);
    }
  }
  
  /**
   * Unlike the Ex variant, this one creates no id, does no tracking and converts no errors: the
   * caller gets the raw reply, exception and cancelled replies included.
   */
  @SuppressWarnings("rawtypes")
  @Override
  public GwtReply<? extends GwtInfo> submitAndWaitGwtRequest(
    IcCubeGwtServerRequest request,
    IcCubeGwtServerRequestContext requestContext
  ) {
    GwtReply<? extends GwtInfo> reply = (GwtReply) gwtRequestProcessor.processXyzRequest(requestContext, request);
    return reply;
  }
  
  /**
   * Builds the request exactly like submitAndWaitGwtRequestEx, but records it with onInternalFired
   * and returns without waiting for any result.
   */
  @Override
  public void fireGwtRequest(GwtQuery query, IcCubeEngineUserHelper sessionHelper) {
    OlapRequestId requestId = OlapRequestId.next(OlapRequestType.GWT, query.getClientUUID());
    OlapChattyRequest chattyRequest = IcCubeGwtServerRequest.isChattyRequest(query);
    OlapRequestVerbosity verbosity = IcCubeGwtServerRequest.getVerbosity(query);
    OlapRequestInfo requestInfo = new OlapRequestInfo(requestId, chattyRequest, verbosity);
    OlapRequestTracker.onInternalFired(requestInfo);
    IcCubeGwtServerRequest request = new IcCubeGwtServerRequest(requestId, query);
    IcCubeGwtServerRequestContext requestContext = new IcCubeGwtServerRequestContext(
      sessionHelper.getSessionContext(),
      request,
      sessionHelper.getPermissions());
    fireGwtRequest(request, requestContext);
  }
  
  /**
   * Starts one new thread per call, named internal-request-dispatcher, and discards the reply.
   * RuntimeExceptions inside the thread are logged as warnings; the outer catch covers
   * RuntimeExceptions thrown while creating or starting the thread.
   */
  @SuppressWarnings("rawtypes")
  private void fireGwtRequest(final IcCubeGwtServerRequest request, final IcCubeGwtServerRequestContext
    requestContext) {
    try {
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            gwtRequestProcessor.processXyzRequest(requestContext, request);
          } catch (RuntimeException ex) {
            OlapLoggers.REQUESTS.warn("Internal request unexpected error", ex);
          }
        }
      }, "internal-request-dispatcher").start();
    } catch (RuntimeException ex) {
      OlapLoggers.REQUESTS.warn("Internal request unexpected error", ex);
    }
  }
  
  /**
   * Stops new work first through the status manager, then the schedulers and authentication, then
   * the HTTP and XMLA front ends, then the task executor and background managers, then print, MCP
   * and monitoring. The checkers stop last, just before the superclass shuts down the engine.
   */
  @Override
  public void shutdown() {
    // disable the status manager asap
    IcCubeRequestStatusManager requestStatusManager = getRequestStatusManager();
    requestStatusManager.onShutdownStarted();
    // stop the schedulers
    if (schedulerAlerts != null) {
      schedulerAlerts.shutdownNow();
    }
    if (schedulerSchemas != null) {
      schedulerSchemas.shutdownNow();
    }
    if (authenticationServiceWrapper != null) {
      authenticationServiceWrapper.shutdownNow();
    }
    if (httpComponent != null) {
      httpComponent.stop();
    }
    // --
    if (xmlaComponent != null) {
      xmlaComponent.stop();
    }
    // --
    if (taskExecutor != null) {
      taskExecutor.shutdownNow();
    }
    // --
    if (backupManager != null) {
      backupManager.shutdownNow();
    }
    if (cancellingRequestManager != null) {
      cancellingRequestManager.shutdownNow();
    }
    if (timeoutRequestManager != null) {
      timeoutRequestManager.shutdownNow();
    }
    if (houseKeeper != null) {
      houseKeeper.shutdownNow();
    }
    // --
    IcCubePrintService ps = printService;
    // The volatile field is copied into a local first, so the null check and the shutdown call act
    // on the same instance.
    if (ps != null) {
      ps.shutdownNow();
    }
    // --
    MCPComponent mcp = mcpComponent;
    if (mcp != null) {
      mcp.shutdownNow();
    }
    // --
    if (bigBrother != null) {
      bigBrother.shutdownNow();
    }
    // Stopped without a null check, since the constructor always creates the checkers.
    checkers.stop();
    // stop the engine
    super.shutdown();
  }
}
