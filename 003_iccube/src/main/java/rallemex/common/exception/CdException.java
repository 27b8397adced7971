package rallemex.common.exception;

import rallemex.common.babylon.CdLoggingBabylonService;

import org.jetbrains.annotations.Nullable;

/**
 * Checked exception carrying a CdError. Built from a plain message, the error is an UNEXPECTED one
 * with the message as parameter.
 */
public class CdException extends Exception implements ICdException {
    private static final long serialVersionUID = -3557406541838414457L;

    private final CdError error;

    public CdException(String message) {
        this(null, message);
    }

    public CdException(@Nullable Throwable cause, String message) {
        super(message, cause);
        this.error = CdError.create(CdErrorCode.UNEXPECTED, message);
    }

    public CdException(CdError error) {
        this(null, error);
    }

    public CdException(@Nullable Throwable cause, CdError error) {
        super(null, cause);
        this.error = error;
    }

    @Override
    public CdError getError() {
        return error;
    }

    public CdErrorCode getErrorCode() {
        return error.getCode();
    }

    /**
     * Whether this exception, or one of its causes carrying a CdError, has the given error code.
     */
    public boolean isCausedBy(CdErrorCode code) {
        for (Throwable th = this; th != null; th = th.getCause() != th ? th.getCause() : null) {
            if (th instanceof ICdException cd && code.equals(cd.getError().getCode())) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public CdErrorLocation getLocation() {
        return error.getLocation();
    }

    /**
     * The message given at creation, else the English message of the error.
     */
    @Override
    public String getMessage() {
        final String message = super.getMessage();
        return message != null ? message : error.asFullMessage(CdLoggingBabylonService.INSTANCE);
    }
}
