package rallemex.common.exception;

import rallemex.common.babylon.CdLoggingBabylonService;

import org.jetbrains.annotations.Nullable;

/**
 * Unchecked counterpart of CdException.
 */
public class CdRuntimeException extends RuntimeException implements ICdException {
    private static final long serialVersionUID = -1542315938113428470L;

    private final CdError error;

    public CdRuntimeException(String message) {
        this(null, message);
    }

    public CdRuntimeException(@Nullable Throwable cause, String message) {
        super(message, cause);
        this.error = CdError.create(CdErrorCode.UNEXPECTED, message);
    }

    public CdRuntimeException(CdError error) {
        this(null, error);
    }

    public CdRuntimeException(@Nullable Throwable cause, CdError error) {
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

    @Nullable
    public CdErrorLocation getLocation() {
        return error.getLocation();
    }

    @Override
    public String getMessage() {
        final String message = super.getMessage();
        return message != null ? message : error.asFullMessage(CdLoggingBabylonService.INSTANCE);
    }
}
