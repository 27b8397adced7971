package rallemex.iccube.authorization.definition.role;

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
}
