package rallemex.iccube.pub.principal;

import rallemex.iccube.pub.tenant.OlapTenant;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * A user authenticated by the authentication service with a role defined in the roles.
 */
public class OlapRegularPrincipal extends OlapPrincipal {
    private static final long serialVersionUID = 4468377620167264398L;

    public OlapRegularPrincipal(final String name, final String roleName, @Nullable final Locale locale) {
        this(null, name, roleName, locale);
    }

    public OlapRegularPrincipal(@Nullable final OlapTenant tenant, final String name, final String roleName, @Nullable final Locale locale) {
        super(tenant, name, roleName, locale);
    }
}
