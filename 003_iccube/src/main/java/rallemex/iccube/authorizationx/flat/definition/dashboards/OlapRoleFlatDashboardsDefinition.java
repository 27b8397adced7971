package rallemex.iccube.authorizationx.flat.definition.dashboards;

import rallemex.iccube.authorizationx.definition.dashboards.IOlapRoleDashboardsDefinition;
import rallemex.iccube.authorizationx.flat.definition.OlapRoleFlatTextDefinition;

import org.jetbrains.annotations.Nullable;

/**
 * Dashboards permissions as text: "+all", "-all", "+Feature", "-Feature" (see {@link OlapDashboardsFeature}).
 */
public class OlapRoleFlatDashboardsDefinition extends OlapRoleFlatTextDefinition implements IOlapRoleDashboardsDefinition<OlapRoleFlatDashboardsProfile> {

    public OlapRoleFlatDashboardsDefinition() {
    }

    public OlapRoleFlatDashboardsDefinition(@Nullable final String definition) {
        super(definition);
    }

    public void setupConstrainedDefaultValues(@Nullable final Object serverModel) {
        setDefinition("+all");
    }

    @Override
    public OlapRoleFlatDashboardsProfile createProfile(final String roleName) {
        return new OlapRoleFlatDashboardsProfile(roleName, getDefinition());
    }
}
