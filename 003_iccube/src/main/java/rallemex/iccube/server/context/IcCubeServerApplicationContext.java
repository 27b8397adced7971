/*
 * Server-wide context that a servlet context stores under a fixed attribute key and hands to
 * request-handling code; most accessors delegate to the wrapped engine or to the OLAP engine
 * application context. The class keeps some state of its own: a repository manager built from the
 * engine, a per-tenant map of persistent schema services seeded with a no-tenant entry at
 * construction, mime types, a logger-level manager, per-collector garbage-collection statistics
 * guarded by locking their map, and a counter of schema-data-update long-polling requests in
 * progress. Outside the constructor, getOlapEngineLocale is the accessor that checks the engine
 * for null; the other engine-delegating ones dereference it directly.
 */
package rallemex.iccube.server.context;

import rallemex.common.exception.programming.CdProgrammingException;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.OlapBuilderMetaInformationRepository;
import rallemex.iccube.configuration.component.plugins.OlapConfPluginClassProcessor;
import rallemex.iccube.directories.OlapDirectories;
import rallemex.iccube.directories.OlapDirectoriesConfiguration;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.gwt.server.reporting.audit.OlapDocsAuditManager;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsMimeTypes;
import rallemex.iccube.gwt.server.reporting.repository.OlapRepositoryManager;
import rallemex.iccube.gwt.server.reporting.repository.docs.OlapDocsActualRepository;
import rallemex.iccube.gwt.server.reporting.repository.webpub.OlapDocsFileSystemRepository;
import rallemex.iccube.gwt.server.reporting.repository.webpub.OlapDocsPublicRepository;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.component.mdx.OlapMdxAuditManager;
import rallemex.iccube.olap.component.schemas.OlapEngineSchemaDefFactoryHelper;
import rallemex.iccube.olap.eval.cache.OlapCacheManager;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.pub.authorization.IOlapRoleDefinitionProvider;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.ai.AIComponent;
import rallemex.iccube.server.ai.AIComponentConfiguration;
import rallemex.iccube.server.authentication.IcCubeAuthenticationService;
import rallemex.iccube.server.authentication.IcCubeAuthenticationServiceConfiguration;
import rallemex.iccube.server.common.IcCubeGarbageCollectorActivity;
import rallemex.iccube.server.configuration.IcCubeMimeTypesConfiguration;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;
import rallemex.iccube.server.configuration.IcCubeServerProperties;
import rallemex.iccube.server.loggers.OlapLoggerLevelManager;
import rallemex.iccube.server.mcp.MCPComponent;
import rallemex.iccube.server.mcp.MCPComponentConfiguration;
import rallemex.iccube.server.print.IcCubePrintComponentConfiguration;
import rallemex.iccube.server.request.processor.ai.AIRequestProcessor;
import rallemex.iccube.server.request.processor.gvi.IcCubeGviRequestProcessor;
import rallemex.iccube.server.request.processor.gwt.IcCubeGwtRequestProcessor;
import rallemex.iccube.server.request.processor.print.IcCubePrintRequestProcessor;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;
import rallemex.iccube.server.request.processor.xmla.IcCubeXmlaRequestProcessor;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.tenants.OlapTenantManager;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.common.model.UxModeTypeRepository;
import rallemex.iccube.ux.processor.UxRequestProcessor;
import rallemex.xmla.server.iccube.server.engine.XmlaServerProxy;

import jakarta.servlet.ServletContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

public class IcCubeServerApplicationContext {

  private final IcCubeEngine icCubeEngine;
  private final OlapEngineApplicationContext olapEngineApplicationContext;
  private final OlapLoggerLevelManager loggerLevelManager;
  private final OlapRepositoryManager repositories;
  /**
   * Attribute name that getApplicationContext reads from the ServletContext; whatever code
   * registers the instance must store it under this same key.
   */
  public static final String SERVLET_CONTEXT_KEY = "icCubeServer.applicationContext";
  /**
   * Statistics keyed by collector name; since this is a plain HashMap, every read and write
   * synchronizes on the map itself.
   */
  private final Map<String, IcCubeGarbageCollectorActivity> garbageCollectorActivities = new HashMap<>();
  /**
   * Keyed by tenant name, plus the "$IC3_NO_TENANT_KEY$" entry for requests without a tenant; the
   * concurrent map's atomic computeIfAbsent means concurrent first requests for one tenant end up
   * sharing a single service.
   */
  private final Map<String, UxBuilderSchemaService> persistentSchemaServices = new ConcurrentHashMap<>();
  private final OlapDocsMimeTypes mimeTypes;
  /**
   * Not tied to any request object; each long-polling handler must pair one increment with one
   * decrement for the value to stay meaningful.
   */
  private final AtomicInteger schemaDataUpdateLongPollingRequestCount = new AtomicInteger();

