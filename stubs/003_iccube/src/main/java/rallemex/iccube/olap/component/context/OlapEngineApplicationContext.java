// Stand-in for the OLAP engine's OlapEngineApplicationContext: the engine is not part of this build.
package rallemex.iccube.olap.component.context;

import java.io.File;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.pub.common.IOlapServiceConfiguration;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.olap.executor.IOlapExecutor;
import rallemex.iccube.cluster.master.backup.save.M_BackupManagerContainer;
import rallemex.iccube.housekeeper.M_HouseKeeper;
import rallemex.iccube.cluster.master.local.M_LocalCluster;
import org.jetbrains.annotations.Nullable;
import rallemex.iccube.pub.authentication.OlapAuthenticationServiceException;
import rallemex.iccube.olap.eval.cache.OlapCacheManager;
import rallemex.iccube.directories.OlapClusterConfiguration;
import rallemex.iccube.directories.OlapDirectories;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.info.OlapLixContent;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.component.mdx.OlapMdxAuditManager;
import rallemex.iccube.olap.eval.evaluator.OlapMdxExecutorsManager;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.pub.authorization.IOlapRoleDefinitionProvider;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.tenants.OlapTenantManager;
import rallemex.iccube.configuration.component.OlapUserDefinedProperties;

/**
 * What the engine shares between all requests: configuration, services, managers and the engine
 * component.
 */
public class OlapEngineApplicationContext {

    private final OlapClusterConfiguration clusterConfiguration;
    private final boolean withMultiTenant;
    private final OlapTenantManager tenantManager;
    private final boolean javaMdxActive;
    private final boolean javaMdxNativeActive;
    private final OlapNotificationService notificationService;
    private final OlapRuntime runtime;
    @Nullable
    private final File fileSystemRoot;
    private final OlapDirectories directories;
    private final OlapUserDefinedProperties userDefinedProperties;
    private final IOlapPermissionsService authorizationService;
    private final IOlapServiceConfiguration authorizationServiceConfiguration;
    private final OlapCacheManager cacheManager;
    private final OlapEngineComponent olapEngineComponent;
    private final OlapMdxExecutorsManager mdxExecutorsManager;
    private final IcCubeRequestStatusManager requestStatusManager;
    private final M_BackupManagerContainer backupManager;
    private final M_HouseKeeper houseKeeper;
    private final M_LocalCluster cluster;
    private final OlapMdxAuditManager mdxAuditManager = new OlapMdxAuditManager();
    @Nullable
    private volatile IOlapExecutor taskExecutor;

    public OlapEngineApplicationContext(final OlapClusterConfiguration clusterConfiguration,
                                        final boolean withMultiTenant,
                                        final OlapTenantManager tenantManager,
                                        final boolean javaMdxActive,
                                        final boolean javaMdxNativeActive,
                                        final OlapNotificationService notificationService,
                                        final OlapRuntime runtime,
                                        @Nullable final File fileSystemRoot,
                                        final OlapDirectories directories,
                                        final OlapUserDefinedProperties userDefinedProperties,
                                        final IOlapPermissionsService authorizationService,
                                        final IOlapServiceConfiguration authorizationServiceConfiguration,
                                        final OlapCacheManager cacheManager,
                                        final OlapEngineComponent olapEngineComponent,
                                        final OlapMdxExecutorsManager mdxExecutorsManager,
                                        final IcCubeRequestStatusManager requestStatusManager,
                                        final M_BackupManagerContainer backupManager,
                                        final M_HouseKeeper houseKeeper) throws OlapAuthenticationServiceException {
        this.clusterConfiguration = clusterConfiguration;
        this.withMultiTenant = withMultiTenant;
        this.tenantManager = tenantManager;
        this.javaMdxActive = javaMdxActive;
        this.javaMdxNativeActive = javaMdxNativeActive;
        this.notificationService = notificationService;
        this.runtime = runtime;
        this.fileSystemRoot = fileSystemRoot;
        this.directories = directories;
        this.userDefinedProperties = userDefinedProperties;
        this.authorizationService = authorizationService;
        this.authorizationServiceConfiguration = authorizationServiceConfiguration;
        this.cacheManager = cacheManager;
        this.olapEngineComponent = olapEngineComponent;
        this.mdxExecutorsManager = mdxExecutorsManager;
        this.requestStatusManager = requestStatusManager;
        this.backupManager = backupManager;
        this.houseKeeper = houseKeeper;
        this.cluster = new M_LocalCluster(clusterConfiguration);
    }

    public OlapClusterConfiguration getClusterConfiguration() {
        return clusterConfiguration;
    }

    public boolean isWithMultiTenant() {
        return withMultiTenant;
    }

    public OlapTenantManager getTenants() {
        return tenantManager;
    }

    public boolean isJavaMdxActive() {
        return javaMdxActive;
    }

    public boolean isJavaMdxNativeActive() {
        return javaMdxNativeActive;
    }

    public OlapNotificationService getNotificationService() {
        return notificationService;
    }

    public OlapRuntime getRuntime() {
        return runtime;
    }

    @Nullable
    public File getFileSystemRoot() {
        return fileSystemRoot;
    }

    public OlapDirectories getDirectories() {
        return directories;
    }

    public OlapUserDefinedProperties getUserDefinedProperties() {
        return userDefinedProperties;
    }

    public IOlapPermissionsService getAuthorizationService() {
        return authorizationService;
    }

    public IOlapServiceConfiguration getAuthorizationServiceConfiguration() {
        return authorizationServiceConfiguration;
    }

    public OlapCacheManager getCacheManager() {
        return cacheManager;
    }

    public OlapEngineComponent getOlapEngineComponent() {
        return olapEngineComponent;
    }

    public OlapMdxExecutorsManager getMdxExecutorsManager() {
        return mdxExecutorsManager;
    }

    public IcCubeRequestStatusManager getRequestStatusManager() {
        return requestStatusManager;
    }

    public M_BackupManagerContainer getBackupManager() {
        return backupManager;
    }

    public M_HouseKeeper getHouseKeeper() {
        return houseKeeper;
    }

    public M_LocalCluster getCluster() {
        return cluster;
    }

    public OlapMdxAuditManager getMdxAuditManager() {
        return mdxAuditManager;
    }

    @Nullable
    public IOlapExecutor getTaskExecutor() {
        return taskExecutor;
    }

    public void setTaskExecutor(final IOlapExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    /**
     * The roles as they are when asked (the header authentication keeps this provider from the start).
     */
    public IOlapRoleDefinitionProvider getRoleDefinitions() {
        return name -> authorizationService.getRoleDefinitions().getRoleDefinitionByName(name);
    }

    public int getAuthUserCount() {
        return cacheManager.getSessionCount();
    }

    public int getLoadedSchemaCount(final OlapRuntimeContext context) {
        return olapEngineComponent.getLoadedSchemaCount(context);
    }

    public OlapLixContent getLixContent() {
        return olapEngineComponent.getLixContent();
    }

    public boolean isMissing() {
        return getLixContent().isMissing();
    }

    public boolean isCommunity() {
        return false;
    }

    public boolean isAccessRightsLicensed() {
        return getLixContent().isAccessRightsAvailable();
    }

    /**
     * Every data source kind with a licence; the default ones only without.
     */
    public boolean isAllDataSourcesLicensed() {
        return !isMissing();
    }

    public void onGCActivity(final String name, final long elapsedMS, final long freeM, final long totalM, final long maxM) {
        OlapLoggers.GENERAL.debug("[gc] " + name + " " + elapsedMS + "ms free:" + freeM + "M total:" + totalM + "M max:" + maxM + "M");
    }
}
