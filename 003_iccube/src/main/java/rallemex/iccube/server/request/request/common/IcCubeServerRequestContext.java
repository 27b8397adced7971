/*
 * Per-request context that binds one server request to its session and to an OLAP engine request
 * context. Each constructor touches the session and then either builds a new engine context or
 * adopts a given one. The role permissions are fixed at construction. Most getters delegate to the
 * session, its application context or the engine context. Cancellation checks look up the
 * request's active status once, by client UUID, and cache it. Subclasses supply the typed reply.
 */
package rallemex.iccube.server.request.request.common;

import rallemex.common.xmla.CdXmlaCaller;
import rallemex.iccube.authentication.definition.OlapUserDefinition;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationApplicationException;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsProfile;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.builder.ux.meta.UxBuilderMetaInfo;
import rallemex.iccube.common.IOlapCancellingContext;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.component.context.cache.OlapMdxResultCacheInfos;
import rallemex.iccube.olap.component.naming.OlapRequestNamesContext;
import rallemex.iccube.olap.component.schemas.OlapEngineSchemaDefFactoryHelper;
import rallemex.iccube.olap.eval.cache.OlapCacheManager;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.request.IcCubeRequestReply;
import rallemex.iccube.request.status.IcCubeActiveRequestStatus;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.ai.AIComponentConfiguration;
import rallemex.iccube.server.configuration.IcCubeServerProperties;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.gvi.request.common.GviQuery;
import rallemex.iccube.server.loggers.OlapLoggerLevelManager;
import rallemex.iccube.server.mcp.MCPComponent;
import rallemex.iccube.server.mcp.MCPComponentConfiguration;
import rallemex.iccube.server.print.IcCubePrintComponentConfiguration;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;
import rallemex.iccube.tenants.OlapTenantManager;

import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * REQUEST and REPLY let subclasses expose their own request and reply types without casts.
 * Cancellation checks come from IOlapCancellingContext.
 */
