package rallemex.iccube.notification.definition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;

/**
 * The content of icCube-notification.xml: the transport services and, for each server event
 * (serverReady, internalError, licenseExpiry, schemaLoadError, schemaFullLoad, ...), the e-mail
 * addresses it is sent to (comma separated).
 */
@XmlRootElement(name = "icCubeNotification")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapNotificationServiceDefinition {

    @XmlElement(name = "transportService", required = false)
    private List<OlapNotificationTransportServiceDefinition> services = new ArrayList<>();

    @XmlElement(name = "event", required = false)
    private List<Event> events = new ArrayList<>();

    @XmlTransient
    @Nullable
    private File file;

    public static OlapNotificationServiceDefinition parseFromXml(File xml) throws IOException, JAXBException {
        if (!xml.isFile()) {
            throw new IOException("missing file [" + xml.getAbsolutePath() + "]");
        }
        final OlapNotificationServiceDefinition definition = (OlapNotificationServiceDefinition)
            JAXBContext.newInstance(OlapNotificationServiceDefinition.class).createUnmarshaller().unmarshal(xml);
        definition.file = xml;
        return definition;
    }

    @Nullable
    public File getFile() {
        return file;
    }

    public List<OlapNotificationTransportServiceDefinition> getServices() {
        return services;
    }

    public List<Event> getEvents() {
        return events != null ? events : new ArrayList<>();
    }

    /**
     * The addresses of an event (comma separated); null when the event is not notified.
     */
    @Nullable
    public String getEventTo(String name) {
        for (Event event : getEvents()) {
            if (name.equals(event.name)) {
                return event.to;
            }
        }
        return null;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Event {

        @XmlAttribute(name = "name", required = true)
        String name;

        @XmlAttribute(name = "to", required = true)
        String to;

        public String getName() {
            return name;
        }
    }
}
