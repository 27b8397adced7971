/*
 * Holds the optional "demo" sub-section: a token that MCPComponent matches against an incoming
 * value, plus the tenant, user, role and locale used to build the resulting principal. validate
 * requires token, userName and roleName to be non-blank. tenantName and locale may be absent.
 */
package rallemex.iccube.server.mcp;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "demo")
public class MCPDemoConfiguration {

    /**
     * Compared with equals against the presented token string in MCPComponent.createDemoPrincipal.
     */
    @XmlElement(name = "token", required = true)
    private String token;

    /**
     * When blank or unresolvable, the demo principal gets no tenant or is refused; see
     * createDemoPrincipal.
     */
    @XmlElement(name = "tenantName", required = false)
    @Nullable
    private String tenantName;

    @XmlElement(name = "userName", required = true)
    private String userName;

    @XmlElement(name = "roleName", required = true)
    private String roleName;

    /**
     * A locale name parsed by CdLocaleUtils.fromName; null leads to a null locale.
     */
    @XmlElement(name = "locale", required = false)
    @Nullable
    private String locale;

    protected MCPDemoConfiguration() {} // jakarta

    /**
     * Checks in order token, userName, roleName, so only the first missing field is reported.
     */
    public void validate() throws OlapConfigurationException {
        // check

        if (token == null || CdStringUtils.isNullOrBlank(token)) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"token"});
        }

        if (userName == null || CdStringUtils.isNullOrBlank(userName)) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"userName"});
        }

        if (roleName == null || CdStringUtils.isNullOrBlank(roleName)) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"roleName"});
        }

    }

    public String getToken() {
        return token;
    }

    @Nullable
    public String getTenantName() {
        return tenantName;
    }

    public String getUserName() {
        return userName;
    }

    public String getRoleName() {
        return roleName;
    }

    @Nullable
    public String getLocale() {
        return locale;
    }

    /**
     * Joins the fields with dots and leaves out the token. Null fields print as "null", so tenant
     * "t", user "u", role "r" and no locale give "t.u.r.null".
     */
    public String asStringForLog() {
        return tenantName
            + "."
            + userName
            + "."
            + roleName
            + "."
            + locale
            ;
    }

}
