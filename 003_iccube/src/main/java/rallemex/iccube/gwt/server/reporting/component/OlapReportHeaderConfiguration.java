package rallemex.iccube.gwt.server.reporting.component;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * One HTTP header (name and value) added to the replies of the reporting application.
 */
@XmlRootElement( name = "app-header" )
public class OlapReportHeaderConfiguration {

    @XmlElement( name = "name", required = true )
    private String name;

    @XmlElement( name = "value", required = true )
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
