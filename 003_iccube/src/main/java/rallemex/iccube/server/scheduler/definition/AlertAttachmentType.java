/*
 * Attachment kinds for alerts, mapped to XML through JAXB.
 */
package rallemex.iccube.server.scheduler.definition;

import jakarta.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum AlertAttachmentType {

    PDF,
    WIDGET;

}
