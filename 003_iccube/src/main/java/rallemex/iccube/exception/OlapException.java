package rallemex.iccube.exception;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdException;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Checked error of the OLAP server: an error code with its message parameters.
 */
public class OlapException extends CdException {
    private static final long serialVersionUID = 1L;

    public OlapException(OlapErrorCode code, Serializable... params) {
        this(null, code, params);
    }

    public OlapException(@Nullable Throwable cause, OlapErrorCode code, Serializable... params) {
        super(cause, CdError.create(code, params));
    }

    public OlapException(CdError error) {
        super(error);
    }
}
