package rallemex.iccube.pub.principal;

import rallemex.iccube.pub.tenant.OlapTenant;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * A principal the server creates for its own work (scheduler, MDX cache, docs administration, printing).
 */
public class OlapInternalPrincipal extends OlapPrincipal {
    private static final long serialVersionUID = -3358771785569328557L;

    public OlapInternalPrincipal(final String name, final String roleName, @Nullable final Locale locale) {
        this(null, name, roleName, locale);
    }

    public OlapInternalPrincipal(@Nullable final OlapTenant tenant, final String name, final String roleName, @Nullable final Locale locale) {
        super(tenant, name, roleName, locale);
    }

    @Override
    public boolean isInternal() {
        return true;
    }
}
