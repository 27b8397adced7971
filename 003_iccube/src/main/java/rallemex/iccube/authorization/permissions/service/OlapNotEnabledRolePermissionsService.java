package rallemex.iccube.authorization.permissions.service;

import rallemex.iccube.authorization.definition.application.OlapRoleApplicationsDefinition;
import rallemex.iccube.authorization.definition.role.OlapRoleDefinition;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * The authorization service used when the access rights are not available (not licensed): the roles are not enforced,
 * every role has full control.
 */
public class OlapNotEnabledRolePermissionsService extends OlapOnTheFlyRolePermissionsService {

    private final Map<String, OlapRolePermissions> fullControl = new ConcurrentHashMap<>();

    @Override
    protected @Nullable OlapRolePermissions lookupRole(final String roleName) {
        return fullControl.computeIfAbsent(roleName, name -> {
            final OlapRoleDefinition definition = new OlapRoleDefinition(name, true,
                    new OlapRoleApplicationsDefinition(OlapRoleApplicationsDefinition.createAllPermissionsAsEnabled()), "+schemas");
            return new OlapRolePermissions(String.valueOf(definition.getUUID()), definition, false);
        });
    }
}
