// Stand-in for the OLAP engine's OlapEvaluationException: the engine is not part of this build.
package rallemex.iccube.olap.eval.exception;

import java.io.Serializable;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorCode;
import rallemex.common.exception.CdRuntimeException;

/**
 * An MDX evaluation error.
 */
public class OlapEvaluationException extends CdRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * The message of an evaluation asked of this build, whose MDX engine is not part of it.
     */
    public static final String NOT_AVAILABLE = "the MDX engine is not part of this build";

    public OlapEvaluationException(final String message) {
        super(message);
    }

    public OlapEvaluationException(final CdErrorCode code, final Serializable... params) {
        super(CdError.create(code, params));
    }
}
