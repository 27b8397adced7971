package rallemex.iccube.gwt.server.common;

import java.io.File;

/**
 * Base abstract class of olap Xml definition repo persistence manager.
 *
 */
public abstract class OlapXmlDefinitionRepositoryPersistenceManager {

    /**
     * Thrown when a corrupted file is met.
     */
    public static class CorruptedFile extends RuntimeException {

        private static final long serialVersionUID = 1799974210363736964L;

        /**
         * Records the file found corrupted so callers can report or handle it.
         */
        private final File file;

        public CorruptedFile(String message, File file) {
            super(message);
            this.file = file;
        }

        public File getFile() {
            return file;
        }
    }
}
