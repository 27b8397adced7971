/*
 * Per-request facade that the UX query layer uses to reach server, session, engine, tenant,
 * permission and document services. Most methods forward to the wrapped UxServerRequestContext,
 * its application context or its engine request context, so this class holds no service state of
 * its own. It caches use-case repositories lazily from the request context's shared holder and
 * routes use-case lookups by the runtime class of the name. It also carries per-query settings
 * (model setup info, schema id, dimension table UUID, property listener, script-validation flag)
 * that callers store first and read later. Model conversion in both directions goes through a
 * converter built from the model type repository.
 */
package rallemex.iccube.ux.common.query;

import rallemex.common.fs.CdVFileSystem;
import rallemex.common.version.CdVersion;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.builder.model.impl.view.javasimple.OlapBuilderJavaViewCompilationMode;
import rallemex.iccube.builder.ux.meta.UxBuilderMetaInfo;
import rallemex.iccube.builder.ux.meta.common.model.UxModelPropertyFilter;
import rallemex.iccube.cluster.master.backup.save.M_BackupManager;
import rallemex.iccube.common.IOlapCancellingContext;
import rallemex.iccube.configuration.component.properties.OlapProperties;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsDashboardsVersion;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsMimeTypes;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.OlapRepositoryManager;
import rallemex.iccube.gwt.server.reporting.repository.docs.OlapDocsActualRepository;
import rallemex.iccube.gwt.server.reporting.repository.docs.OlapDocsAdminRequestContext;
import rallemex.iccube.gwt.server.requesthandler.reporting.OlapReportRepositoryRequestContext;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxScriptCompilationInfo;
import rallemex.iccube.olap.component.schemas.OlapEngineSchemaDefFactoryHelper;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.olap.eval.cache.OlapCacheManager;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.stats.OlapSchemaStats;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.pub.principal.OlapPrincipalPhoto;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.configuration.IcCubeServerProperties;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.loggers.OlapLoggerLevelManager;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.tenants.OlapTenantDefinition;
import rallemex.iccube.tenants.OlapTenantManager;
import rallemex.iccube.ux.admin.queries.docs.UxDocsRepositoryType;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseRepository;
import rallemex.iccube.ux.builder.usecase.UxSchemaBuilderUseCaseRepository;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.model.UxModeTypeRepository;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.model.UxModelPropertyAccessorListener;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.model.UxModelTypeSetupInfo;
import rallemex.iccube.ux.common.reply.UxApi;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseName;
import rallemex.iccube.ux.console.usecase.UxConsoleUseCaseName;
import rallemex.iccube.ux.console.usecase.UxConsoleUseCaseRepository;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestContext;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Cancellation is forwarded to the wrapped request context, so a cancel on the request is seen
 * here on the next isCancelling or assertNotCancelling call.
 */
public class UxQueryContext implements IOlapCancellingContext {

    /**
     * Set once in the constructor; every delegating getter reads through it, so all answers
     * reflect the current state of this one request.
     */
    private final UxServerRequestContext requestContext;

    /**
     * Null until getOrCreateConsoleUseCaseRepository first runs; after that the cached instance is
     * returned without asking the shared holder again.
     */
    @Nullable
    private UxConsoleUseCaseRepository consoleUseCaseRepository;

    /**
     * Same lazy cache as the console repository, filled by getOrCreateAdminUseCaseRepository.
     */
    @Nullable
    private UxAdminUseCaseRepository adminUseCaseRepository;

    /**
     * Lazy cache for the builder repository that is not tied to a schema; used when
     * getBuilderUseCase receives a null schema id.
     */
    @Nullable
    private UxBuilderUseCaseRepository builderUseCaseRepository;

    /**
     * Holds the repository for the most recently requested schema id only; a request for a
     * different schema replaces it.
     */
    @Nullable
    private UxSchemaBuilderUseCaseRepository schemaBuilderUseCaseRepository;

    /**
     * Stays null until setModelTypeSetupInfo is called; no method here reads it except its getter.
     */
    @Nullable
    private UxModelTypeSetupInfo info;

