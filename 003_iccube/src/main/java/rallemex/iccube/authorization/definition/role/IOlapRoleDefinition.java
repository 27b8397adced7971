package rallemex.iccube.authorization.definition.role;

import rallemex.iccube.authorizationx.flat.definition.dashboards.OlapRoleFlatDashboardsProfile;
import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsProfile;

import org.jetbrains.annotations.Nullable;

/**
 * A role as listed in the administration screens.
 */
public interface IOlapRoleDefinition {

    @Nullable
    String getUUID();

    @Nullable
    String getName();

    @Nullable
    String getDescription();

    OlapRoleFlatDashboardsProfile getValidatedDashboardsPermissions();

    /**
     * Null if not defined.
     */
    @Nullable
    OlapRoleFlatDocsProfile getValidatedDocsPermissions();
}
