package rallemex.iccube.pub.authorization;

import rallemex.iccube.authorization.definition.role.OlapRoleDefinition;

import org.jetbrains.annotations.Nullable;

/**
 * Gives access to the role definitions (e.g. used as templates by the header authentication).
 */
public interface IOlapRoleDefinitionProvider {

    @Nullable
    OlapRoleDefinition getRoleDefinitionByName(String name);
}
