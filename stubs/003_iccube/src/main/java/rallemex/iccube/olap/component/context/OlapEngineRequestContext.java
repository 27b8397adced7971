// Stand-in for the OLAP engine's OlapEngineRequestContext: the engine is not part of this build.
package rallemex.iccube.olap.component.context;

import rallemex.iccube.common.IOlapCancellingContext;
import rallemex.iccube.request.status.IcCubeActiveRequestStatus;
import rallemex.iccube.olap.entity.properties.cell.OlapCellProperty;

import rallemex.common.xmla.CdXmlaCaller;
import java.io.File;
import rallemex.iccube.fs.OlapFile;
import java.util.HashMap;
import rallemex.iccube.builder.factory.schema.IOlapBuilderSchemaDefFactory;
import rallemex.iccube.pub.common.IOlapProtocol;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import java.util.List;
import org.joda.time.LocalDate;
import java.util.Locale;
import rallemex.iccube.cluster.master.backup.save.M_BackupManager;
import java.util.Map;
import org.jetbrains.annotations.Nullable;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.builder.OlapBuilderContextMode;
import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.OlapBuilderLoadEntityContext;
import rallemex.iccube.builder.OlapBuilderUnloadEntityContext;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.info.OlapLixContent;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.eval.evaluator.OlapMdxExecutors;
import rallemex.iccube.olap.component.context.cache.OlapMdxResultCacheInfos;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.configuration.component.properties.OlapProperties;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.olap.component.naming.OlapRequestNamesContext;
import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCache;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionError;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionErrorCode;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationRuntimeException;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.olap.schema.OlapSchemaDataUpdate;
import rallemex.iccube.olap.schema.stats.OlapSchemaStats;
import rallemex.iccube.pub.tenant.OlapTenant;
import java.io.Serializable;

/**
 * One request on the engine: session, permissions, locale, the schema it works on and the MDX
 * request properties.
 */
public class OlapEngineRequestContext implements IOlapCancellingContext {

    private final OlapEngineSessionContext sessionContext;
    private final OlapRequestId requestId;
    private volatile OlapRolePermissions permissions;
    @Nullable
    private final Locale locale;
    private final CdXmlaCaller caller;
    private final boolean prepareExecutionMode;
    private final boolean elevated;
    @Nullable
    private OlapTenant userTenant;
    @Nullable
    private IcCubeSchemaAccessLock schemaAccessLock;
    @Nullable
    private IOlapBuilderSchemaDefFactory schemaFactoryForLoad;
    @Nullable
    private OlapSchema loadedSchemaPhaseI;
    private int loadSchemaTask;
    private final Map<OlapBuilderContextMode, OlapBuilderLoadEntityContext> loadEntityContexts = new HashMap<>();
    private final Map<OlapBuilderContextMode, OlapBuilderUnloadEntityContext> unloadEntityContexts = new HashMap<>();
    // MDX request properties
    private boolean reportingMF;
    @Nullable
    private List<OlapCellProperty> requestedCellProperties;
    private boolean forTidyEvaluation;
    @Nullable
    private Integer tidyMaxRowCount;
    @Nullable
    private Integer cellCountMax;
    @Nullable
    private Integer mdxTimeoutS;
    @Nullable
    private Integer timeoutS;
    private int tidyMaxListCount = -1;
    @Nullable
    private OlapMdxResultCacheInfos rebuildMdxResultCacheInfos;

    public OlapEngineRequestContext(final OlapEngineSessionContext sessionContext, final OlapRequestId requestId,
                                    final OlapRolePermissions permissions, @Nullable final Locale locale, final boolean elevated) {
        this(sessionContext, requestId, permissions, locale, CdXmlaCaller.Generic, false, elevated);
    }

    public OlapEngineRequestContext(final OlapEngineSessionContext sessionContext, final OlapRequestId requestId,
                                    final OlapRolePermissions permissions, @Nullable final Locale locale, final CdXmlaCaller caller,
                                    final boolean prepareExecutionMode, final boolean elevated) {
        this.sessionContext = sessionContext;
        this.requestId = requestId;
        this.permissions = permissions;
        this.locale = locale;
        this.caller = caller;
        this.prepareExecutionMode = prepareExecutionMode;
        this.elevated = elevated;
        this.userTenant = sessionContext.getUserTenant();
    }

    // ---- session / application

    public OlapEngineSessionContext getSessionContext() {
        return sessionContext;
    }

    public OlapEngineApplicationContext getApplicationContext() {
        return sessionContext.getApplicationContext();
    }

    public OlapEngineComponent getOlapEngineComponent() {
        return getApplicationContext().getOlapEngineComponent();
    }

    public OlapRuntimeContext asRuntimeContext() {
        return OlapRuntimeContext.create(getApplicationContext(), userTenant);
    }

