/*
 * JAXB-bound list of app-header elements. Callers get a non-null list, so they can iterate it
 * directly.
 */
package rallemex.iccube.gwt.server.reporting.component;

import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Collections;
import java.util.List;

@XmlRootElement( name = "app-headers" )
public class OlapReportHeadersConfiguration {

    /**
     * Returned by the component configuration when no app-headers element is present.
     */
    public static final OlapReportHeadersConfiguration EMPTY = new OlapReportHeadersConfiguration();

    @XmlElement( name = "app-header", required = false )
    private List<OlapReportHeaderConfiguration> headers;

    public void validate() throws OlapConfigurationException {
    }

    public List<OlapReportHeaderConfiguration> getHeaders() {
        // The field stays null when the XML has no app-header element. The empty list returned
        // then is immutable; otherwise the bound list itself is returned.
        if ( headers == null ) {
            return Collections.emptyList();
        }
        return headers;
    }
}
