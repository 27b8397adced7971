package rallemex.iccube.builder.errors;

import rallemex.iccube.contextual.OlapContextualErrorException;

import java.io.Serializable;

/**
 * Checked exception carrying one schema definition error.
 */
public class OlapBuilderErrorException extends OlapContextualErrorException {

    private static final long serialVersionUID = 4096624785409911553L;

    public OlapBuilderErrorException(OlapBuilderError error) {
        this(null, error);
    }

    public OlapBuilderErrorException(Throwable cause, OlapBuilderError error) {
        super(cause, error);
    }

    public OlapBuilderErrorException(Throwable cause, OlapBuilderErrorCode code, Serializable... params) {
        super(cause, asError(code, params));
    }

    public OlapBuilderErrorException(OlapBuilderErrorCode code, Serializable... params) {
        this(asError(code, params));
    }

    private static OlapBuilderError asError(OlapBuilderErrorCode code, Serializable... params) {
        return new OlapBuilderError(code, params);
    }

    @Override
    public OlapBuilderErrorCode getErrorCode() {
        return this.getError().getCode();
    }

    @Override
    public OlapBuilderError getError() {
        return (OlapBuilderError) super.getError();
    }
}
