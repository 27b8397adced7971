/*
 * Holds the XMLA component settings bound from XML through JAXB annotations and checks them before
 * use. The no-argument constructor serves JAXB, while the four-argument one builds an instance in
 * code with a single filter. validate first runs an overridable pre-validation hook. It then
 * requires a non-blank URL and a non-empty list of non-blank filter entries, raising
 * COMPONENT_IS_MISSING on the first gap.
 */
package rallemex.iccube.server.xmla;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement(name = "xmlaComponentConfiguration")
public class IcCubeXmlaComponentConfiguration {

    /**
     * Defaults apply when the element is absent: -1 for the port and null for the host.
     */
    @XmlElement(name = "tcpPortNumber", required = false)
    private int _tcpPortNumber = -1;

    @XmlElement(name = "tcpHostName", required = false)
    private String _tcpHostName = null;

    @XmlElement(name = "httpUrl", required = true)
    private String httpUrl = "";

    @XmlElement(name = "enableHttpCompression", required = false)
    private boolean enableHttpCompression = false;

    @XmlElement(name = "filter", required = true)
    private List<String> httpFilters;

    public IcCubeXmlaComponentConfiguration() {
    }

    public IcCubeXmlaComponentConfiguration(int tcpPortNumber, String httpUrl, String httpFilter, boolean enableHttpCompression) {
        this.httpUrl = httpUrl;

        // The list is created fresh and holds exactly the one filter given, so validate accepts it
        // only when that filter is non-blank.
        this.httpFilters = new ArrayList<>();
        this.httpFilters.add(httpFilter);

        this.enableHttpCompression = enableHttpCompression;
    }

    public void onPreValidation() throws OlapConfigurationException {
    }

    public void validate() throws OlapConfigurationException {
        onPreValidation();

        if (httpUrl == null || CdStringUtils.isNullOrBlank(httpUrl))
            throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, "url");

        if (httpFilters == null || httpFilters.isEmpty())
            throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, "XMLA authentication filter");

        // Each entry is checked, so a list like ["auth", " "] fails on the second entry even
        // though the list is non-empty.
        for (String httpFilter : httpFilters)
            if (CdStringUtils.isNullOrBlank(httpFilter))
                throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, "XMLA authentication filter");
    }

    /**
     * Surrounding whitespace is dropped, so " /xmla " is returned as "/xmla".
     */
    public String getHttpUrl() {
        return httpUrl.trim();
    }

    public List<String> getHttpFilterConfiguration() {
        return httpFilters;
    }
}
