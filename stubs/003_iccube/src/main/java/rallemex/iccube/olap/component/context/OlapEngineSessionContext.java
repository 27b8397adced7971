// Stand-in for the OLAP engine's OlapEngineSessionContext: the engine is not part of this build.
package rallemex.iccube.olap.component.context;

import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.pub.authorization.OlapPermissionsException;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.olap.entity.cmember.IOlapCalculatedMembers;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import java.util.Locale;
import org.jetbrains.annotations.Nullable;
import rallemex.iccube.olap.entity.cmember.OlapCalculatedMemberManager;
import rallemex.iccube.olap.eval.evaluator.OlapMdxExecutors;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.olap.schema.OlapSchemaIncrLoadInfo;
import rallemex.iccube.olap.schema.OlapSchemaLoadPartitionsInfo;
import rallemex.iccube.olap.schema.OlapSchemaUnloadPartitionsInfo;
import rallemex.iccube.olap.eval.script.OlapScriptInformation;
import io.webfolder.cdp.session.Session;

/**
 * A user session of the engine: principal, locale and the session-scoped MDX state.
 */
public class OlapEngineSessionContext {

    private final OlapEngineApplicationContext applicationContext;
    private final boolean sessionLess;
    private final String sessionId;
    private final OlapPrincipal principal;
    private final IOlapContextLoggers loggers;
    private final OlapMdxExecutors mdxExecutors;
    @Nullable
    private volatile OlapTenant userTenant;

    public OlapEngineSessionContext(final OlapEngineApplicationContext applicationContext, final boolean sessionLess,
                                    final String sessionId, final OlapPrincipal principal) {
        this(applicationContext, sessionLess, sessionId, principal, null);
    }

    public OlapEngineSessionContext(final OlapEngineApplicationContext applicationContext, final boolean sessionLess,
                                    final String sessionId, final OlapPrincipal principal, @Nullable final IOlapContextLoggers loggers) {
        this.applicationContext = applicationContext;
        this.sessionLess = sessionLess;
        this.sessionId = sessionId;
        this.principal = principal;
        this.userTenant = principal.getTenant();
        this.loggers = loggers != null ? loggers : OlapDefaultContextLoggers.INSTANCE;
        this.mdxExecutors = applicationContext.getMdxExecutorsManager().getServerDefaultExecutors();
        applicationContext.getCluster().getEngine().onMdxSessionOpened();
    }

    public OlapEngineApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public boolean isSessionLess() {
        return sessionLess;
    }

    public String getSessionId() {
        return sessionId;
    }

    public OlapPrincipal getUser() {
        return principal;
    }

    public String getUserName() {
        return principal.getName();
    }

    public String getUserRoleName() {
        return principal.getRoleName();
    }

    /**
     * The tenant the session works in: the user's own until it is switched for the session.
     */
    @Nullable
    public OlapTenant getUserTenant() {
        return userTenant;
    }

    public void resetUserTenant(@Nullable final OlapTenant tenant) {
        this.userTenant = tenant;
    }

    @Nullable
    public Locale getUserLocale() {
        return principal.getLocale();
    }

    /**
     * The permissions of the user of the session (as the authorization service has them now).
     */
    public OlapRolePermissions getUserPermissions(final OlapRequestId requestId) {
        try {
            return applicationContext.getAuthorizationService().getPermissions(principal);
        } catch (OlapPermissionsException ex) {
            throw new IllegalStateException("request [" + requestId.getId() + "] : no permissions for the user [" + principal.getName() + "]", ex);
        }
    }

    public IOlapContextLoggers getLoggers() {
        return loggers;
    }

    public OlapMdxExecutors getMdxExecutors() {
        return mdxExecutors;
    }

    public boolean isForMdxCacheRebuild() {
        return false;
    }

    /**
     * Session calculated members are created by MDX statements, which this build does not run:
     * the lookup sees the cube's (or schema's) own ones.
     */
    public IOlapCalculatedMembers getCalcMemberManagerForLookup(final OlapSchema schema, final OlapCalculatedMemberManager calcMemberManager) {
        return calcMemberManager;
    }

    public void onSessionDestroyed() {
        applicationContext.getCluster().getEngine().onMdxSessionClosed();
    }

    public void onSchemaUnloaded(final OlapSchema schema) {
    }

    public void onSchemaLoadedOnError(final OlapSchema schema) {
    }

    public void onSchemaIncrLoaded(final OlapEngineRequestContext context, final OlapSchema schema, final OlapSchemaIncrLoadInfo incrLoadInfo) {
    }

    public void onSchemaIncrLoadedOnError(final OlapSchema schema) {
    }

    public void onSchemaPartitionsLoaded(final OlapSchema schema, final OlapSchemaLoadPartitionsInfo loadPartitionsInfo) {
    }

    public void onSchemaPartitionsUnloaded(final OlapSchema schema, final OlapSchemaUnloadPartitionsInfo unloadPartitionsInfo) {
    }

    public void onSchemaPartitionsLoadError(final OlapSchema schema) {
    }

    public void onScriptStatementApplied(final OlapSchema schema, final OlapScriptInformation information) {
    }

    public void onSecurityAllPermissionsRemoved(final OlapSchema schema) {
    }

    public void onSecurityPermissionsSwitched(final OlapEngineRequestContext context, final OlapSchema schema, final IOlapSchemaPermission permission) {
    }
}
