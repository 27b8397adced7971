package rallemex.iccube.pub.authentication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Setup/refresh error of an authentication service; fatal when the service cannot be used at all.
 */
public class OlapAuthenticationServiceException extends Exception {
    private static final long serialVersionUID = -4717463925617402722L;

    private final boolean fatal;

    private final List<String> errors;

    public OlapAuthenticationServiceException(final boolean fatal, final String message, final Throwable cause) {
        super(message, cause);
        this.fatal = fatal;
        this.errors = Collections.emptyList();
    }

    public OlapAuthenticationServiceException(final boolean fatal, final String message, final List<String> errors) {
        super(message + " : " + errors);
        this.fatal = fatal;
        this.errors = new ArrayList<>(errors);
    }

    public boolean isFatal() {
        return fatal;
    }

    /**
     * The detailed errors (e.g. one per invalid user definition); empty when there is only a cause.
     */
    public List<String> getErrors() {
        return errors;
    }
}
