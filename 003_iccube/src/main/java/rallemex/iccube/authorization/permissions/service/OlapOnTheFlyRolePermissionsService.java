package rallemex.iccube.authorization.permissions.service;

import rallemex.iccube.authorization.definition.application.OlapRoleApplicationsDefinition;
import rallemex.iccube.authorization.definition.role.IOlapRoleDefinition;
import rallemex.iccube.authorization.definition.role.OlapRoleDefinition;
import rallemex.iccube.authorization.definition.role.OlapRoleDefinitions;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.authorization.permissions.role.UxPermissions;
import rallemex.iccube.authorization.permissions.role.UxPermissionsDetails;
import rallemex.iccube.contextual.OlapContextualBigException;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.pub.authorization.OlapMissingRoleException;
import rallemex.iccube.pub.authorization.OlapPermissionsException;
import rallemex.iccube.pub.principal.OlapOnTheFlyPrincipal;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.pub.role.IOlapOnTheFlyRoleDescription;
import rallemex.iccube.request.log.OlapRequestId;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * The default authorization service: the permissions of the roles defined in icCubeRoles.icc-roles (plus the implicit
 * administrator role) and the permissions of the on-the-fly principals (built from a role used as template and kept
 * until deleted).
 */
public class OlapOnTheFlyRolePermissionsService implements IOlapPermissionsService {

    public static final String ADMINISTRATOR = "administrator";

    private final Object lock = new Object();

    private Map<String, OlapRolePermissions> roles = new LinkedHashMap<>();

    private final Map<String, OlapRolePermissions> onTheFly = new ConcurrentHashMap<>();

    private int revisionNumber = -1;

    private OlapRolePermissions administrator = createAdministrator();

    private static OlapRolePermissions createAdministrator() {
        final OlapRoleDefinition definition = new OlapRoleDefinition(ADMINISTRATOR, true,
                new OlapRoleApplicationsDefinition(OlapRoleApplicationsDefinition.createAllPermissionsAsEnabled()), "+schemas");
        return new OlapRolePermissions(String.valueOf(definition.getUUID()), definition, false);
    }

    /**
     * The permissions of the role (full control ones, named after the role, when the roles are not enabled).
     */
    @Nullable
    protected OlapRolePermissions lookupRole(final String roleName) {
        synchronized (lock) {
            final OlapRolePermissions permissions = roles.get(roleName);
            if (permissions == null && ADMINISTRATOR.equals(roleName)) {
                return administrator;
            }
            return permissions;
        }
    }

    @Override
    public void checkUserRole(final OlapPrincipal principal) throws OlapPermissionsException {
        getPermissions(principal).touch();
    }

    @Override
    public OlapRolePermissions getPermissions(final OlapPrincipal principal) throws OlapPermissionsException {
        if (principal instanceof OlapOnTheFlyPrincipal fly) {
            return getOnTheFlyPermissions(principal, fly.getRoleDescription());
        }
        final OlapRolePermissions permissions = lookupRole(principal.getRoleName());
        if (permissions == null) {
            throw new OlapMissingRoleException(principal.getName(), principal.getRoleName());
        }
        return permissions;
    }

    private OlapRolePermissions getOnTheFlyPermissions(final OlapPrincipal principal, final IOlapOnTheFlyRoleDescription<?> description) throws OlapPermissionsException {
        final String key = description.getKey();
        final OlapRolePermissions existing = onTheFly.get(key);
        if (existing != null) {
            return existing;
        }
        synchronized (lock) {
            final OlapRolePermissions template = lookupRole(description.getRoleName());
            if (template == null) {
                throw new OlapMissingRoleException(principal.getName(), description.getRoleName());
            }
            final OlapRoleDefinition definition = template.getDefinition().copyWith(description.getSchemasDefinition(), description.getDashboards(),
                                                                                     description.getDocs(), description.getAI());
            final OlapRolePermissions permissions = new OlapRolePermissions(UUID.randomUUID().toString(), definition, true);
            final OlapRolePermissions previous = onTheFly.putIfAbsent(key, permissions);
            return previous != null ? previous : permissions;
        }
    }

    @Override
    public @Nullable OlapRolePermissions getRolePermissions(final String roleName) {
        return lookupRole(roleName);
    }

    @Override
    public OlapRolePermissions getAdministratorRolePermissions() {
        final OlapRolePermissions permissions = lookupRole(ADMINISTRATOR);
        return permissions != null ? permissions : administrator;
    }

    @Override
    public int getRevisionNumber() {
        synchronized (lock) {
            return revisionNumber;
        }
    }

    @Override
    public OlapRoleDefinitions getRoleDefinitions() {
        final List<OlapRoleDefinition> all = new ArrayList<>();
        synchronized (lock) {
            for (final OlapRolePermissions permissions : roles.values()) {
                all.add(permissions.getDefinition());
            }
        }
        return new OlapRoleDefinitions(all);
    }

    @Override
    public @Nullable OlapRoleDefinition getRoleDefinitionByName(final String name) {
        final OlapRolePermissions permissions = lookupRole(name);
        return permissions != null ? permissions.getDefinition() : null;
    }

