package rallemex.iccube.common.lock;

/**
 * A directory lock could not be acquired or released.
 */
public class DirectoryLockException extends Exception {
    private static final long serialVersionUID = 1L;

    public DirectoryLockException(String message) {
        super(message);
    }

    public DirectoryLockException(String message, Throwable cause) {
        super(message, cause);
    }
}