    public OlapRequestId getRequestId() {
        return requestId;
    }

    public CdXmlaCaller getCaller() {
        return caller;
    }

    public boolean isPrepareExecutionMode() {
        return prepareExecutionMode;
    }

    public boolean isElevated() {
        return elevated;
    }

    public IOlapContextLoggers getLoggers() {
        return sessionContext.getLoggers();
    }

    public IcCubeRequestStatusManager getRequestStatusManager() {
        return getApplicationContext().getRequestStatusManager();
    }

    public OlapMdxExecutors getMdxExecutors() {
        return sessionContext.getMdxExecutors();
    }

    public OlapProperties getOlapEngineProperties() {
        return getOlapEngineComponent().getProperties();
    }

    public OlapBabylonService getBabylonService() {
        return new OlapBabylonService(getLocale());
    }

    public boolean isInCluster() {
        return false;
    }

    public boolean isSessionLess() {
        return sessionContext.isSessionLess();
    }

    // ---- user

    public OlapPrincipal getUser() {
        return sessionContext.getUser();
    }

    public String getUserName() {
        return sessionContext.getUserName();
    }

    public String getUserRoleName() {
        return permissions.getRoleName();
    }

    @Nullable
    public OlapTenant getUserTenant() {
        return userTenant;
    }

    /**
     * Switches the tenant for the rest of the session.
     */
    public void resetUserTenant(@Nullable final OlapTenant tenant) {
        this.userTenant = tenant;
        sessionContext.resetUserTenant(tenant);
    }

    public Locale getLocale() {
        if (locale != null) {
            return locale;
        }
        final Locale userLocale = sessionContext.getUserLocale();
        return userLocale != null ? userLocale : getOlapEngineComponent().getLocale();
    }

    public Locale getLocaleForFormattingNumeric(@Nullable final Locale locale) {
        return locale != null ? locale : getLocale();
    }

    public String getPoweredBy() {
        return "icCube";
    }

    // ---- permissions

    public OlapRolePermissions getCurrentPermissions() {
        return permissions;
    }

    public OlapRoleApplicationPermissions getApplicationPermissions() {
        return permissions.getApplicationPermissions();
    }

    public IOlapSchemasPermission getSchemasPermissions() {
        return permissions.getSchemasPermissions();
    }

    public IOlapSchemaPermission getSchemaPermissions(final OlapSchema schema) {
        return getSchemasPermissions().getSchemaPermissions(this, schema, true);
    }

    public OlapRequestNamesContext getNameContext() {
        return new OlapRequestNamesContext(getLocale());
    }

    public OlapRolePermissions elevateForBuilderPermissions() {
        return getApplicationContext().getAuthorizationService().getAdministratorRolePermissions();
    }

    public OlapEngineRequestContext elevateForBuilder() {
        final OlapEngineRequestContext context = new OlapEngineRequestContext(sessionContext, requestId,
            elevateForBuilderPermissions(), locale, caller, prepareExecutionMode, true);
        context.userTenant = userTenant;
        return context;
    }

    /**
     * The same request seen with the permissions of another role.
     */
    public OlapEngineRequestContext impersonate(final String roleName, @Nullable final Locale locale) {
        final OlapRolePermissions rolePermissions = getApplicationContext().getAuthorizationService().getRolePermissions(roleName);
        if (rolePermissions == null) {
            throw new OlapRoleAuthorizationRuntimeException(new OlapRoleDefinitionError(OlapRoleDefinitionErrorCode.ROLE_MISSING, roleName));
        }
        final OlapEngineRequestContext context = new OlapEngineRequestContext(sessionContext, requestId,
            rolePermissions, locale != null ? locale : this.locale, caller, prepareExecutionMode, false);
        context.userTenant = userTenant;
        return context;
    }

    // ---- licence

    private OlapLixContent lix() {
        return getOlapEngineComponent().getLixContent();
    }

    public boolean isMissing() {
        return lix().isMissing();
    }

    public boolean isCommunity() {
        return getApplicationContext().isCommunity();
    }

    public boolean isAccessRightsLicensed() {
        return lix().isAccessRightsAvailable();
    }

    public boolean isGviLicensed() {
        return lix().isGviAvailable();
    }

    public boolean isMmapFactsLicensed() {
        return lix().isMmapFactsAvailable();
    }

    public boolean isRealTimeLicensed() {
        return lix().isRealTimeAvailable();
    }

    public boolean isIncrLoadLicensed() {
        return !isMissing();
    }

    public boolean isOfflineCubeLicensed() {
        return !isMissing();
    }

    public boolean isSchedulerLicensed() {
        return lix().isSchedulerAvailable();
    }

    public boolean isPerspectivesLicensed() {
        return !isMissing();
    }

    public boolean isTablePartitioningLicensed() {
        return lix().isTablePartitioningAvailable();
    }

