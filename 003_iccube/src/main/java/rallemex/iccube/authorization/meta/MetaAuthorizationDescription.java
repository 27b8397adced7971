package rallemex.iccube.authorization.meta;

import java.io.Serializable;
import java.util.Locale;

/**
 * The schemas permissions (flat text) of a user, e.g. computed from a role template and the request headers.
 */
public class MetaAuthorizationDescription implements Serializable {
    private static final long serialVersionUID = -8213969396393829447L;

    private final String user;

    private final Locale locale;

    private final String roleName;

    private final String schemasPermissions;

    public MetaAuthorizationDescription(final String user, final Locale locale, final String roleName, final String schemasPermissions) {
        this.user = user;
        this.locale = locale;
        this.roleName = roleName;
        this.schemasPermissions = schemasPermissions;
    }

    public String getUser() {
        return user;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getSchemasPermissions() {
        return schemasPermissions;
    }
}
