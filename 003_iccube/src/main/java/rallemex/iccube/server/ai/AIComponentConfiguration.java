/*
 * Holds the AI component settings read by JAXB from an aiComponentConfiguration element:
 * activation flag, URL, authentication filters, AI server address, timeouts and the fake-agent
 * switch. validate checks the required values only when the component is active. log prints them
 * in aligned columns.
 */
package rallemex.iccube.server.ai;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.List;

@XmlRootElement(name = "aiComponentConfiguration")
public class AIComponentConfiguration {

    /**
     * A Boolean so that a missing attribute stays null, which isActive treats as active.
     */
    @XmlAttribute(name = "active", required = false)
    private Boolean active;

    @XmlElement(name = "url", required = true)
    private String url;

    @XmlElement(name = "filter", required = true)
    private List<String> filters;

    @XmlElement(name = "server", required = true)
    private String server;

    /**
     * JAXB leaves these initial values in place when the element is absent, giving defaults of 10
     * and 60 seconds.
     */
    @XmlElement(name = "connectTimeoutS", required = false)
    private int connectTimeoutS = 10;
    @XmlElement(name = "timeoutS", required = false)
    private int timeoutS = 60;

    @XmlElement(name = "fakeAgent", required = false)
    private boolean fakeAgent;

    // Jaxb stuff
    protected AIComponentConfiguration() {
    }

    public AIComponentConfiguration(boolean active) {
        this.active = active;
    }

    /**
     * Checks run in a fixed order (url, filters, server, then the two timeouts), and the first
     * failure throws, so only one problem is reported per call.
     */
    public void validate() throws OlapConfigurationException {
        if (!isActive()) {
            return;
        }
        // Blank counts as missing, so a url of only spaces fails just as a null one does.
        if (url == null || CdStringUtils.isNullOrBlank(url)) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"url"});
        }
        if (filters == null || filters.isEmpty()) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"AI authentication filter"});
        }

        // Every entry must be non-blank; a list holding one blank entry fails with the same
        // missing-filter error as an empty list.
        for (String filter : filters) {
            if (CdStringUtils.isNullOrBlank(filter)) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"AI authentication filter"});
            }
        }

        if (server == null || CdStringUtils.isNullOrBlank(server)) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"server"});
        }

        // Zero or negative values are rejected; connectTimeoutS of 0 gives the message "invalid
        // value for connectTimeoutS [0]".
        if (connectTimeoutS <= 0) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.GENERAL_ERROR, new Serializable[]{"invalid value for connectTimeoutS [" + connectTimeoutS + "]"});
        }

        if (timeoutS <= 0) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.GENERAL_ERROR, new Serializable[]{"invalid value for timeoutS [" + timeoutS + "]"});
        }
    }

    public boolean isActive() {
        // Only an explicit false deactivates; both null and true mean active.
        return active == null || active;
    }

    public String getUrl() {
        // Trims on every read, so leading or trailing spaces from the XML never reach callers; url
        // must have been set.
        return url.trim();
    }

    public List<String> getFilterConfiguration() {
        return filters;
    }

    public String getServer() {
        return server;
    }

    public int getConnectTimeoutS() {
        return connectTimeoutS;
    }

    public int getTimeoutS() {
        return timeoutS;
    }

    public boolean isFakeAgent() {
        return fakeAgent;
    }

    /**
     * The filter list is not printed. An inactive component prints only its active flag.
     */
    public void log(PrintStream out) {
        out.println();
        out.println("-- AI" + " -----");
        out.println();
        if (!isActive()) {
            int maxLen = "active".length();
            out.printf("  %" + maxLen + "s : %s%n", "active", false);
        } else {
            // The longest label sets the column width; a maxLen of 15 gives the format "  %15s :
            // %s%n", which right-aligns each name.
            int maxLen = "connectTimeoutS".length();
            out.printf("  %" + maxLen + "s : %s%n", "active", true);
            out.printf("  %" + maxLen + "s : %s%n", "url", getUrl());
            out.printf("  %" + maxLen + "s : %s%n", "server", getServer());
            out.printf("  %" + maxLen + "s : %s%n", "connectTimeoutS", getConnectTimeoutS());
            out.printf("  %" + maxLen + "s : %s%n", "timeoutS", getTimeoutS());
            out.printf("  %" + maxLen + "s : %s%n", "fakeAgent", isFakeAgent());
        }
    }

}