  /**
   * Passing null makes the engine supply its own application context, so the engine cannot be null
   * through this constructor.
   */
  public IcCubeServerApplicationContext(IcCubeEngine icCubeEngine) {
    this(icCubeEngine, null);
  }

  public IcCubeServerApplicationContext(IcCubeEngine icCubeEngine, @Nullable OlapEngineApplicationContext olapEngineApplicationContext) {
    this.icCubeEngine = icCubeEngine;
    // An explicit context takes precedence; with a null engine, the caller must pass a context or
    // this line throws a NullPointerException.
    this.olapEngineApplicationContext = olapEngineApplicationContext != null ? olapEngineApplicationContext : icCubeEngine.getOlapEngineApplicationContext();
    this.repositories = new OlapRepositoryManager(icCubeEngine);

    final OlapEngineComponent olapEngine = this.olapEngineApplicationContext.getOlapEngineComponent();

    OlapRuntimeContext rContext;

    // A runtime context is built only when an engine exists; without one, the resolved directories
    // stay null and the no-tenant schema service is created with null directories.
    if (icCubeEngine != null) {
      rContext = OlapRuntimeContext.create(this.olapEngineApplicationContext);
    } else {
      rContext = null;
    }

    final OlapDirectoriesResolved directories = rContext != null ? rContext.getDirectoriesResolved() : null;

    final OlapBuilderMetaInformationRepository metaInformation = olapEngine.getBuilderMetaInformationRepository();

    // Seeded eagerly because getPersistentSchemaService only looks this entry up and throws if it
    // is absent, rather than creating it.
    persistentSchemaServices.put("$IC3_NO_TENANT_KEY$", new UxBuilderSchemaService("$IC3_NO_TENANT_KEY$", directories, metaInformation));

    final IcCubeServerConfiguration configuration = icCubeEngine != null ? icCubeEngine.getConfiguration() : null;
    // Null when there is no engine, in which case OlapDocsMimeTypes receives null.
    final IcCubeMimeTypesConfiguration mimeTypes = configuration != null ? configuration.getMimeTypesConfiguration() : null;

    this.mimeTypes = new OlapDocsMimeTypes(mimeTypes);

    // Log levels stay manageable unless an engine is present and its properties disable them.
    boolean disableLogLevels = false;
    if(this.icCubeEngine != null){
      IcCubeServerConfiguration conf = this.icCubeEngine.getConfiguration();
      IcCubeServerProperties props = conf.getProperties();
      disableLogLevels = props.isDisableLogLevels();
    }

    this.loggerLevelManager = new OlapLoggerLevelManager(disableLogLevels);
  }

  /**
   * Throws CdProgrammingException instead of returning null, so callers can use the result without
   * a null check.
   */
  public static IcCubeServerApplicationContext getApplicationContext(ServletContext servletContext) {
    final IcCubeServerApplicationContext applicationContext = (IcCubeServerApplicationContext) servletContext.getAttribute(IcCubeServerApplicationContext.SERVLET_CONTEXT_KEY);

    if (applicationContext == null) {
      // should not occur
      throw new CdProgrammingException("Missing icCube server application context!");
    }

    return applicationContext;
  }

  public OlapRepositoryManager getRepositories() {
    return repositories;
  }

  public boolean isUxActive() {
    return icCubeEngine.isUxActive();
  }

  public boolean isWithMultiTenant() {
    return olapEngineApplicationContext.isWithMultiTenant();
  }

  public OlapEngineApplicationContext getOlapEngineApplicationContext() {
    return olapEngineApplicationContext;
  }

