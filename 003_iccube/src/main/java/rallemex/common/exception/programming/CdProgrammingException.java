package rallemex.common.exception.programming;

/**
 * A programming error (broken internal invariant), never an expected user error.
 */
public class CdProgrammingException extends RuntimeException {
    private static final long serialVersionUID = 6470516455335000236L;

    public CdProgrammingException(String message) {
        super(message);
    }

    public CdProgrammingException(String message, Throwable cause) {
        super(message, cause);
    }
}
