package rallemex.common.repository;

import rallemex.common.xml.CdXmlUtils;

import java.io.File;
import java.io.Reader;

import jakarta.xml.bind.JAXBException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Reads beans persisted as XML (JAXB) with the given classes; errors are logged.
 */
public abstract class CdXmlBeanRepository<T> {

    protected static final Logger LOGGER = Logger.getLogger("rallemex.repository");

    private final String name;

    private final Class<?>[] classes;

    protected CdXmlBeanRepository(String name, Class<?>[] classes) {
        this.name = name;
        this.classes = classes;
    }

    public String getName() {
        return name;
    }

    /**
     * The bean read from the reader (closed); null on error (logged).
     */
    @Nullable
    protected Object unmarshallBean(@Nullable File file, Reader reader, String errInfo) {
        try (Reader in = reader) {
            return CdXmlUtils.unmarshall(file, in, classes);
        }
        catch (JAXBException | java.io.IOException | RuntimeException ex) {
            reportUnmarshallBeanError(errInfo, ex);
            return null;
        }
    }

    protected void reportUnmarshallBeanError(String errInfo, Exception ex) {
        LOGGER.error("[" + name + "] could not read the XML bean from" + errInfo + " : " + ex.getMessage(), ex);
    }
}
