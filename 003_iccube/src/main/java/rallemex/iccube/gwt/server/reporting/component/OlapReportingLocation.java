/*
 * Declares DOCS, the only reporting location, as an XML enum value.
 */
package rallemex.iccube.gwt.server.reporting.component;

import jakarta.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum OlapReportingLocation {
    DOCS
}
