package rallemex.iccube.authorizationx.flat.definition.ai;

import rallemex.iccube.authorizationx.flat.definition.OlapRoleFlatFeaturesProfile;

import org.jetbrains.annotations.Nullable;

/**
 * The AI features allowed to a role (none unless allowed).
 */
public class OlapRoleFlatAIProfile extends OlapRoleFlatFeaturesProfile<OlapAIFeature> {

    public OlapRoleFlatAIProfile(final String roleName, @Nullable final String definition) {
        super(OlapAIFeature.class, roleName, definition, false);
    }
}
