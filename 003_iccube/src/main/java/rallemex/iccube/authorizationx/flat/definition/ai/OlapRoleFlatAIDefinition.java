package rallemex.iccube.authorizationx.flat.definition.ai;

import rallemex.iccube.authorization.definition.role.OlapRoleDefinition;
import rallemex.iccube.authorizationx.definition.ai.IOlapRoleAIDefinition;
import rallemex.iccube.authorizationx.flat.definition.OlapRoleFlatTextDefinition;

import org.jetbrains.annotations.Nullable;

/**
 * AI permissions as text: "+all", "-all", "+Feature", "-Feature" (see {@link OlapAIFeature}).
 */
public class OlapRoleFlatAIDefinition extends OlapRoleFlatTextDefinition implements IOlapRoleAIDefinition<OlapRoleFlatAIProfile> {

    public OlapRoleFlatAIDefinition() {
    }

    public OlapRoleFlatAIDefinition(@Nullable final String definition) {
        super(definition);
    }

    /**
     * Full control roles get every feature, the others none.
     */
    public void setupConstrainedDefaultValues(@Nullable final Object serverModel) {
        final boolean full = serverModel instanceof OlapRoleDefinition role && role.isFullControl();
        setDefinition(full ? "+all" : "-all");
    }

    @Override
    public OlapRoleFlatAIProfile createProfile(final String roleName) {
        return new OlapRoleFlatAIProfile(roleName, getDefinition());
    }
}
