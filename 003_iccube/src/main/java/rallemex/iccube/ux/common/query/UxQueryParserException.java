/*
 * Checked exception for request parsing failures. It wraps a CdError built from a UxErrorCode and
 * parameters, with an optional cause.
 */
package rallemex.iccube.ux.common.query;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdException;
import rallemex.iccube.ux.common.reply.UxErrorCode;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class UxQueryParserException extends CdException {
    private static final long serialVersionUID = -890673050502073538L;

    public UxQueryParserException(UxErrorCode code, Serializable... params) {
        // The constructor without a cause delegates with a null cause.
        this(null, code, params);
    }

    public UxQueryParserException(@Nullable Throwable cause, UxErrorCode code, Serializable... params) {
        super(cause, CdError.create(code, params));
    }
}