    /**
     * Set by setupPersistentSchema; while null, getSchemaName returns null without touching the
     * schema service.
     */
    @Nullable
    private UxSchemaId schemaId;

    /**
     * Stored and returned as is by setupDimensionTableUUID and getDimensionTableUUID; nothing here
     * checks its format.
     */
    @Nullable
    private String dimensionTableUUID;

    /**
     * Cleared to null by clearPropertyAccessorListener; readers must handle the null case.
     */
    @Nullable
    private UxModelPropertyAccessorListener propertyAccessorListener;

    /**
     * One-way flag: setupForScriptValidation turns it on and no method here turns it off for the
     * life of this context.
     */
    private boolean setupForScriptValidation;

    /**
     * Only the request context is stored; all caches and per-query settings start null or false.
     */
    public UxQueryContext(UxServerRequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public UxServerRequestContext asServerRequestContext() {
        return requestContext;
    }

    /**
     * The VFS, root file system and resolved directories all come from this runtime context, so
     * they share its tenant scope.
     */
    public OlapRuntimeContext asRuntimeContext() {
        return requestContext.asRuntimeContext();
    }

    public CdVFileSystem getVfs() {
        return asRuntimeContext().getVfs();
    }

    /**
     * T is chosen by the caller and not checked here; assigning the result to the wrong type fails
     * with a ClassCastException at the caller.
     */
    @Nullable
    public <T> T getServletContextAttribute(String name) {
        return requestContext.<T>getServletContextAttribute(name);
    }

    public OlapFileSystem getRootFileSystem() {
        return asRuntimeContext().getRootFileSystem();
    }

    public boolean isForRestApi() {
        return requestContext.isForRestApi();
    }

    public UxApi getApi() {
        return requestContext.getApi();
    }

    @Nullable
    public UxAppType getAppType() {
        return requestContext.getAppType();
    }

    @Nullable
    public String getNavTreeUUID() {
        return requestContext.getNavTreeUUID();
    }

    /**
     * Read from the application context, so the revision is shared across requests rather than
     * tied to this request.
     */
    public String getUsersRevision() {
        return getApplicationContext().getUserRevision();
    }

    @Nullable
    public String getUserTenantName() {
        return requestContext.getUserTenantName();
    }

    public String getUserRoleName() {
        return requestContext.getUserRoleName();
    }

    @Nullable
    public OlapTenant getUserTenant() {
        return requestContext.getUserTenant();
    }

    /**
     * After the tenant changes, the request context's use-case repository holder is cleared, so
     * later lookups on that holder build repositories for the new tenant instead of returning ones
     * made for the old tenant.
     */
    public void resetUserTenant(@Nullable OlapTenant tenant) {
        requestContext.resetUserTenant(tenant);
        requestContext.getUseCaseRepositories()
                      .clear();
    }

    public String getUserName() {
        return requestContext.getUserName();
    }

    /**
     * A null userName means the current user; the authentication service is asked for the photo,
     * and a null answer is replaced by BLANK so callers never receive null.
     */
    public OlapPrincipalPhoto getUserPhoto(@Nullable String userName) {
        IcCubeServerApplicationContext appContext = getApplicationContext();
        IOlapAuthenticationService service = appContext.getAuthenticationService();
        // Falls back to the request's own user, so getUserPhoto(null) and
        // getUserPhoto(getUserName()) give the same result.
        if (userName == null) {
            userName = getUserName();
        }

        OlapPrincipalPhoto photo = service.getUserPhoto(userName);
        // The service may have no photo for the user; BLANK keeps the return value non-null.
        if (photo == null) {
            return OlapPrincipalPhoto.BLANK;
        }

        return photo;
    }

    @Nullable
    public Locale getBrowsingLocale() {
        return requestContext.getBrowsingLocale();
    }

    @Nullable
    public String getBuilderSnapshot() {
        return requestContext.getBuilderSnapshot();
    }

    @Override
    public boolean isCancelling() {
        return requestContext.isCancelling();
    }

    @Override
    public void assertNotCancelling(String message) {
        requestContext.assertNotCancelling(message);
    }

    public UxBabylonService getUxBabylonService() {
        return requestContext.getUxBabylonService();
    }

    public OlapBabylonService getOlapBabylonService() {
        return requestContext.getBabylonService();
    }

    public IcCubeServerApplicationContext getApplicationContext() {
        return requestContext.getApplicationContext();
    }

    public IcCubeServerSessionContext getSessionContext() {
        return requestContext.getSessionContext();
    }

    public OlapTenantManager getTenantManager() {
        return getApplicationContext().getTenantManager();
    }

    public IOlapAuthenticationService getAuthenticationService() {
        return getApplicationContext().getAuthenticationService();
    }

    public IOlapPermissionsService getRolePermissionsService() {
        return getApplicationContext().getRolePermissionsService();
    }

    public OlapEngineRequestContext getOlapEngineRequestContext() {
        return requestContext.getOlapEngineRequestContext();
    }

    public OlapEngineSchemaDefFactoryHelper getDeployedSchemaDefFactoryHelper() {
        return requestContext.getDeployedSchemaDefFactoryHelper();
    }

    public OlapFile createSchemaFactoryFileFromBackup(String schemaName, String timestamp) {
        return requestContext.createSchemaFactoryFileFromBackup(schemaName, timestamp);
    }

    public OlapFile createSchemaFactoryFile(boolean forBuilder, String path) {
        return requestContext.createSchemaFactoryFile(forBuilder, path);
    }

    public OlapFile createSchemaFactoryFile(boolean forBuilder, File file) {
        return requestContext.createSchemaFactoryFile(forBuilder, file);
    }

    /**
     * Permissions are fetched from the engine request context on every call and not cached, so
     * each isApp check below reads the current role.
     */
    public OlapRoleApplicationPermissions getApplicationPermissions() {
        OlapEngineRequestContext engineRequestContext = getOlapEngineRequestContext();
        return engineRequestContext.getApplicationPermissions();
    }

    public IOlapSchemasPermission getSchemasPermissions() {
        OlapEngineRequestContext engineRequestContext = getOlapEngineRequestContext();
        return engineRequestContext.getSchemasPermissions();
    }

    public boolean isUserDefinitionWithPassword() {
        return getAuthenticationService().isUserDefinitionWithPassword();
    }

    public boolean isAdministrator() {
        return requestContext.isAdministrator();
    }

    public boolean isDocAdministrator() {
        return requestContext.isDocAdministrator();
    }

    public boolean isSuperAdministrator() {
        return requestContext.isSuperAdministrator();
    }

    public boolean isAnonymous() {
        return requestContext.isAnonymous();
    }

    public boolean isWithMultiTenant() {
        return getApplicationContext().isWithMultiTenant();
    }

    /**
     * Reads the application context directly from the request context, which is the same object
     * getApplicationContext returns.
     */
    public boolean isAuthServiceEditable() {
        IcCubeServerApplicationContext appContext = requestContext.getApplicationContext();
        IOlapAuthenticationService service = appContext.getAuthenticationService();
        return service.isEditable();
    }

    public boolean isCommunity() {
        return requestContext.isCommunity();
    }

    public boolean isMissing() {
        return requestContext.isMissing();
    }

    public boolean isBackupLicensed() {
        return requestContext.isBackupLicensed();
    }

    public boolean isAILicensed() {
        return requestContext.isAILicensed();
    }

    public boolean isMCPLicensed() {
        return requestContext.isMCPLicensed();
    }

    public boolean isOfflineCubeLicensed() {
        return requestContext.isOfflineCubeLicensed();
    }

    public boolean isSchedulerLicensed() {
        return requestContext.isSchedulerLicensed();
    }

    /**
     * True when any of three permissions is on: monitoring, alert or report document management;
     * for example a role with only alerts enabled still counts as having admin access.
     */
    public boolean isAppAdminEnabled() {
        OlapRoleApplicationPermissions perms = getApplicationPermissions();
        return perms.isMonitoringEnabled() || perms.isAlertEnabled() || perms.isReportDocManagementEnabled();
    }

    public boolean isAppBuilderEnabled() {
        OlapRoleApplicationPermissions perms = getApplicationPermissions();
        return perms.isBuilderEnabled();
    }

    public boolean isAppMdxIdeEnabled() {
        OlapRoleApplicationPermissions perms = getApplicationPermissions();
        return perms.isMdxIdeEnabled();
    }

    public boolean isAppReportingEnabled() {
        OlapRoleApplicationPermissions perms = getApplicationPermissions();
        return perms.isReportingEnabled();
    }

    /**
     * Needs both the role permission and the access-rights license; a role with monitoring roles
     * enabled on a server without that license gets false.
     */
    public boolean isRolesAvailable() {
        OlapRoleApplicationPermissions perms = getApplicationPermissions();
        return perms.isMonitoringRolesEnabled() && requestContext.isAccessRightsLicensed();
    }

    public boolean canEditOwnsRole(@Nullable String uuid) {
        return requestContext.canEditOwnsRole(uuid);
    }

    /**
     * A server may have no print service, in which case the result is false; the null check runs
     * first so isPrintOnServerAvailable is never called on null.
     */
    public boolean isPrintServerActive() {
        IcCubePrintService printService = requestContext.getPrintService();
        return printService != null && printService.isPrintOnServerAvailable();
    }

    public boolean isPrintServerSetupOnError() {
        return requestContext.getApplicationContext()
                             .isPrintServiceSetupOnError();
    }

    public boolean isAIActive() {
        return requestContext.isAIActive();
    }

    public boolean isMCPActive() {
        return requestContext.isMCPActive();
    }

    public OlapDocsMimeTypes getMimeTypes() {
        return requestContext.getMimeTypes();
    }

    /**
     * The lookup is by the extension of the given file name, using the same mime type table
     * getMimeTypes returns.
     */
    public String getMimeTypeByExtension(String filename) {
        OlapDocsMimeTypes mimeTypes = requestContext.getMimeTypes();
        return mimeTypes.getMimeTypeByExtension(filename);
    }

    public OlapDirectoriesResolved getResolvedDirectories() {
        return asRuntimeContext().getDirectoriesResolved();
    }

    public File getTmpDirectory() {
        return getResolvedDirectories().getTmpDirectory();
    }

    /**
     * The schema service is requested for this request's runtime context, so it is scoped the same
     * way as the other runtime-based lookups.
     */
    public UxBuilderSchemaService getPersistentSchemaService() {
        return getApplicationContext().getPersistentSchemaService(asRuntimeContext());
    }

    public OlapDocsActualRepository getDocsRepository() {
        return requestContext.getDocsRepository();
    }

    public UxModeTypeRepository getUxModelTypeRepository() {
        return getApplicationContext().getUxModelTypeRepository();
    }

    /**
     * A new model type and converter are built on every call; modelOwner may be null when the
     * server model has no parent.
     */
    public UxModelConverter getUxModelConverterFromServerModel(@Nullable Object modelOwner, Object model) {
        UxModeTypeRepository repository = getUxModelTypeRepository();
        UxModelType type = repository.createTypeFromServerModel(this, modelOwner, model);
        return new UxModelConverter(type);
    }

    /**
     * Same as the server-model variant, but the type is derived from the UI model so conversion
     * can run back to a server model.
     */
    public UxModelConverter getUxModelConverterFromUiModel(UxModel model) {
        UxModeTypeRepository repository = getUxModelTypeRepository();
        UxModelType type = repository.createTypeFromUiModel(this, model);
        return new UxModelConverter(type);
    }

    public IcCubeServerProperties getServerProperties() {
        return requestContext.getServerProperties();
    }

    /**
     * The docs version is always null here; only the wmf flag is passed through, and it may be
     * null too.
     */
    public OlapReportRepositoryRequestContext createRepositoryContext(@Nullable Boolean wmf) {
        return new OlapReportRepositoryRequestContext(requestContext, null, wmf);
    }

    /**
     * Equivalent to createRepositoryContext(null) and to createDocsRequestContext().
     */
    public OlapReportRepositoryRequestContext createRepositoryContext() {
        return new OlapReportRepositoryRequestContext(requestContext, null, null);
    }

    public IcCubeScheduler getScheduler(IcCubeSchedulerKind kind) {
        return getApplicationContext().getScheduler(kind);
    }

    public OlapCacheManager getCacheManager() {
        return requestContext.getCacheManager();
    }

    public OlapEngineComponent getOlapEngineComponent() {
        return requestContext.getOlapEngineComponent();
    }

    public OlapLoggerLevelManager getLoggerLevelManager() {
        return requestContext.getLoggerLevelManager();
    }

    public IcCubeRequestStatusManager getRequestStatusManager() {
        return requestContext.getRequestStatusManager();
    }

    /**
     * The engine request context creates the backup manager on first demand and returns it
     * afterwards.
     */
    public M_BackupManager getBackupManager() {
        return getOlapEngineRequestContext().getOrCreateBackupManager();
    }

    @Nullable
    public OlapFileSystem getLogRoot() {
        return requestContext.getLogRoot();
    }

    public File getPluginsDirectory() {
        return getOlapEngineComponent().getPluginsDirectory();
    }

    /**
     * The file name comes from the scheduler kind and is resolved inside the scheduler directory,
     * through a file system rooted there that uses the resolved directories' VFS.
     */
    public OlapFile getSchedulerDefinitionFile(IcCubeSchedulerKind kind) {
        String filePath = kind.fullFileName();
        OlapDirectoriesResolved directories = getResolvedDirectories();
        File scheduler = directories.getSchedulerDirectory();
        OlapFileSystem fs = OlapFileSystem.createFileSystem(directories.getVfs(), scheduler);
        return fs.create(filePath);
    }

    public UxBuilderMetaInfo getBuilderMetaInfo() {
        return requestContext.getBuilderMetaInfo();
    }

    /**
     * Dispatch uses the runtime class of the name: console, admin and builder names go to their
     * own repositories, and any other name yields null. Builder names are resolved without a
     * schema here; use the overload that takes a UxSchemaId for schema-specific builder use cases.
     */
    @Nullable
    public UxUseCase getUseCase(UxUseCaseName useCaseName) {
        if (useCaseName instanceof UxConsoleUseCaseName) {
            return getConsoleUseCase(useCaseName);
        } else if (useCaseName instanceof UxAdminUseCaseName) {
            return getAdminUseCase(useCaseName);
        } else if (useCaseName instanceof UxBuilderUseCaseName) {
            return getBuilderUseCase(useCaseName, null);
        } else {
            return null;
        }
    }

    /**
     * Always goes to the builder lookup with the given schema id, which picks the schema builder
     * repository when the id is non-null.
     */
    @Nullable
    public UxUseCase getUseCase(UxBuilderUseCaseName useCaseName, UxSchemaId schemaId) {
        return getBuilderUseCase(useCaseName, schemaId);
    }

    /**
     * The first call asks the shared holder, which gets or creates the repository for this
     * context, and stores it in the field; later calls return the field and skip the holder.
     */
    public UxConsoleUseCaseRepository getOrCreateConsoleUseCaseRepository() {
        UxConsoleUseCaseRepository repository = consoleUseCaseRepository;
        if (repository == null) {
            repository = requestContext.getUseCaseRepositories()
                                       .getOrCreateConsoleUseCaseRepository(this);
            this.consoleUseCaseRepository = repository;
        }

        return repository;
    }

    /**
     * Goes through the lazy getter so the repository exists before the lookup; the result may be
     * null when the repository has no use case for the name.
     */
    @Nullable
    private UxUseCase getConsoleUseCase(UxUseCaseName useCaseName) {
        UxConsoleUseCaseRepository repository = getOrCreateConsoleUseCaseRepository();
        return repository.getUseCase(useCaseName);
    }

    /**
     * Same lazy caching as the console repository, filled from the shared holder on the first
     * call.
     */
    public UxAdminUseCaseRepository getOrCreateAdminUseCaseRepository() {
        UxAdminUseCaseRepository repository = adminUseCaseRepository;
        if (repository == null) {
            repository = requestContext.getUseCaseRepositories()
                                       .getOrCreateAdminUseCaseRepository(this);
            this.adminUseCaseRepository = repository;
        }

        return repository;
    }

    @Nullable
    private UxUseCase getAdminUseCase(UxUseCaseName useCaseName) {
        UxAdminUseCaseRepository repository = getOrCreateAdminUseCaseRepository();
        return repository.getUseCase(useCaseName);
    }

    /**
     * Lazy cache for the builder repository that has no schema, filled from the shared holder on
     * the first call.
     */
    public UxBuilderUseCaseRepository getOrCreateBuilderUseCaseRepository() {
        UxBuilderUseCaseRepository repository = builderUseCaseRepository;
        if (repository == null) {
            repository = requestContext.getUseCaseRepositories()
                                       .getOrCreateBuilderUseCaseRepository(this);
            this.builderUseCaseRepository = repository;
        }

        return repository;
    }

    /**
     * The cached repository is reused only if it is attached to the requested schema id. Example:
     * with the repository for schema A cached, a call for B fetches B's repository and replaces
     * the cache; a later call for A fetches again from the holder.
     */
    public UxSchemaBuilderUseCaseRepository getOrCreateSchemaBuilderUseCaseRepository(UxSchemaId schemaId) {
        UxSchemaBuilderUseCaseRepository repository = schemaBuilderUseCaseRepository;
        if (repository == null || !repository.isAttachedToSchemaId(schemaId)) {
            repository = requestContext.getUseCaseRepositories()
                                       .getOrCreateSchemaBuilderUseCaseRepository(this, schemaId);
            this.schemaBuilderUseCaseRepository = repository;
        }

        return repository;
    }

    /**
     * A null schema id selects the general builder repository; a non-null one selects the schema
     * builder repository for that id.
     */
    @Nullable
    private UxUseCase getBuilderUseCase(UxUseCaseName useCaseName, @Nullable UxSchemaId schemaId) {
        if (schemaId == null) {
            UxBuilderUseCaseRepository repository = getOrCreateBuilderUseCaseRepository();
            return repository.getUseCase(useCaseName);
        } else {
            UxSchemaBuilderUseCaseRepository repository = getOrCreateSchemaBuilderUseCaseRepository(schemaId);
            return repository.getUseCase(useCaseName);
        }
    }

    public String dumpSchemaIndex(String schemaName) throws IOException {
        return getOlapEngineRequestContext().dumpSchemaIndex(schemaName);
    }

    /**
     * May return null, as the engine request context's refresh result is passed through unchanged.
     */
    @Nullable
    public OlapSchemaStats refreshSchemaStats(String schemaName) {
        return getOlapEngineRequestContext().refreshSchemaStatistics(schemaName);
    }

    @Nullable
    public UxModelTypeSetupInfo getModelTypeSetupInfo() {
        return info;
    }

    public void setModelTypeSetupInfo(UxModelTypeSetupInfo info) {
        this.info = info;
    }

    /**
     * The cast to T is unchecked, so the caller's expected type must match the repository kind
     * asked for. A repository type that is not one of the three handled constants throws a
     * RuntimeException, and a null type throws a NullPointerException from the switch.
     */
    @SuppressWarnings("unchecked")
    public <T extends OlapDocsRepository> T getDocsRepository(UxDocsRepositoryType repositoryType) {
        IcCubeServerSessionContext session = getSessionContext();
        switch (repositoryType) {
            case FILE_SYSTEM_ROOT:
                return (T) session.getFileSystemRootRepository(asRuntimeContext());
            case WEB_PUBLIC:
                return (T) session.getWebPublicRepository(asRuntimeContext());
            case WEB_DOCS:
                return (T) session.getDocsRepository(asRuntimeContext());
            default:
                throw new RuntimeException("internal error: unexpected Docs repository [" + repositoryType + "]");
        }
    }

    /**
     * Builds the same context as createRepositoryContext(), with no version and no wmf flag.
     */
    public IOlapDocsRequestContext createDocsRequestContext() {
        return new OlapReportRepositoryRequestContext(requestContext, null, null);
    }

    /**
     * Unlike createRepositoryContext, this variant lets the caller pass a docs version; both
     * arguments may be null.
     */
    public IOlapDocsRequestContext createDocsRequestContext(@Nullable CdVersion version, @Nullable Boolean wmf) {
        return new OlapReportRepositoryRequestContext(requestContext, version, wmf);
    }

    public OlapEngineMdxScriptCompilationInfo getMdxCompilationInfo() {
        return requestContext.getMdxCompilationInfo();
    }

    /**
     * Same as the overload with a group index, using group index 0; for example
     * convertToUxModel(3, lock, parent, model, filter, true) converts revision 3 as group 0.
     */
    public UxModel convertToUxModel(
            int revNumber,
            @Nullable UxBuilderSchemaLock lock,
            @Nullable Object parentServerModel,
            Object serverModel,
            @Nullable UxModelPropertyFilter filter,
            @Nullable Boolean persistent) {
        UxModelConverter converter = getUxModelConverterFromServerModel(parentServerModel, serverModel);
        UxModel uxModel = converter.convertToUxModel(this,
                revNumber,
                0,
                lock,
                parentServerModel,
                serverModel,
                filter,
                persistent);

        return uxModel;
    }

    /**
     * The converter is chosen from the parent and server models, then given this context so it can
     * read the per-query settings and services held here.
     */
    public UxModel convertToUxModel(int revNumber,
                                    int groupIndex,
                                    @Nullable UxBuilderSchemaLock lock,
                                    @Nullable Object parentServerModel,
                                    Object serverModel,
                                    @Nullable UxModelPropertyFilter filter,
                                    @Nullable Boolean persistent) {
        UxModelConverter converter = getUxModelConverterFromServerModel(parentServerModel, serverModel);
        UxModel uxModel = converter.convertToUxModel(this,
                revNumber,
                groupIndex,
                lock,
                parentServerModel,
                serverModel,
                filter,
                persistent);

        return uxModel;
    }

    /**
     * Forwards with a null property filter, so the filter-less overloads all end up in the group-0
     * converter path.
     */
    public UxModel convertToUxModel(
            int revNumber,
            @Nullable UxBuilderSchemaLock lock,
            @Nullable Object parentServerModel,
            Object serverModel,
            @Nullable Boolean persistent) {
        return convertToUxModel(revNumber, lock, parentServerModel, serverModel, null, persistent);
    }

    /**
     * Forwards with a null filter while keeping the caller's group index.
     */
    public UxModel convertToUxModel(
            int revNumber,
            int groupIndex,
            @Nullable UxBuilderSchemaLock lock,
            @Nullable Object parentServerModel,
            Object serverModel,
            @Nullable Boolean persistent) {
        return convertToUxModel(revNumber, groupIndex, lock, parentServerModel, serverModel, null, persistent);
    }

    /**
     * Forwards with no lock, no parent model and a null persistent flag; a null second argument
     * can only match the lock parameter, so this reaches the group-0 overload.
     */
    public UxModel convertToUxModel(int revNumber, Object serverModel, @Nullable UxModelPropertyFilter filter) {
        return convertToUxModel(revNumber, null, null, serverModel, filter, null);
    }

    /**
     * Resolves to the five-argument overload with a null persistent flag, which in turn calls the
     * group-0 overload with a null filter.
     */
    public UxModel convertToUxModel(int revNumber, Object serverModel) {
        return convertToUxModel(revNumber, null, null, serverModel, null);
    }

    /**
     * The converter's type is built from the UI model; the result is cast unchecked, so a wrong T
     * at the caller fails with a ClassCastException only when the value is used.
     */
    @SuppressWarnings("unchecked")
    public <T> T convertToServerModel(UxModel uxModel, @Nullable UxModelPropertyFilter filter) {
        UxModelConverter converter = getUxModelConverterFromUiModel(uxModel);
        T serverModel = (T) converter.convertToServerModel(this, uxModel, filter);
        return serverModel;
    }

    public <T> T convertToServerModel(UxModel uxModel) {
        return convertToServerModel(uxModel, null);
    }

    /**
     * Only stores the id; the schema name is not resolved until getSchemaName is called.
     */
    public void setupPersistentSchema(UxSchemaId schemaId) {
        this.schemaId = schemaId;
    }

    @Nullable
    public UxSchemaId getSchemaId() {
        return this.schemaId;
    }

    /**
     * The name is looked up through the persistent schema service on every call and is not cached,
     * so it follows any change the service reports.
     */
    @Nullable
    public String getSchemaName() {
        if (this.schemaId != null) {
            UxBuilderSchemaService service = getPersistentSchemaService();
            return service.getSchemaName(this.schemaId);
        }

        return null;
    }

    public void setupDimensionTableUUID(String tableUUID) {
        this.dimensionTableUUID = tableUUID;
    }

    @Nullable
    public String getDimensionTableUUID() {
        return this.dimensionTableUUID;
    }

    /**
     * After this call getPropertyAccessorListener returns null until a new listener is set.
     */
    public void clearPropertyAccessorListener() {
        this.propertyAccessorListener = null;
    }

    @Nullable
    public UxModelPropertyAccessorListener getPropertyAccessorListener() {
        return this.propertyAccessorListener;
    }

    public void setPropertyAccessorListener(UxModelPropertyAccessorListener listener) {
        this.propertyAccessorListener = listener;
    }

    /**
     * Once called, isSetupForScriptValidation stays true for the rest of this context's life.
     */
    public void setupForScriptValidation() {
        this.setupForScriptValidation = true;
    }

    public boolean isSetupForScriptValidation() {
        return this.setupForScriptValidation;
    }

    /**
     * Returns null when this request's own directories already belong to a tenant. Otherwise it
     * builds a runtime context for the given tenant from its name and directory, fetches that
     * tenant's docs repository and reads the installed dashboards version with an admin request
     * context. A RuntimeException is logged and also gives null, so null may mean a tenant-scoped
     * request, a failure, or no version reported by the repository.
     */
    @Nullable
    public OlapDocsDashboardsVersion getActiveDashboardsVersion(OlapTenantDefinition tenant) {
        try {
            OlapRuntimeContext globalRuntime = asRuntimeContext();
            OlapDirectoriesResolved globalDirectories = globalRuntime.getDirectoriesResolved();
            // A tenant-scoped request skips the lookup entirely and reports no version.
            if (globalDirectories.getTenant() != null) {
                return null;
            }

            IcCubeServerApplicationContext appContext = getApplicationContext();
            OlapRepositoryManager repositories = appContext.getRepositories();
            OlapRuntimeContext tenantContext = OlapRuntimeContext.create(appContext.getOlapEngineApplicationContext(),
                    new OlapTenant(tenant.getName(),
                            tenant.getDirectory()));

            OlapDocsActualRepository tenantDocs = repositories.getDocsRepository(tenantContext);
            OlapDocsDashboardsVersion tenantDocsVersion = tenantDocs.getInstalledDashboardsVersion(new OlapDocsAdminRequestContext());
            return tenantDocsVersion;
        } catch (RuntimeException exception) {
            OlapLoggers.UX_REQUEST
                    .error("[UX] could not retrieve the Dashboards version",
                            exception);
        }

        return null;
    }

    /**
     * Cluster membership is reported by the request context.
     */
    public boolean isInCluster() {
        return requestContext.isInCluster();
    }

    public boolean isSessionLess() {
        return requestContext.isSessionLess();
    }

    /**
     * The compilation mode is read from the engine properties on each call rather than cached, so
     * a change in those properties shows up on the next call.
     */
    public OlapBuilderJavaViewCompilationMode getJavaViewCompilationMode() {
        OlapEngineRequestContext eContext = requestContext.getOlapEngineRequestContext();
        OlapProperties props = eContext.getOlapEngineProperties();
        return props.getJavaViewCompilationMode();
    }

    public OlapRolePermissions getCurrentPermissions() {
        return requestContext.getCurrentPermissions();
    }

}
