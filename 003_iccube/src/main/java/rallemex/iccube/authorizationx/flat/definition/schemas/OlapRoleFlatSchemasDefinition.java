package rallemex.iccube.authorizationx.flat.definition.schemas;

import rallemex.iccube.authorizationx.definition.schemas.IOlapRoleSchemasDefinition;
import rallemex.iccube.authorizationx.flat.definition.OlapRoleFlatTextDefinition;
import rallemex.iccube.authorizationx.flat.permissions.schema.OlapRoleFlatSchemaRegularPermissionBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * Schemas permissions as text (see {@link OlapRoleFlatSchemaRegularPermissionBuilder}).
 */
public class OlapRoleFlatSchemasDefinition extends OlapRoleFlatTextDefinition implements IOlapRoleSchemasDefinition<OlapRoleFlatSchemaRegularPermissionBuilder> {

    public OlapRoleFlatSchemasDefinition() {
    }

    public OlapRoleFlatSchemasDefinition(@Nullable final String definition) {
        super(definition);
    }

    @Override
    public OlapRoleFlatSchemaRegularPermissionBuilder createPermissionBuilder(final String roleName) {
        return new OlapRoleFlatSchemaRegularPermissionBuilder(roleName, getDefinition());
    }
}