    public boolean isFactsPartitioningLicensed() {
        return lix().isFactsPartitioningAvailable();
    }

    public boolean isAllDataSourcesLicensed() {
        return getApplicationContext().isAllDataSourcesLicensed();
    }

    public boolean isReportServerLicensed() {
        return lix().isReportServerAvailable();
    }

    public boolean isPrintServerLicensed() {
        return lix().isPrintServerAvailable();
    }

    public boolean isBackupLicensed() {
        return lix().isBackupAvailable();
    }

    public boolean isAILicensed() {
        return lix().isAIAvailable();
    }

    public boolean isMCPLicensed() {
        return lix().isMCPAvailable();
    }

    public boolean isJavaMdxNativesActivated() {
        return getApplicationContext().isJavaMdxNativeActive();
    }

    // ---- schema life-cycle

    public void setSchemaAccessLock(@Nullable final IcCubeSchemaAccessLock lock) {
        this.schemaAccessLock = lock;
    }

    @Nullable
    public IcCubeSchemaAccessLock getSchemaAccessLock() {
        return schemaAccessLock;
    }

    public void clearAccessReadWriteLock(@Nullable final IcCubeSchemaAccessLock lock) {
        if (this.schemaAccessLock == lock) {
            this.schemaAccessLock = null;
        }
    }

    public void setSchemaFactoryForLoad(final IOlapBuilderSchemaDefFactory factory) {
        this.schemaFactoryForLoad = factory;
    }

    @Nullable
    public IOlapBuilderSchemaDefFactory getSchemaFactoryForLoad() {
        return schemaFactoryForLoad;
    }

    public IOlapBuilderSchemaDefFactory getOrCreateSchemaFactoryForLoad(final File factoryFile) throws OlapBuilderErrorException {
        final IOlapBuilderSchemaDefFactory factory = schemaFactoryForLoad;
        if (factory != null && factory.getXmlFile() != null && factory.getXmlFile().getAbsoluteFile().equals(factoryFile.getAbsoluteFile())) {
            return factory;
        }
        schemaFactoryForLoad = getOlapEngineComponent().unmarshallXmlFactory(asRuntimeContext(), factoryFile);
        return schemaFactoryForLoad;
    }

