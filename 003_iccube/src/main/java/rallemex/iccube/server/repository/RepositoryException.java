package rallemex.iccube.server.repository;

/**
 * Error of the docs repository (files and their meta-information).
 */
public class RepositoryException extends Exception {

    public RepositoryException() {
    }

    public RepositoryException(String message) {
        super(message);
    }

    public RepositoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public RepositoryException(Throwable cause) {
        super(cause);
    }
}
