/*
 * Unchecked exception for expected query failures. It carries a CdError built from an error code
 * and parameters, and its message is that error's full text from the logging translation service.
 */
package rallemex.iccube.ux.common.query;

import rallemex.common.babylon.CdLoggingBabylonService;
import rallemex.common.exception.CdError;
import rallemex.iccube.ux.common.reply.UxErrorCode;

import java.io.Serializable;

/**
 * Indicates expected, internal errors during queries execution
 */
public class UxQueryExpectedException extends RuntimeException {
    private static final long serialVersionUID = 4119940252252060297L;

    private final CdError error;

    public UxQueryExpectedException(UxErrorCode code, Serializable... params) {
        // The error is created twice from the same code and parameters: once for the message text,
        // since super must come first, and once to keep for getError.
        super(CdError.create(code, params).asFullMessage(CdLoggingBabylonService.INSTANCE));
        error = CdError.create(code, params);
    }

    public CdError getError() {
        return error;
    }
}
