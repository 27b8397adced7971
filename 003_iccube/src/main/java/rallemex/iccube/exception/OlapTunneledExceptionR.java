package rallemex.iccube.exception;

import java.io.IOException;

/**
 * Carries an I/O exception through code that cannot throw checked exceptions (e.g. a lambda); the
 * caller catches it and rethrows the actual exception.
 */
public class OlapTunneledExceptionR extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public OlapTunneledExceptionR(IOException actual) {
        super(actual.getMessage(), actual);
    }

    public IOException getActual() {
        return (IOException) getCause();
    }
}