  public IcCubeServerConfiguration getConfiguration() {
    return icCubeEngine.getConfiguration();
  }

  public OlapDirectories getDirectories__() {
    return icCubeEngine.getDirectories__();
  }
  
  public OlapRuntime getRuntime(){
    return icCubeEngine.getRuntime();
  }

  public OlapDirectoriesConfiguration getDirectoriesConfiguration() {
    return getConfiguration().getDirectories();
  }

  public OlapLoggerLevelManager getLoggerLevelManager() {
    return loggerLevelManager;
  }

  @Nullable
  public OlapFileSystem getLogRoot() {
    return icCubeEngine.getLogRoot();
  }

  public IOlapPermissionsService getRolePermissionsService() {
    return icCubeEngine.getAuthorizationService();
  }

  public OlapTenantManager getTenantManager() {
    return icCubeEngine.getTenantManager();
  }

  public IOlapAuthenticationService getAuthenticationService() {
    return icCubeEngine.getAuthenticationService();
  }

  public void setAuthenticationService(IOlapAuthenticationService authenticationService){
    icCubeEngine.setAuthenticationService(authenticationService);
  }

  @Nullable
  public IcCubePrintService getPrintService(){
    return icCubeEngine.getPrintService();
  }

  @Nullable
  public IcCubePrintComponentConfiguration getPrintConfiguration() {
    return icCubeEngine.getConfiguration().getPrintConfiguration();
  }

  public boolean isPrintServiceSetupOnError() {
    return icCubeEngine.isPrintServiceSetupOnError();
  }

  public OlapDocsMimeTypes getMimeTypes() {
    return mimeTypes;
  }

  @Nullable
  public OlapConfPluginClassProcessor createUiModelConverterPluginClassProcessor() {
    // Both plugin processor factories pass the application context's all-data-sources-licensed
    // flag to the engine; the engine may return null, hence the annotation.
    boolean allDataSourcesLicensed = olapEngineApplicationContext.isAllDataSourcesLicensed();

    return icCubeEngine.createUiModelConverterPluginClassProcessor(allDataSourcesLicensed);
  }

  @Nullable
  public OlapConfPluginClassProcessor createUxModelPluginClassProcessor() {
    boolean allDataSourcesLicensed = olapEngineApplicationContext.isAllDataSourcesLicensed();

    return icCubeEngine.createUxModelPluginClassProcessor(allDataSourcesLicensed);
  }

  public UxModeTypeRepository getUxModelTypeRepository() {
    return icCubeEngine.getUxModelTypeRepository();
  }

  public OlapDocsAuditManager getReportRepositoryAuditManager() {
    return repositories.getAuditManager();
  }

  public OlapMdxAuditManager getMdxAuditManager() {
    return olapEngineApplicationContext.getMdxAuditManager();
  }

  public OlapDocsActualRepository createReportRepository() {
    return repositories.createRootReportRepository();
  }

  /**
   * Delegates to shutdownNow on the shared repository manager, which affects every repository it
   * manages.
   */
  public void shutdownReportRepository() {
    repositories.shutdownNow();
  }

  public OlapDocsActualRepository getDocsRepository(OlapRuntimeContext context) {
    return repositories.getDocsRepository(context);
  }

  public OlapDocsPublicRepository getWebPublicRepository(OlapRuntimeContext context) {
    return repositories.getWebPublicRepository(context);
  }

  public OlapDocsFileSystemRepository getFileSystemRootRepository(OlapRuntimeContext context) {
    return repositories.getFileSystemRootRepository(context);
  }

  /**
   * Requests without a tenant share the seeded entry; otherwise the tenant name selects a service
   * created on first use. For example, the first request for tenant "sales" builds a service from
   * that request's resolved directories, and later "sales" requests reuse it whatever directories
   * their contexts carry.
   */
  public UxBuilderSchemaService getPersistentSchemaService(OlapRuntimeContext context) {
    final OlapTenant tenant = context.getTenant();

    if (tenant == null) {
      UxBuilderSchemaService service = persistentSchemaServices.get("$IC3_NO_TENANT_KEY$");

      if (service == null) {
        // should not occur
        throw new RuntimeException("internal error: missing persistent schema service.");
      }

      return service;
    }

    // The key is the tenant name, so two tenant objects with the same name share one service.
    UxBuilderSchemaService service = persistentSchemaServices.computeIfAbsent(tenant.getName(), (tenantName) -> {
      return new UxBuilderSchemaService(tenantName, context.getDirectoriesResolved(), getOlapBuilderMetaInformationRepository());
    });

    return service;
  }

