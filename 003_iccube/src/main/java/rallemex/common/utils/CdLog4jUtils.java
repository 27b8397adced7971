package rallemex.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.log4j.xml.XmlConfigurationFactory;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.crac.Context;
import org.crac.Resource;

/**
 * Set-up of the logging (log4j 2 behind the log4j 1.2 API): console logging at startup, then the
 * log4j.xml of the server (log4j 1.2 or log4j 2 format).
 */
public class CdLog4jUtils {

    /**
     * Set once the logging is shut down.
     */
    public static volatile boolean shutdown;

    /**
     * Closes the log files before a CRaC checkpoint and opens them again after the restore.
     */
    public static final Resource CRAC = new Resource() {
        @Override
        public void beforeCheckpoint(Context<? extends Resource> context) {
            loggerContext().stop();
        }

        @Override
        public void afterRestore(Context<? extends Resource> context) {
            loggerContext().start();
        }
    };

    private CdLog4jUtils() {
    }

    /**
     * Loads and initializes the logging (default console configuration).
     */
    public static void init() {
        LogManager.getRootLogger();
    }

    /**
     * Console logging at the level.
     */
    public static void configure(Level level) {
        Configurator.setRootLevel(level);
    }

    /**
     * Configures the logging from the XML file: log4j 1.2 format (root element log4j:configuration)
     * or log4j 2 format.
     */
    public static void configure(String xmlFile) throws IOException {
        final File file = new File(xmlFile);
        final String content = Files.readString(file.toPath(), StandardCharsets.UTF_8);
        if (content.contains("log4j:configuration")) {
            // as org.apache.log4j.xml.DOMConfigurator, which does it only with log4j1.compatibility
            try (InputStream in = Files.newInputStream(file.toPath())) {
                final Configuration configuration = new XmlConfigurationFactory().getConfiguration(loggerContext(), new ConfigurationSource(in, file));
                Configurator.reconfigure(configuration);
            }
        }
        else {
            loggerContext().setConfigLocation(file.toURI());
        }
    }

    public static synchronized void shutdown() {
        if (shutdown) {
            return;
        }
        shutdown = true;
        LogManager.shutdown();
    }

    private static LoggerContext loggerContext() {
        return (LoggerContext) LogManager.getContext(false);
    }
}
