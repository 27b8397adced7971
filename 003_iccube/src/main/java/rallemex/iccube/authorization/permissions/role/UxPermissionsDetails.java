package rallemex.iccube.authorization.permissions.role;

import org.jetbrains.annotations.Nullable;

/**
 * The details of permissions (of a role in use) for the administration screens.
 */
public class UxPermissionsDetails {

    private final String uuid;
    private final String roleName;
    private final boolean onTheFly;
    private final @Nullable String onTheFlyLastUsedS;
    private final long totalElapsedMS;
    private final String detailedTotalElapsedMS;
    private final String schemaPermsDefinition;
    private final String dashboardsPermsDefinition;
    private final String docsPermsDefinition;
    private final String aiPermsDefinition;

    public UxPermissionsDetails(final String uuid, final String roleName, final boolean onTheFly, @Nullable final String onTheFlyLastUsedS,
                                final long totalElapsedMS, final String detailedTotalElapsedMS, final String schemaPermsDefinition,
                                final String dashboardsPermsDefinition, final String docsPermsDefinition, final String aiPermsDefinition) {
        this.uuid = uuid;
        this.roleName = roleName;
        this.onTheFly = onTheFly;
        this.onTheFlyLastUsedS = onTheFlyLastUsedS;
        this.totalElapsedMS = totalElapsedMS;
        this.detailedTotalElapsedMS = detailedTotalElapsedMS;
        this.schemaPermsDefinition = schemaPermsDefinition;
        this.dashboardsPermsDefinition = dashboardsPermsDefinition;
        this.docsPermsDefinition = docsPermsDefinition;
        this.aiPermsDefinition = aiPermsDefinition;
    }

    public String getUUID() {
        return uuid;
    }

    public String getRoleName() {
        return roleName;
    }

    public boolean isOnTheFly() {
        return onTheFly;
    }

    @Nullable
    public String getOnTheFlyLastUsedS() {
        return onTheFlyLastUsedS;
    }

    public long getTotalElapsedMS() {
        return totalElapsedMS;
    }

    public String getDetailedTotalElapsedMS() {
        return detailedTotalElapsedMS;
    }

    public String getSchemaPermsDefinition() {
        return schemaPermsDefinition;
    }

    public String getDashboardsPermsDefinition() {
        return dashboardsPermsDefinition;
    }

    public String getDocsPermsDefinition() {
        return docsPermsDefinition;
    }

    public String getAIPermsDefinition() {
        return aiPermsDefinition;
    }
}
