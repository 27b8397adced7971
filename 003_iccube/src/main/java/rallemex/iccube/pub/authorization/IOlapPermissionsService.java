package rallemex.iccube.pub.authorization;

import rallemex.iccube.authorization.definition.role.IOlapRoleDefinition;
import rallemex.iccube.authorization.definition.role.OlapRoleDefinition;
import rallemex.iccube.authorization.definition.role.OlapRoleDefinitions;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.authorization.permissions.role.UxPermissions;
import rallemex.iccube.authorization.permissions.role.UxPermissionsDetails;
import rallemex.iccube.contextual.OlapContextualBigException;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.request.log.OlapRequestId;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The (pluggable) authorization service: the permissions of the roles (defined and on-the-fly).
 */
public interface IOlapPermissionsService extends IOlapRoleDefinitionProvider {

    /**
     * Checks the principal may log in (its role exists, ...) and prepares its permissions.
     */
    void checkUserRole(OlapPrincipal principal) throws OlapPermissionsException;

    /**
     * The permissions of the principal (its role or its on-the-fly description).
     */
    OlapRolePermissions getPermissions(OlapPrincipal principal) throws OlapPermissionsException;

    @Nullable
    OlapRolePermissions getRolePermissions(String roleName);

    OlapRolePermissions getAdministratorRolePermissions();

    int getRevisionNumber();

    /**
     * The defined roles.
     */
    OlapRoleDefinitions getRoleDefinitions();

    @Nullable
    OlapRoleDefinition getRoleDefinitionByUUID(String uuid);

    /**
     * @param withAdministrator whether the (implicit) administrator role is listed when not defined
     * @param sorted            sorted by name (else as defined)
     */
    List<String> getAllRoleNamesForUX(boolean withAdministrator, boolean sorted);

    /**
     * @param withAdministrator whether the (implicit) administrator role is listed when not defined
     * @param sorted            sorted by name (else as defined)
     */
    List<IOlapRoleDefinition> getAllRoleDefinitionsForUX(boolean withAdministrator, boolean sorted);

    List<UxPermissions> getAllPermissionsForUX();

    @Nullable
    UxPermissionsDetails getPermissionsDetailsForUX(String uuid);

    void deleteOnTheFlyPermissions(String uuid);

    void deleteAllOnTheFlyPermissions();

    /**
     * Replaces the roles with the given (saved) definitions.
     */
    void applyPermissions(OlapEngineRequestContext context, OlapRoleDefinitions definitions) throws OlapContextualBigException;

    void setupApplicationsPermissionsOnStartup(OlapRequestId requestId, OlapRoleDefinitions definitions) throws OlapContextualBigException;

    void reportDashboardsPermissionsOnStartup(OlapRequestId requestId);

    void reportDocsPermissionsOnStartup(OlapRequestId requestId);

    /**
     * The roles could not be set up: only the administrator role is available.
     */
    void setupOnStartupError();

    void shutdownNow();
}
