package rallemex.iccube.server.repository;

/**
 * The path does not exist in the repository; the message is the path in its error form.
 */
public class PathNotFoundException extends RepositoryException {

    public PathNotFoundException() {
    }

    public PathNotFoundException(String message) {
        super(message);
    }
}