    /**
     * The deployed definition file of the schema (by name).
     */
    public File getOrCreateSchemaFactoryForLoad(final String schemaName) throws OlapBuilderErrorException {
        final File file = getFactoryFileFromSchemaName(schemaName);
        if (file == null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.SCHEMA_NAME_INVALID, schemaName);
        }
        return file;
    }

    public File getOrCreateSchemaFactoryForRestore(final String schemaName, final String timestamp) throws OlapBuilderErrorException {
        final OlapFile file = getOrCreateBackupManager().getBackupFactoryFile(schemaName, timestamp);
        if (file == null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.IO_ERROR, schemaName + " [backup:" + timestamp + "]");
        }
        return file.__getUnderlying();
    }

    @Nullable
    public File getFactoryFileFromSchemaName(final String schemaName) {
        return getOlapEngineComponent().lookupSchemaFactoryFile(asRuntimeContext(), schemaName);
    }

    public void setLoadedSchemaPhaseI(@Nullable final OlapSchema schema) {
        this.loadedSchemaPhaseI = schema;
    }

    @Nullable
    public OlapSchema getLoadedSchemaPhaseI() {
        return loadedSchemaPhaseI;
    }

    public void setLoadSchemaTask(final int task) {
        this.loadSchemaTask = task;
    }

    public int getLoadSchemaTask() {
        return loadSchemaTask;
    }

    public OlapBuilderLoadEntityContext getOrCreateLoadEntityContext(final OlapBuilderContextMode mode) {
        return loadEntityContexts.computeIfAbsent(mode, m -> new OlapBuilderLoadEntityContext(this, m));
    }

    public OlapBuilderUnloadEntityContext getOrCreateUnloadEntityContext(final OlapBuilderContextMode mode) {
        return unloadEntityContexts.computeIfAbsent(mode, m -> new OlapBuilderUnloadEntityContext(this, m));
    }

    public void setupBuilderLoadExecutors(final boolean forTableBrowsing) {
    }

    public void releaseBuilderLoadExecutors(final boolean forTableBrowsing) {
    }

    public void unfreezeTaskExecutorForSchema() {
    }

    public M_BackupManager getOrCreateBackupManager() {
        return getApplicationContext().getBackupManager().getOrCreateBackupManager(asRuntimeContext());
    }

    @Nullable
    public OlapSchemaDataUpdate getSchemaNullableLastDataUpdate(final String schemaName) {
        final OlapSchema schema = getOlapEngineComponent().lookupLoadedSchema(asRuntimeContext(), schemaName);
        return schema != null ? schema.getLastDataUpdate() : null;
    }

    @Nullable
    public OlapSchemaStats refreshSchemaStatistics(final String schemaName) {
        return getOlapEngineComponent().getLoadedSchemaStatistics(asRuntimeContext(), schemaName);
    }

    public String dumpSchemaIndex(final String schemaName) {
        final OlapSchema schema = getOlapEngineComponent().lookupLoadedSchema(asRuntimeContext(), schemaName);
        return schema == null ? "schema [" + schemaName + "] not loaded" : "schema [" + schemaName + "] : no index (the OLAP engine is not part of this build)";
    }

    // ---- MDX

    public void setupMdxRequestProperties(final boolean reportingMF,
                                          @Nullable final List<OlapCellProperty> requestedCellProperties,
                                          final boolean forTidyEvaluation,
                                          @Nullable final Integer tidyMaxRowCount,
                                          @Nullable final Integer cellCountMax,
                                          @Nullable final Integer mdxTimeoutS,
                                          @Nullable final Integer timeoutS) {
        this.reportingMF = reportingMF;
        this.requestedCellProperties = requestedCellProperties;
        this.forTidyEvaluation = forTidyEvaluation;
        this.tidyMaxRowCount = tidyMaxRowCount;
        this.cellCountMax = cellCountMax;
        this.mdxTimeoutS = mdxTimeoutS;
        this.timeoutS = timeoutS;
    }

    public boolean isReportingMF() {
        return reportingMF;
    }

    @Nullable
    public List<OlapCellProperty> getRequestedCellProperties() {
        return requestedCellProperties;
    }

    public boolean isForTidyEvaluation() {
        return forTidyEvaluation;
    }

    @Nullable
    public Integer getTidyMaxRowCount() {
        return tidyMaxRowCount;
    }

    @Nullable
    public Integer getCellCountMax() {
        return cellCountMax;
    }

    @Nullable
    public Integer getTimeoutS() {
        return mdxTimeoutS != null ? mdxTimeoutS : timeoutS;
    }

    public void setTidyMaxListCount(final int tidyMaxListCount) {
        this.tidyMaxListCount = tidyMaxListCount;
    }

    public int getTidyMaxListCount() {
        return tidyMaxListCount;
    }

    public void setRebuildMdxResultCacheInfos(@Nullable final OlapMdxResultCacheInfos infos) {
        this.rebuildMdxResultCacheInfos = infos;
    }

    @Nullable
    public OlapMdxResultCacheInfos getRebuildMdxResultCacheInfos() {
        return rebuildMdxResultCacheInfos;
    }

    public LocalDate getTodayForResultCache() {
        return LocalDate.now();
    }

    /**
     * Results are cached by the engine's result cache, which is not part of this build.
     */
    @Nullable
    public OlapResultCache getOrCreateResultCache(final IOlapProtocol protocol, final OlapSchema schema) {
        return null;
    }

    @Nullable
    public OlapResultCache getOrCreateResultCacheForAlerts(final OlapSchema schema) {
        return null;
    }

    // ---- request details (logged)

    public void onProgressEvent(final String event, final Serializable... params) {
        getRequestStatusManager().onRequestProgressEvent(requestId, event, params);
    }

    public void onDetailAdded(final String kind, final String detail) {
        OlapLoggers.REQUEST.debug("[" + requestId.getId() + "] " + kind + " " + detail);
    }

    public void onMdxDetailAdded(final String kind, @Nullable final String schemaName, final String mdx) {
        OlapLoggers.REQUEST.debug("[" + requestId.getId() + "] " + kind + " [" + schemaName + "] " + mdx);
    }

    public void onSqlDetailAdded(final String kind, @Nullable final String schemaName, @Nullable final String dataSourceName, final String sql) {
        OlapLoggers.REQUEST.debug("[" + requestId.getId() + "] " + kind + " [" + schemaName + "] [" + dataSourceName + "] " + sql);
    }

    public void onRequestDone() {
        loadEntityContexts.clear();
        unloadEntityContexts.clear();
        schemaFactoryForLoad = null;
        loadedSchemaPhaseI = null;
    }

    // ---- cancelling (the status of the request this context runs for)

    @Nullable
    private IcCubeActiveRequestStatus activeRequestStatus() {
        final String uuid = requestId.getClientUUID();
        return uuid != null ? getRequestStatusManager().getActiveRequestStatus_(uuid) : null;
    }

    @Override
    public boolean isCancelling() {
        final IcCubeActiveRequestStatus status = activeRequestStatus();
        return status != null && status.isCancelling();
    }

    @Override
    public void assertNotCancelling(final String message) {
        final IcCubeActiveRequestStatus status = activeRequestStatus();
        if (status != null) {
            status.assertNotCancelling(message);
        }
    }
}