  /**
   * Called from the computeIfAbsent lambda, so the metadata repository is fetched only when a new
   * tenant service is actually built.
   */
  private OlapBuilderMetaInformationRepository getOlapBuilderMetaInformationRepository() {
    OlapEngineComponent engine = olapEngineApplicationContext.getOlapEngineComponent();

    return engine.getBuilderMetaInformationRepository();
  }

  public OlapCacheManager getCacheManager() {
    return olapEngineApplicationContext.getCacheManager();
  }

  public XmlaServerProxy getXmlaServerProxy() {
    return icCubeEngine.getXmlaServerProxy();
  }

  public IcCubeGwtRequestProcessor getGwtRequestProcessor() {
    return icCubeEngine.getGwtRequestProcessor();
  }

  public UxRequestProcessor getUxRequestProcessor() {
    return icCubeEngine.getUxRequestProcessor();
  }

  public IcCubeGviRequestProcessor getGviRequestProcessor() {
    return icCubeEngine.getGviRequestProcessor();
  }

  @Nullable
  public AIRequestProcessor getAIRequestProcessor() {
    return icCubeEngine.getAIRequestProcessor();
  }

  public IcCubePrintRequestProcessor getPrintRequestProcessor() {
    return icCubeEngine.getPrintRequestProcessor();
  }

  public IcCubeXmlaRequestProcessor getXmlaRequestProcessor() {
    return icCubeEngine.getXmlaRequestProcessor();
  }

  public IcCubeRequestStatusManager getRequestStatusManager() {
    return icCubeEngine.getRequestStatusManager();
  }

  public OlapEngineSchemaDefFactoryHelper getDeployedSchemaDefFactoryHelper(OlapRuntimeContext context) {
    return icCubeEngine.getOlapEngineComponent().getDeployedSchemaDefFactoryHelper(context);
  }

  public IcCubeScheduler getScheduler(IcCubeSchedulerKind kind) {
    return icCubeEngine.getScheduler(kind);
  }

  public IcCubeEngine getEngine() {
    return icCubeEngine;
  }

  public OlapEngineComponent getOlapEngineComponent() {
    return icCubeEngine.getOlapEngineComponent();
  }

  /**
   * Falls back to English when there is no engine, matching the constructor's tolerance of a null
   * engine.
   */
  public Locale getOlapEngineLocale() {
    return icCubeEngine == null ? Locale.ENGLISH : icCubeEngine.getOlapEngineComponent().getLocale();
  }

  /**
   * Community or missing setups always get the built-in service class and ignore the configured
   * class; otherwise the engine resolves the configured class name, which can fail with
   * ClassNotFoundException.
   */
  public Class<?> getAuthenticationServiceClass(IcCubeAuthenticationServiceConfiguration configuration) throws ClassNotFoundException {
    if (olapEngineApplicationContext.isCommunity() || olapEngineApplicationContext.isMissing()) {
      return IcCubeAuthenticationService.class;
    }

    OlapEngineComponent olapEngine = getOlapEngineComponent();

    return olapEngine.getAuthenticationServiceClass(configuration.getServiceClass());
  }

  public List<String> getKnownUserNames() {
    return icCubeEngine.getKnownUserNames();
  }

  public int getAuthUserCount() {
    return olapEngineApplicationContext.getAuthUserCount();
  }

  public int getHttpSessionCount() {
    return icCubeEngine.getHttpSessionCount();
  }

  public int getXmlaSessionCount() {
    return icCubeEngine.getXmlaSessionCount();
  }

