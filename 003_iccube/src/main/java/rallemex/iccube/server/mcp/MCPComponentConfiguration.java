/*
 * Holds the JAXB-bound "mcp" configuration section: the active flag, URL, authentication filter
 * names, optional address and optional demo section. validate checks the required parts only when
 * the component is active, and delegates to the demo section's own check. The URL is normalised in
 * two ways, one for the MCP message endpoint and one for a servlet mapping pattern. log prints an
 * aligned summary.
 */
package rallemex.iccube.server.mcp;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "mcp")
public class MCPComponentConfiguration {

    /**
     * A missing attribute leaves this null, which isActive treats as active.
     */
    @XmlAttribute(name = "active", required = false)
    private Boolean active;

    @XmlElement(name = "url", required = true)
    private String url;

    @XmlElement(name = "filter", required = true)
    private List<String> filters;

    @XmlElement(name = "address", required = false)
    private String address;

    @XmlElement(name = "demo", required = false)
    @Nullable
    private MCPDemoConfiguration demo;

    protected MCPComponentConfiguration() {} // jakarta

    public MCPComponentConfiguration(Boolean active) {
        this.active = active;
    }

    /**
     * An inactive section is never checked, so it may omit url and filters. An active section
     * needs a non-blank url and at least one filter, and every filter must be non-blank. Each
     * failure throws COMPONENT_IS_MISSING naming the missing part.
     */
    public void validate() throws OlapConfigurationException {
        // check
        if (!isActive()) {
            return;
        }

        if (url == null || CdStringUtils.isNullOrBlank(url)) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"url"});
        }

        if (filters == null || filters.isEmpty()) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"MCP authentication filter"});
        }

        for (String filter : filters) {
            if (CdStringUtils.isNullOrBlank(filter)) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"MCP authentication filter"});
            }
        }

        if (demo != null) {
            demo.validate();
        }

    }

    /**
     * null or true gives true; only an explicit false disables the component.
     */
    public boolean isActive() {
        return active == null || active;
    }

    public String getUrl() {
        return url.trim();
    }

    public String getUrlForMCP() {
        String u = url.trim();

        if (u.endsWith("/")) {
            return u.substring(0, u.length() - 1);
        }

        if (u.endsWith("/*")) {
            return u.substring(0, u.length() - 2);
        }

        return u;
    }

    public String getUrlForServlet() {
        String u = url.trim();

        if (u.endsWith("*")) {
            return u;
        }

        if (u.endsWith("/")) {
            return u + "*";
        }

        return u + "/*";
    }

    public List<String> getFilterConfiguration () {
        return filters;
    }

    /**
     * A blank address is reported as null, so callers see only null or a non-blank value.
     */
    @Nullable
    public String getAddress() {
        return CdStringUtils.isNotNullAndNotBlank(address) ? address : null;
    }

    @Nullable
    public MCPDemoConfiguration getDemo() {
        return demo;
    }

    @Nullable
    public String getDemoS() {
        return demo != null ? demo.asStringForLog() : null;
    }

    /**
     * The label column is right-aligned to the longest label printed. That is "active" (6) when
     * inactive and "address" (7) when active, so "url" prints as "    url". The demo line is
     * printed only when a demo section exists.
     */
    public void log(PrintStream out)   {
        out.println();
        out.println("-- MCP -----");
        out.println();

        if (!isActive()) {
            int maxLen = "active".length();

            out.printf("  %" + maxLen + "s : %s%n", "active", false);
        } else {
            int maxLen = "address".length();

            out.printf("  %" + maxLen + "s : %s%n", "active", true);
            out.printf("  %" + maxLen + "s : %s%n", "url", getUrl());
            out.printf("  %" + maxLen + "s : %s%n", "address", getAddress());

            String demoS = getDemoS();
            if (demoS != null) {
                out.printf("  %" + maxLen + "s : %s%n", "demo", demoS);
            }
        }
    }

}
