package rallemex.iccube.builder.errors;

import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.contextual.OlapContextualErrorLocation;

import java.io.Serializable;

/**
 * An error of a schema definition.
 */
public class OlapBuilderError extends OlapContextualError<OlapBuilderErrorCode> {

    private static final long serialVersionUID = 2871403692045571160L;

    public OlapBuilderError(OlapBuilderErrorCode code, Serializable... params) {
        this(null, code, params);
    }

    public OlapBuilderError(OlapContextualErrorLocation location, OlapBuilderErrorCode code, Serializable... params) {
        super(null, location, code, params);
    }

    public static OlapBuilderError create(OlapBuilderErrorCode code, Serializable... params) {
        return new OlapBuilderError(code, params);
    }
}
