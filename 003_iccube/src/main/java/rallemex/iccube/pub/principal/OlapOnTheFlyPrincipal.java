package rallemex.iccube.pub.principal;

import rallemex.iccube.pub.role.IOlapOnTheFlyRoleDescription;
import rallemex.iccube.pub.tenant.OlapTenant;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * A user whose permissions are given with the request (e.g. HTTP headers) instead of a role definition.
 */
public class OlapOnTheFlyPrincipal extends OlapPrincipal {
    private static final long serialVersionUID = 5580101932606853826L;

    private final IOlapOnTheFlyRoleDescription<?> roleDescription;

    public OlapOnTheFlyPrincipal(@Nullable final OlapTenant tenant, final String name, @Nullable final Locale locale, final IOlapOnTheFlyRoleDescription<?> roleDescription) {
        super(tenant, name, roleDescription.getRoleName(), locale);
        this.roleDescription = roleDescription;
    }

    /**
     * The docs role given with the request ("docs-role-is-role-name": the role).
     */
    @Override
    public String getRoleNameForDocs() {
        final String docsRole = roleDescription.getDocsRoleName();
        return docsRole == null || "docs-role-is-role-name".equals(docsRole) ? getRoleName() : docsRole;
    }

    public IOlapOnTheFlyRoleDescription<?> getRoleDescription() {
        return roleDescription;
    }
}
