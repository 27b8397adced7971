package rallemex.iccube.authorizationx.flat.definition.docs;

import rallemex.iccube.authorizationx.definition.docs.IOlapRoleDocsDefinition;
import rallemex.iccube.authorizationx.flat.definition.OlapRoleFlatTextDefinition;

import org.jetbrains.annotations.Nullable;

/**
 * Docs permissions as text (see {@link OlapRoleFlatDocsProfile}).
 */
public class OlapRoleFlatDocsDefinition extends OlapRoleFlatTextDefinition implements IOlapRoleDocsDefinition<OlapRoleFlatDocsProfile> {

    public OlapRoleFlatDocsDefinition() {
    }

    public OlapRoleFlatDocsDefinition(@Nullable final String definition) {
        super(definition);
    }

    /**
     * By default the permissions shared on the docs apply.
     */
    public void setupConstrainedDefaultValues(@Nullable final Object serverModel) {
        setDefinition("+docs");
    }

    @Override
    public OlapRoleFlatDocsProfile createProfile(final String roleName) {
        return new OlapRoleFlatDocsProfile(roleName, getDefinition());
    }
}