@SuppressWarnings("unused")
public abstract class IcCubeServerRequestContext<REQUEST extends IcCubeServerRequest, REPLY extends IcCubeRequestReply>
    implements IOlapCancellingContext {

  /**
   * Session the request runs under. Every constructor calls onTouched on it before storing
   * anything else.
   */
  protected final IcCubeServerSessionContext sessionContext;
  protected final REQUEST request;
  /**
   * Permissions captured once at construction. All of the application, docs, GVI and UX checks
   * below read this field, not the session.
   */
  protected final OlapRolePermissions permissions;
  /**
   * Engine-side context that supplies licensing flags, locale, tenant, name context and runtime
   * context.
   */
  protected final OlapEngineRequestContext olapEngineRequestContext;

  /**
   * Resolved on first use. It is volatile so a status stored by one thread is seen by threads
   * later checking cancellation. It stays null, and is looked up again, until the status manager
   * returns a non-null status.
   */
  @Nullable
  private volatile IcCubeActiveRequestStatus activeRequestStatus;

  /**
   * Uses the session's permissions for this request id and a null locale, via the four-argument
   * constructor.
   */
  protected IcCubeServerRequestContext(
      final IcCubeServerSessionContext sessionContext,
      final REQUEST request
  ) {
    this(
        sessionContext,
        request,
        sessionContext.getUserPermissions(request.getRequestId()),
        null
    );
  }

  /**
   * Builds a fresh engine context from the session's engine session context, the request id, the
   * given permissions and the locale, which may be null. The trailing flag is passed as false.
   */
  protected IcCubeServerRequestContext(
      final IcCubeServerSessionContext sessionContext,
      final REQUEST request,
      final OlapRolePermissions permissions,
      @Nullable final Locale locale
  ) {

    this.sessionContext = sessionContext;
    this.sessionContext.onTouched();
    this.request = request;
    this.permissions = permissions;
    this.olapEngineRequestContext = new OlapEngineRequestContext(
        sessionContext.getOlapEngineSessionContext(),
        request.getRequestId(),
        permissions,
        locale,
        false
    );
  }

  /**
   * Shorthand for the five-argument constructor with the generic XMLA caller and
   * prepareExecutionMode set to false.
   */
  protected IcCubeServerRequestContext(
      final IcCubeServerSessionContext sessionContext,
      final REQUEST request,
      @Nullable final Locale locale
  ) {

    this(sessionContext, request, locale, CdXmlaCaller.Generic, false);
  }

  protected IcCubeServerRequestContext(
      final IcCubeServerSessionContext sessionContext,
      final REQUEST request,
      @Nullable final Locale locale,
      final CdXmlaCaller caller,
      final boolean prepareExecutionMode
  ) {

    this.sessionContext = sessionContext;
    this.sessionContext.onTouched();
    this.request = request;
    // Permissions here are always looked up from the session by request id, not supplied by the
    // caller.
    this.permissions = sessionContext.getUserPermissions(request.getRequestId());
    this.olapEngineRequestContext = new OlapEngineRequestContext(
        sessionContext.getOlapEngineSessionContext(),
        request.getRequestId(),
        permissions,
        locale,
        caller,
        prepareExecutionMode,
        false
    );
  }

  /**
   * Adopts an existing engine context instead of building one. Permissions are read from that
   * context, so the two cannot disagree.
   */
  protected IcCubeServerRequestContext(
      final IcCubeServerSessionContext sessionContext,
      final REQUEST request,
      final OlapEngineRequestContext olapEngineRequestContext
  ) {

    this.sessionContext = sessionContext;
    this.sessionContext.onTouched();
    this.request = request;
    this.permissions = olapEngineRequestContext.getCurrentPermissions();
    this.olapEngineRequestContext = olapEngineRequestContext;
  }

  public boolean isInCluster() {
    return olapEngineRequestContext.isInCluster();
  }

  public Logger getLogger() {
    return request.getLogger();
  }

  public String getLoggerInfo() {
    return request.getLoggerInfo();
  }

  @Nullable
  public String getUserTenantName() {
    // Returns null when the engine context has no tenant for the user.
    final var tenant = getUserTenant();
    return tenant != null ? tenant.getName() : null;
  }

  public String getUserRoleName() {
    return sessionContext.getUserRoleName();
  }

  @Nullable
  public OlapTenant getUserTenant() {
    return olapEngineRequestContext.getUserTenant();
  }

  public void resetUserTenant(
      @Nullable final OlapTenant tenant
  ) {

    olapEngineRequestContext.resetUserTenant(tenant);
  }

  public String getUserName() {
    return sessionContext.getUserName();
  }

  public REQUEST getRequest() {
    return request;
  }

  public OlapRequestId getRequestId() {
    return request.getRequestId();
  }

  public String getRequestClientUUID() {
    return request.getClientUUID();
  }

  /**
   * @return the request id as a string
   */
  public String getIc3RequestId() {
    final var id = getRequestId();
    // Only the numeric id part of the request id is turned into text.
    return String.valueOf(id.getId());
  }

  /**
   * @return the elapsed time in milliseconds since the request start
   */
  public long getIc3ElapsedMS() {
    final var start = request.getStartDate();
    final var startMS = start.getTime();
    // For example, a start time of 1000 ms and a current time of 1250 ms give 250.
    final var elapsedMS = System.currentTimeMillis() - startMS;
    return elapsedMS;
  }

  public abstract REPLY getRequestReply();

  /**
   * Wraps getRequestReply and turns any RuntimeException into null, so completion-status reporting
   * still works when no reply can be built.
   */
  @Nullable
  public REPLY getRequestReplyForCompletionStatus() {
    try {
      return getRequestReply();
    } catch (final RuntimeException ignored) {
      return null;
    }
  }

  /*
  Impl
   */

  @Nullable
  private IcCubeActiveRequestStatus resolveActiveRequestStatus() {

    // There is no locking. Concurrent first callers may each query the manager, and each assigns
    // the field.
    if (activeRequestStatus == null) {
      final var statusManager = getRequestStatusManager();
      // When the session has no status manager, the field stays null and later calls try again.
      if (statusManager != null) {
        activeRequestStatus =
            statusManager.getActiveRequestStatus_(getRequestClientUUID());
      }
    }

    return activeRequestStatus;
  }


  @Override
  public boolean isCancelling() {
    // A request with no resolvable status is treated as not cancelling.
    final var status = resolveActiveRequestStatus();
    if (status != null) {
      return status.isCancelling();
    }
    return false;
  }

  @Override
  public void assertNotCancelling(
      final String message
  ) {

    // A no-op when no status is found. Otherwise the status itself decides whether to throw with
    // the given message.
    final var status = resolveActiveRequestStatus();
    if (status != null) {
      status.assertNotCancelling(message);
    }
  }

  public OlapBabylonService getBabylonService() {
    return olapEngineRequestContext.getBabylonService();
  }

  public IcCubeRequestStatusManager getRequestStatusManager() {
    return sessionContext.getRequestStatusManager();
  }

  public OlapTenantManager getTenantManager() {
    return getApplicationContext().getTenantManager();
  }

  public IcCubeServerSessionContext getSessionContext() {
    return sessionContext;
  }

  public IcCubeServerApplicationContext getApplicationContext() {
    return sessionContext.getApplicationContext();
  }

  public OlapEngineRequestContext getOlapEngineRequestContext() {
    return olapEngineRequestContext;
  }

  public OlapEngineComponent getOlapEngineComponent() {

    final var applicationContext = sessionContext.getApplicationContext();
    return applicationContext.getOlapEngineComponent();
  }

  public Locale getOlapEngineLocale() {

    final var applicationContext = sessionContext.getApplicationContext();
    return applicationContext.getOlapEngineLocale();
  }

  public MCPComponent getMCPComponent() {
    final var applicationContext = sessionContext.getApplicationContext();
    return applicationContext.getMCPComponent();
  }

  /**
   * Returns true for administrators, or when the server setting allows editing own roles.
   * Otherwise it returns false if the uuid matches any role assigned to the user, or if the user
   * or role data cannot be checked. Example: a non-admin with the setting on and roles [A, B],
   * where B's UUID equals uuid, gets false at B.
   */
  public boolean canEditOwnsRole(@Nullable final String uuid) {

    // 1. admin -> true
    if (isAdministrator()) return true;
    // 2. editing own roles not disabled at server level -> true
    final IcCubeServerProperties props = getServerProperties();
    final boolean disableEditOwnsRole = props.isDisableEditOwnsRole();
    // When the server does not disable it, any user may edit roles, whatever the uuid.
    if (!disableEditOwnsRole) {
      return true;
    }

    // 3. check assigned roles
    // use user definition to access assigned roles
    if (uuid == null) return false;
    // A null uuid has already been refused. The user definition is looked up by the session's user
    // name in the authentication service.
    final IOlapAuthenticationService auth = getApplicationContext().getAuthenticationService();
    final String userName = getUserName();
    final OlapUserDefinition userDefinition = auth.getUserDefinitionByName(userName);
    if (userDefinition == null) {
      return false;
    }

    // get all assigned roles
    final IOlapPermissionsService perms = getRolePermissionsService();
    final List<String> roleNames = userDefinition.getRoles();
    if (roleNames == null || roleNames.isEmpty()) {
      // no assigned roles -> false
      return false;
    }
    // Roles are checked in assigned order. A missing role or a null role UUID ends the loop with
    // false, even when later roles would not match.
    for (final String roleName : roleNames) {
      final OlapRolePermissions role = perms.getRolePermissions(roleName);
      if (role == null) {
        // null for assigned role is weird, take the safe path
        return false;
      }
      final String roleUUID = role.getDefinition().getUUID();
      if (roleUUID == null) {
        // missing UUID is weird, take the safe path
        return false;
      }
      // if the uuid is one of the assigned roles -> forbidden
      if (roleUUID.equals(uuid)) {
        // A match on any assigned role refuses the edit.
        return false;
      }
    }

    // 4. no interdictions from 1..3 -> true
    return true;
  }

  public IOlapPermissionsService getRolePermissionsService() {
    return sessionContext.getRolePermissionsService();
  }

  @Nullable
  public IcCubePrintService getPrintService() {
    return sessionContext.getPrintService();
  }

  @Nullable
  public IcCubePrintComponentConfiguration getPrintConfiguration() {
    return sessionContext.getPrintConfiguration();
  }

  public boolean isAIActive() {
    // The licence is tested first. Because of short-circuiting, the AI configuration is not read
    // when unlicensed.
    return isAILicensed() && getAIConfiguration().isActive();
  }


  public boolean isMCPActive() {
    // Same pattern as isAIActive: licence first, then the MCP configuration's active flag.
    return isMCPLicensed() && getMCPConfiguration().isActive();
  }

  public OlapNotificationService getNotificationService() {

    // Reached through the engine context's application context, not through the session.
    final var olapContext = olapEngineRequestContext.getApplicationContext();
    return olapContext.getNotificationService();
  }

  public IcCubeServerProperties getServerProperties() {
    return sessionContext.getServerProperties();
  }

  public UxBuilderMetaInfo getBuilderMetaInfo() {

    final var repository = getOlapEngineComponent().getBuilderMetaInformationRepository();
    return repository.getUxMetaInfo();
  }

  public OlapCacheManager getCacheManager() {
    return sessionContext.getCacheManager();
  }

  public OlapEngineSchemaDefFactoryHelper getDeployedSchemaDefFactoryHelper() {
    // The session builds the helper from this request's runtime context.
    return sessionContext.getDeployedSchemaDefFactoryHelper(asRuntimeContext());
  }

  public OlapLoggerLevelManager getLoggerLevelManager() {
    return sessionContext.getLoggerLevelManager();
  }

  @Nullable
  public OlapFileSystem getLogRoot() {
    return sessionContext.getLogRoot();
  }

  // User permissions. Handle server level permissions

  public OlapRolePermissions getCurrentPermissions() {
    return permissions;
  }

  @Nullable
  public OlapRoleFlatDocsProfile getCurrentUserDocsPermissions() {

    // Docs permissions come from the permissions captured at construction and may be null.
    final var perms = permissions.getDocsPermissions();
    return perms;
  }

  public boolean isSuperAdministrator() {

    final var directories = asRuntimeContext().getDirectoriesResolved();
    // Requires an administrator whose resolved directories have no tenant. An administrator
    // working inside a tenant gets false.
    return isAdministrator() && directories.getTenant() == null;
  }

  /**
   * see {@link IcCubeServerSessionContext#isAdministrator()}
   */
  public boolean isAdministrator() {
    return sessionContext.isAdministrator();
  }

  /**
   * see {@link IcCubeServerSessionContext#isAnonymous()}
   */
  public boolean isAnonymous() {
    return sessionContext.isAnonymous();
  }

  public boolean isDocEditor() {

    final var applicationPermissions = permissions.getApplicationPermissions();
    // This check and the ones below read the application permissions of the permissions captured
    // at construction.
    return applicationPermissions.isReportDocManagementEditorEnabled();
  }

  public boolean isDocAdministrator() {

    final var applicationPermissions = permissions.getApplicationPermissions();
    return applicationPermissions.isReportDocManagementAdministratorEnabled();
  }

  public boolean isReportAppCreator() {

    final var applicationPermissions = permissions.getApplicationPermissions();
    return applicationPermissions.isReportDashboardApplicationCreateEnabled();
  }

  public boolean isGviApplicationAuthorized() {

    final var applicationPermissions = permissions.getApplicationPermissions();
    return applicationPermissions.isGviEnabled();
  }

  public void assertGviApplicationAuthorized(
      final GviQuery gviQuery
  ) throws OlapRoleAuthorizationException {

    // The GVI permission is tried first. When it is refused, a query for the MDX console gets a
    // second chance through the MDX IDE permission.
    final var applicationPermissions = permissions.getApplicationPermissions();
    try {
      applicationPermissions.assertGviEnabled();
    } catch (final OlapRoleAuthorizationApplicationException ex) {
      // if not authorized for gvi, the user can still execute gvi for the mdx ide console
      if (!gviQuery.isForMdxConsole()) {
        // Queries that are not for the MDX console rethrow the original GVI refusal.
        throw ex;
      }
      // use mdx ide permission for mdx ide console queries
      applicationPermissions.assertMdxIdeEnabled();
    }
  }

  public boolean isUxApplicationAuthorized() {

    final var applicationPermissions = permissions.getApplicationPermissions();
    return applicationPermissions.isUxEnabled();
  }

  public void assertUxApplicationAuthorized() throws OlapRoleAuthorizationException {

    final var applicationPermissions = permissions.getApplicationPermissions();
    // Throws when the role does not enable UX. Nothing is returned.
    applicationPermissions.assertUxEnabled();
  }

  // Request options handling

  public boolean isSessionLess() {
    // This flag and the licensing flags below are passed straight through from the engine context.
    return olapEngineRequestContext.isSessionLess();
  }

  public boolean isCreateOfflineOnly() {
    return request.isCreateOfflineOnly();
  }

  public boolean isAccessRightsLicensed() {
    return olapEngineRequestContext.isAccessRightsLicensed();
  }

  public boolean isGviLicensed() {
    return olapEngineRequestContext.isGviLicensed();
  }

  public boolean isMmapFactsLicensed() {
    return olapEngineRequestContext.isMmapFactsLicensed();
  }

  public boolean isRealTimeLicensed() {
    return olapEngineRequestContext.isRealTimeLicensed();
  }

  public boolean isIncrLoadLicensed() {
    return olapEngineRequestContext.isIncrLoadLicensed();
  }

  public boolean isOfflineCubeLicensed() {
    return olapEngineRequestContext.isOfflineCubeLicensed();
  }

  public boolean isSchedulerLicensed() {
    return olapEngineRequestContext.isSchedulerLicensed();
  }

  public boolean isPerspectivesLicensed() {
    return olapEngineRequestContext.isPerspectivesLicensed();
  }

  public boolean isTablePartitioningLicensed() {
    return olapEngineRequestContext.isTablePartitioningLicensed();
  }

  public boolean isFactsPartitioningLicensed() {
    return olapEngineRequestContext.isFactsPartitioningLicensed();
  }

  public boolean isAllDataSourcesLicensed() {
    return olapEngineRequestContext.isAllDataSourcesLicensed();
  }

  public boolean isReportServerLicensed() {
    return olapEngineRequestContext.isReportServerLicensed();
  }

  public boolean isPrintServerLicensed() {
    return olapEngineRequestContext.isPrintServerLicensed();
  }

  public boolean isBackupLicensed() {
    return olapEngineRequestContext.isBackupLicensed();
  }

  public boolean isAILicensed() {
    return olapEngineRequestContext.isAILicensed();
  }

  public boolean isMCPLicensed() {
    return olapEngineRequestContext.isMCPLicensed();
  }

  public boolean isCommunity() {
    return olapEngineRequestContext.isCommunity();
  }

  public boolean isMissing() {
    return olapEngineRequestContext.isMissing();
  }

  public String getPoweredBy() {
    return olapEngineRequestContext.getPoweredBy();
  }

  /**
   * Final, so subclasses cannot replace the engine context's name context.
   */
  public final OlapRequestNamesContext getNameContext() {
    return olapEngineRequestContext.getNameContext();
  }

  public Locale getLocale() {
    return olapEngineRequestContext.getLocale();
  }

  public Locale getLocaleForFormattingNumeric(
      final Locale locale
  ) {
    // The engine context decides which locale to use for numeric formatting, starting from the
    // given one.
    return olapEngineRequestContext.getLocaleForFormattingNumeric(locale);
  }

  @Nullable
  public OlapMdxResultCacheInfos getRebuildMdxResultCacheInfos() {
    return olapEngineRequestContext.getRebuildMdxResultCacheInfos();
  }

  public boolean isJavaMdxNativesActivated() {
    return olapEngineRequestContext.isJavaMdxNativesActivated();
  }

  /**
   * Also used here by getDeployedSchemaDefFactoryHelper and isSuperAdministrator.
   */
  public OlapRuntimeContext asRuntimeContext() {
    return olapEngineRequestContext.asRuntimeContext();
  }

  /**
   * T is inferred at the call site. No type check is made here, and a missing attribute may give
   * null.
   */
  @Nullable
  public <T> T getServletContextAttribute(
      final String name
  ) {
    final var appContext = getApplicationContext();
    return appContext.getServletContextAttribute(name);
  }

  /**
   * Comes from the application context. isAIActive reads its active flag only after the AI licence
   * check passes.
   */
  public AIComponentConfiguration getAIConfiguration() {
    final var appContext = getApplicationContext();
    return appContext.getAIConfiguration();
  }

  public MCPComponentConfiguration getMCPConfiguration() {
    final var appContext = getApplicationContext();
    return appContext.getMCPConfiguration();
  }

}
