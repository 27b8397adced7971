package rallemex.iccube.configuration;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import org.jetbrains.annotations.Nullable;

/**
 * The "webApp" element of icCube.xml: the servlet context parameters, the session cookie settings
 * and whether the web application keeps no HTTP session.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapWebAppConfiguration {

    @XmlElement(name = "sessionLess", required = false)
    private boolean sessionLess;

    @XmlElement(name = "sessionCookieHttpOnly", required = false)
    private boolean sessionCookieHttpOnly = true;

    @XmlElement(name = "sessionCookieSecure", required = false)
    private boolean sessionCookieSecure;

    /**
     * Strict, Lax or None (empty: not set).
     */
    @Nullable
    @XmlElement(name = "sessionCookieSameSite", required = false)
    private String sessionCookieSameSite;

    @XmlElement(name = "context-param", required = false)
    private List<ContextParam> contextParams = new ArrayList<>();

    public void validate() throws OlapConfigurationException {
        if (sessionCookieSameSite != null && !sessionCookieSameSite.isBlank()
            && !List.of("strict", "lax", "none").contains(sessionCookieSameSite.trim().toLowerCase())) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.INVALID_VALUE, "sessionCookieSameSite", sessionCookieSameSite);
        }
        for (ContextParam param : getContextParams()) {
            if (param.getName() == null || param.getName().isBlank()) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.PROPERTY_IS_MISSING, "context-param/param-name");
            }
        }
    }

    public boolean isSessionLess() {
        return sessionLess;
    }

    public boolean isSessionCookieHttpOnly() {
        return sessionCookieHttpOnly;
    }

    public boolean isSessionCookieSecure() {
        return sessionCookieSecure;
    }

    @Nullable
    public String getSessionCookieSameSite() {
        return sessionCookieSameSite == null || sessionCookieSameSite.isBlank() ? null : sessionCookieSameSite.trim();
    }

    public List<ContextParam> getContextParams() {
        return contextParams != null ? contextParams : new ArrayList<>();
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ContextParam {

        @XmlElement(name = "param-name", required = true)
        private String name;

        @XmlElement(name = "param-value", required = false)
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value != null ? value : "";
        }
    }
}
