package rallemex.iccube.pub.principal;

import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.pub.utils.ic3CSRFUtils;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * An authenticated user of the server: tenant, name, role, locale and what the authentication left behind
 * (type, header values to re-check, HTTP headers/params to replay e.g. for printing) plus its CSRF token.
 */
public abstract class OlapPrincipal implements Principal, Serializable {
    private static final long serialVersionUID = -7046232458373361407L;

    private final @Nullable OlapTenant tenant;

    private final String name;

    private final String roleName;

    private final Locale locale;

    private final String csrfToken;

    private @Nullable String authType;

    private Map<String, String> authInfo = Collections.emptyMap();

    private @Nullable Map<String, String> authHttpHeaders;

    private @Nullable Map<String, String> authHttpParams;

    protected OlapPrincipal(@Nullable final OlapTenant tenant, final String name, final String roleName, @Nullable final Locale locale) {
        this.tenant = tenant;
        this.name = name;
        this.roleName = roleName;
        this.locale = locale != null ? locale : Locale.ENGLISH;
        this.csrfToken = ic3CSRFUtils.createToken();
    }

    @Override
    public String getName() {
        return name;
    }

    public String getRoleName() {
        return roleName;
    }

    @Nullable
    public OlapTenant getTenant() {
        return tenant;
    }

    @Nullable
    public String getTenantName() {
        return tenant != null ? tenant.getName() : null;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getCSRFToken() {
        return csrfToken;
    }

    public boolean isAdministrator() {
        return "administrator".equals(roleName);
    }

    /**
     * The role the docs are shared with.
     */
    public String getRoleNameForDocs() {
        return roleName;
    }

    public boolean isAnonymous() {
        return false;
    }

    public boolean isInternal() {
        return false;
    }

    @Nullable
    public String getAuthType() {
        return authType;
    }

    public void setAuthType(@Nullable final String authType) {
        this.authType = authType;
    }

    /**
     * The request header values the principal was built from; later requests of the same session must carry the same.
     */
    public Map<String, String> getAuthInfo() {
        return authInfo;
    }

    public OlapPrincipal setAuthInfo(@Nullable final Map<String, String> authInfo) {
        this.authInfo = authInfo != null ? new LinkedHashMap<>(authInfo) : Collections.emptyMap();
        return this;
    }

    @Nullable
    public Map<String, String> getAuthHttpHeaders() {
        return authHttpHeaders;
    }

    /**
     * @param nameValues name, value, name, value, ...
     */
    public void setAuthHttpHeaders(final String[] nameValues) {
        this.authHttpHeaders = toMap(nameValues);
    }

    @Nullable
    public Map<String, String> getAuthHttpParams() {
        return authHttpParams;
    }

    /**
     * @param nameValues name, value, name, value, ...
     */
    public void setAuthHttpParams(final String[] nameValues) {
        this.authHttpParams = toMap(nameValues);
    }

    private static Map<String, String> toMap(final String[] nameValues) {
        final Map<String, String> map = new LinkedHashMap<>();
        for (int ii = 0; ii + 1 < nameValues.length; ii += 2) {
            map.put(nameValues[ii], nameValues[ii + 1]);
        }
        return map;
    }

    /**
     * Short description for the logs (no credentials).
     */
    public String logInfo() {
        return "[" + getClass().getSimpleName() + "] [tenant:" + getTenantName() + "] [user:" + name + "] [role:" + roleName + "] [auth:" + authType + "]";
    }

    @Override
    public String toString() {
        return logInfo();
    }
}