    @Override
    public @Nullable OlapRoleDefinition getRoleDefinitionByUUID(final String uuid) {
        synchronized (lock) {
            for (final OlapRolePermissions permissions : roles.values()) {
                if (uuid.equals(permissions.getDefinition().getUUID())) {
                    return permissions.getDefinition();
                }
            }
            return null;
        }
    }

    @Override
    public List<String> getAllRoleNamesForUX(final boolean withAdministrator, final boolean sorted) {
        final List<String> names = new ArrayList<>();
        for (final IOlapRoleDefinition role : getAllRoleDefinitionsForUX(withAdministrator, sorted)) {
            names.add(role.getName());
        }
        return names;
    }

    @Override
    public List<IOlapRoleDefinition> getAllRoleDefinitionsForUX(final boolean withAdministrator, final boolean sorted) {
        final List<IOlapRoleDefinition> all = new ArrayList<>();
        synchronized (lock) {
            for (final OlapRolePermissions permissions : roles.values()) {
                all.add(permissions.getDefinition());
            }
            if (withAdministrator && !roles.containsKey(ADMINISTRATOR)) {
                all.add(administrator.getDefinition());
            }
        }
        if (sorted) {
            all.sort(Comparator.comparing(role -> String.valueOf(role.getName())));
        }
        return all;
    }

    @Override
    public List<UxPermissions> getAllPermissionsForUX() {
        final List<UxPermissions> all = new ArrayList<>();
        synchronized (lock) {
            for (final OlapRolePermissions permissions : roles.values()) {
                all.add(permissions.asUxPermissions());
            }
        }
        for (final OlapRolePermissions permissions : onTheFly.values()) {
            all.add(permissions.asUxPermissions());
        }
        return all;
    }

    @Override
    public @Nullable UxPermissionsDetails getPermissionsDetailsForUX(final String uuid) {
        final OlapRolePermissions permissions = findByUUID(uuid);
        return permissions != null ? permissions.asUxPermissionsDetails() : null;
    }

    @Nullable
    private OlapRolePermissions findByUUID(final String uuid) {
        synchronized (lock) {
            for (final OlapRolePermissions permissions : roles.values()) {
                if (uuid.equals(permissions.getUUID())) {
                    return permissions;
                }
            }
        }
        for (final OlapRolePermissions permissions : onTheFly.values()) {
            if (uuid.equals(permissions.getUUID())) {
                return permissions;
            }
        }
        return null;
    }

    @Override
    public void deleteOnTheFlyPermissions(final String uuid) {
        onTheFly.values().removeIf(permissions -> uuid.equals(permissions.getUUID()));
    }

    @Override
    public void deleteAllOnTheFlyPermissions() {
        onTheFly.clear();
    }

    @Override
    public void applyPermissions(final OlapEngineRequestContext context, final OlapRoleDefinitions definitions) throws OlapContextualBigException {
        setup(definitions);
    }

    @Override
    public void setupApplicationsPermissionsOnStartup(final OlapRequestId requestId, final OlapRoleDefinitions definitions) throws OlapContextualBigException {
        setup(definitions);
    }

    /**
     * Replaces the roles; the on-the-fly permissions built from the previous roles are dropped.
     */
    protected void setup(final OlapRoleDefinitions definitions) {
        final Map<String, OlapRolePermissions> newRoles = new LinkedHashMap<>();
        for (final OlapRoleDefinition definition : definitions.getRoleDefinitions()) {
            final String name = definition.getName();
            if (name == null || newRoles.containsKey(name)) {
                OlapLoggers.AUTHORIZATION.warn("[auth] role ignored (missing or duplicated name) : " + definition);
                continue;
            }
            final String uuid = definition.getUUID() != null ? definition.getUUID() : UUID.randomUUID().toString();
            newRoles.put(name, new OlapRolePermissions(uuid, definition, false));
        }
        synchronized (lock) {
            roles = newRoles;
            revisionNumber++;
            onTheFly.clear();
        }
        OlapLoggers.AUTHORIZATION.info("[auth] roles setup : " + newRoles.keySet());
    }

    @Override
    public void reportDashboardsPermissionsOnStartup(final OlapRequestId requestId) {
        synchronized (lock) {
            for (final OlapRolePermissions permissions : roles.values()) {
                for (final String error : permissions.getDashboardsPermissions().getErrors()) {
                    OlapLoggers.AUTHORIZATION.error("[auth] role [" + permissions.getRoleName() + "] dashboards permissions error : " + error);
                }
            }
        }
    }

    @Override
    public void reportDocsPermissionsOnStartup(final OlapRequestId requestId) {
        synchronized (lock) {
            for (final OlapRolePermissions permissions : roles.values()) {
                if (permissions.getDocsPermissions() == null) {
                    continue;
                }
                for (final String error : permissions.getDocsPermissions().getErrors()) {
                    OlapLoggers.AUTHORIZATION.error("[auth] role [" + permissions.getRoleName() + "] docs permissions error : " + error);
                }
            }
        }
    }

    @Override
    public void setupOnStartupError() {
        synchronized (lock) {
            roles = new LinkedHashMap<>();
            revisionNumber++;
            onTheFly.clear();
        }
    }

    @Override
    public void shutdownNow() {
        onTheFly.clear();
    }
}
