package rallemex.iccube.authorizationx.flat.definition.dashboards;

import rallemex.iccube.authorizationx.flat.definition.OlapRoleFlatFeaturesProfile;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The dashboards editor features of a role (all unless denied).
 */
public class OlapRoleFlatDashboardsProfile extends OlapRoleFlatFeaturesProfile<OlapDashboardsFeature> {

    public OlapRoleFlatDashboardsProfile(final String roleName, @Nullable final String definition) {
        super(OlapDashboardsFeature.class, roleName, definition, true);
    }

    public Set<OlapDashboardsFeature> getDeniedFeatures() {
        final EnumSet<OlapDashboardsFeature> denied = EnumSet.allOf(OlapDashboardsFeature.class);
        denied.removeAll(getAllowedFeatures());
        return denied;
    }
}
