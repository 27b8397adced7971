package rallemex.iccube.authorization.permissions.role;

import rallemex.iccube.authorization.definition.role.OlapRoleDefinition;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorizationx.flat.definition.ai.OlapRoleFlatAIProfile;
import rallemex.iccube.authorizationx.flat.definition.dashboards.OlapRoleFlatDashboardsProfile;
import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsProfile;
import rallemex.iccube.authorizationx.flat.permissions.schema.OlapRoleFlatSchemaRegularPermissionBuilder;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.olap.entity.permissions.OlapSchemasPermissionByName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

/**
 * The permissions of a role (defined or on-the-fly): applications, schemas, dashboards, docs and AI; plus some usage
 * statistics for the administration screens.
 */
public class OlapRolePermissions {

    private final String uuid;

    private final OlapRoleDefinition definition;

    private final boolean onTheFly;

    private final OlapRoleApplicationPermissions applicationPermissions;

    private final OlapRoleFlatSchemaRegularPermissionBuilder schemaPermissions;

    private final IOlapSchemasPermission schemasPermissions;

    private final OlapRoleFlatDashboardsProfile dashboardsPermissions;

    private final @Nullable OlapRoleFlatDocsProfile docsPermissions;

    private final OlapRoleFlatAIProfile aiPermissions;

    private volatile long lastUsedMS;

    private final Map<String, Long> elapsedMS = new TreeMap<>();

    public OlapRolePermissions(final String uuid, final OlapRoleDefinition definition, final boolean onTheFly) {
        final String roleName = String.valueOf(definition.getName());
        this.uuid = uuid;
        this.definition = definition;
        this.onTheFly = onTheFly;
        this.applicationPermissions = new OlapRoleApplicationPermissions(definition.isFullControl(), definition.getApplications());
        this.schemaPermissions = new OlapRoleFlatSchemaRegularPermissionBuilder(roleName, definition.getValidatedSchemasPermissions().getDefinition());
        this.schemasPermissions = new OlapSchemasPermissionByName(this::isSchemaAuthorized);
        this.dashboardsPermissions = definition.getValidatedDashboardsPermissions();
        this.docsPermissions = definition.getValidatedDocsPermissions();
        this.aiPermissions = definition.getValidatedAIPermissions();
    }

    /**
     * The role's UUID; an own UUID for on-the-fly permissions.
     */
    public String getUUID() {
        return uuid;
    }

    public String getRoleName() {
        return String.valueOf(definition.getName());
    }

    public OlapRoleDefinition getDefinition() {
        return definition;
    }

    /**
     * The permissions as named in the MCP (AI) tokens: the role name, with its own UUID for on-the-fly permissions.
     */
    public String getMCPContext() {
        return onTheFly ? getRoleName() + "@" + uuid : getRoleName();
    }

    public boolean isOnTheFly() {
        return onTheFly;
    }

    public boolean isFullControl() {
        return definition.isFullControl();
    }

    public OlapRoleApplicationPermissions getApplicationPermissions() {
        return applicationPermissions;
    }

    public OlapRoleFlatSchemaRegularPermissionBuilder getSchemaPermissions() {
        return schemaPermissions;
    }

    /**
     * The schemas (and within them) the role may access, as the engine applies them.
     */
    public IOlapSchemasPermission getSchemasPermissions() {
        return schemasPermissions;
    }

    public boolean isSchemaAuthorized(final String schemaName) {
        return definition.isFullControl() || schemaPermissions.isSchemaAuthorized(schemaName);
    }

    public OlapRoleFlatDashboardsProfile getDashboardsPermissions() {
        return dashboardsPermissions;
    }

    @Nullable
    public OlapRoleFlatDocsProfile getDocsPermissions() {
        return docsPermissions;
    }

    public OlapRoleFlatAIProfile getAIPermissions() {
        return aiPermissions;
    }

    public void touch() {
        lastUsedMS = System.currentTimeMillis();
    }

    public long getLastUsedMS() {
        return lastUsedMS;
    }

    @Nullable
    public String getLastUsedS() {
        final long lastUsed = lastUsedMS;
        return lastUsed == 0 ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastUsed));
    }

    /**
     * Time spent applying these permissions (e.g. to a schema).
     */
    public void addElapsedMS(final String what, final long ms) {
        synchronized (elapsedMS) {
            elapsedMS.merge(what, ms, Long::sum);
        }
    }

    public long getTotalElapsedMS() {
        synchronized (elapsedMS) {
            long total = 0;
            for (final long ms : elapsedMS.values()) {
                total += ms;
            }
            return total;
        }
    }

    public String getDetailedTotalElapsedMS() {
        synchronized (elapsedMS) {
            final StringBuilder sb = new StringBuilder();
            for (final Map.Entry<String, Long> entry : elapsedMS.entrySet()) {
                sb.append(entry.getKey()).append(" : ").append(entry.getValue()).append(" ms\n");
            }
            return sb.toString();
        }
    }

    public UxPermissions asUxPermissions() {
        return new UxPermissions(uuid, getRoleName(), onTheFly, getLastUsedS(), getTotalElapsedMS());
    }

    public UxPermissionsDetails asUxPermissionsDetails() {
        return new UxPermissionsDetails(uuid, getRoleName(), onTheFly, onTheFly ? getLastUsedS() : null, getTotalElapsedMS(), getDetailedTotalElapsedMS(),
                                        schemaPermissions.getDefinition(), dashboardsPermissions.getDefinition(),
                                        docsPermissions != null ? docsPermissions.getDefinition() : "", aiPermissions.getDefinition());
    }
}
