package rallemex.common.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.stream.StreamSource;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import org.jetbrains.annotations.Nullable;

/**
 * JAXB marshalling of the XML definitions. With validation, anything JAXB reports while reading
 * (e.g. an unknown element or attribute) fails the unmarshalling instead of being ignored.
 */
public class CdXmlUtils {

    private static final Map<List<Class<?>>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

    private CdXmlUtils() {
    }

    public static JAXBContext getContext(Class<?>... classes) throws JAXBException {
        final List<Class<?>> key = Arrays.asList(classes);
        final JAXBContext context = CONTEXTS.get(key);
        if (context != null) {
            return context;
        }
        final JAXBContext created = JAXBContext.newInstance(classes);
        CONTEXTS.put(key, created);
        return created;
    }

    /**
     * Writes the bean as (indented) XML.
     */
    public static void marshall(Writer writer, Object bean, Class<?>... classes) throws JAXBException {
        final Marshaller marshaller = getContext(classes).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.marshal(bean, writer);
    }

    /**
     * Reads the XML file without validation; with no encoding, the one of the XML declaration.
     */
    public static <T> T unmarshall(@Nullable String encoding, File file, Class<?>... classes) throws JAXBException, IOException {
        return unmarshall(false, encoding, file, classes);
    }

    /**
     * Reads the XML file; with no encoding, the one of the XML declaration.
     */
    @SuppressWarnings("unchecked")
    public static <T> T unmarshall(boolean validate, @Nullable String encoding, File file, Class<?>... classes) throws JAXBException, IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            final StreamSource source = encoding != null ? new StreamSource(new InputStreamReader(in, encoding)) : new StreamSource(in);
            source.setSystemId(file);
            return (T) createUnmarshaller(validate, classes).unmarshal(source);
        }
    }

    /**
     * Reads the XML (the file, if any, is where it comes from, for the error messages).
     */
    @SuppressWarnings("unchecked")
    public static <T> T unmarshall(@Nullable File file, Reader reader, Class<?>... classes) throws JAXBException {
        final StreamSource source = new StreamSource(reader);
        if (file != null) {
            source.setSystemId(file);
        }
        return (T) createUnmarshaller(false, classes).unmarshal(source);
    }

    @SuppressWarnings("unchecked")
    public static <T> T unmarshall(String xml, Class<?>... classes) throws JAXBException {
        return (T) createUnmarshaller(false, classes).unmarshal(new StreamSource(new StringReader(xml)));
    }

    private static Unmarshaller createUnmarshaller(boolean validate, Class<?>... classes) throws JAXBException {
        final Unmarshaller unmarshaller = getContext(classes).createUnmarshaller();
        if (validate) {
            unmarshaller.setEventHandler(event -> false);
        }
        return unmarshaller;
    }

    /**
     * The message of the exception, else the one of its linked exception.
     */
    public static String getJAXBMessage(JAXBException ex) {
        if (ex.getMessage() != null) {
            return ex.getMessage();
        }
        final Throwable linked = ex.getLinkedException() != null ? ex.getLinkedException() : ex.getCause();
        if (linked != null && linked.getMessage() != null) {
            return linked.getMessage();
        }
        return ex.toString();
    }
}