  /**
   * The first event for a collector name creates its entry; later events add to it. For example,
   * two events named "G1 Young" produce one entry with two recorded collections. Only the elapsed
   * time is stored here; the memory figures are just forwarded.
   */
  public void onGarbageCollectorActivity(String name, long elapsedMS, long freeM, long totalM, long maxM) {
    synchronized (garbageCollectorActivities) {
      IcCubeGarbageCollectorActivity activities = garbageCollectorActivities.get(name);

      if (activities == null) {
        garbageCollectorActivities.put(name, activities = new IcCubeGarbageCollectorActivity(name));
      }

      activities.addCollection(elapsedMS);
    }

    // Forwarded after the synchronized block, so the application context's handler runs without
    // holding the statistics lock.
    olapEngineApplicationContext.onGCActivity(name, elapsedMS, freeM, totalM, maxM);
  }

  /**
   * Returns a detached list: a new activity object is built from each entry while holding the
   * lock, and sorting happens afterwards on that list only.
   */
  public List<IcCubeGarbageCollectorActivity> getGcActivities() {
    final List<IcCubeGarbageCollectorActivity> activities = new ArrayList<>();

    synchronized (garbageCollectorActivities) {
      for (Map.Entry<String, IcCubeGarbageCollectorActivity> entry : garbageCollectorActivities.entrySet()) {
        activities.add(new IcCubeGarbageCollectorActivity(entry.getValue()));
      }
    }

    Collections.sort(activities, new Comparator<IcCubeGarbageCollectorActivity>() {
      @Override
      public int compare(IcCubeGarbageCollectorActivity o1, IcCubeGarbageCollectorActivity o2) {
        // Orders by String.compareTo, so names are sorted case-sensitively, with uppercase letters
        // before lowercase.
        return o1.getName().compareTo(o2.getName());
      }
    });

    return activities;
  }

  /**
   * Asks the authentication service for its revision number; any Throwable, including one from a
   * missing service, gives null, and a null or blank value falls back to the current local date.
   */
  public String getUserRevision() {
    String revision;
    try {
      final IOlapAuthenticationService service = getAuthenticationService();
      revision = String.valueOf(service.getRevisionNumber());
    } catch (Throwable ex) {
      revision = null;
    }

    if (CdStringUtils.isNullOrBlank(revision)) {
      // Uses the JVM default time zone, so the fallback changes at local midnight.
      final LocalDate now = new LocalDate();
      final int year = now.getYear();
      final int month = now.getMonthOfYear();
      final int day = now.getDayOfMonth();

      // Month and day are not zero-padded, so the third month's fifth day ends in "-3-5" rather
      // than "-03-05".
      revision = year + "-" + month + "-" + day;
    }

    return revision;
  }

  public IOlapRoleDefinitionProvider getRoleDefinitions() {
    return olapEngineApplicationContext.getRoleDefinitions();
  }

  @Nullable
  public <T> T getServletContextAttribute(String name) {
    return icCubeEngine.getServletContextAttribute(name);
  }

  /**
   * Each call must be matched by one decrSchemaDataUpdateLongPollingRequest when the long-polling
   * request ends.
   */
  public void incrSchemaDataUpdateLongPollingRequest() {
    schemaDataUpdateLongPollingRequestCount.incrementAndGet();
  }

  public void decrSchemaDataUpdateLongPollingRequest() {
    schemaDataUpdateLongPollingRequestCount.decrementAndGet();
  }

  /**
   * Snapshot of requests currently counted as in progress; the value can change right after it is
   * read.
   */
  public int getSchemaDataUpdateLongPollingRequestCount() {
    return schemaDataUpdateLongPollingRequestCount.get();
  }

  public int getHttpMaxFormContentSize() {
    return icCubeEngine.getHttpMaxFormContentSize();
  }

  public AIComponentConfiguration getAIConfiguration() {
    return icCubeEngine.getAIConfiguration();
  }

  public MCPComponentConfiguration getMCPConfiguration() {
    return icCubeEngine.getMCPConfiguration();
  }

  @Nullable
  public AIComponent getAIComponent() {
    return icCubeEngine.getAIComponent();
  }

  @Nullable
  public MCPComponent getMCPComponent() {
    return icCubeEngine.getMCPComponent();
  }

  /**
   * True when either the AI component or the MCP component is configured; neither one needs the
   * other.
   */
  public boolean isWithAI(){
    return getAIComponent() != null || getMCPComponent() != null;
  }

}
