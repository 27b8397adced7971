package rallemex.iccube.builder.errors;

import rallemex.iccube.contextual.IOlapContextual;
import rallemex.iccube.contextual.OlapContextualErrorManager;

import java.io.Serializable;

/**
 * Collects the errors of the schema definitions (validation, discovery, refresh...).
 */
public class OlapBuilderErrorManager extends OlapContextualErrorManager<OlapBuilderErrorCode, OlapBuilderError> {

    private static final String NAME = "schema definitions";

    public OlapBuilderErrorManager() {
        super(NAME);
    }

    public OlapBuilderErrorManager(boolean stopOnError) {
        super(NAME, stopOnError);
    }

    public OlapBuilderErrorManager(Iterable<IOlapContextual> context, boolean stopOnError) {
        super(NAME, context, stopOnError);
    }

    @Override
    protected OlapBuilderErrorException createErrorException(OlapBuilderError error) {
        return new OlapBuilderErrorException(error);
    }

    @Override
    protected OlapBuilderError createError(OlapBuilderErrorCode errorCode, Serializable... params) {
        return new OlapBuilderError(errorCode, params);
    }

    @Override
    protected OlapBuilderError createUnexpectedError(RuntimeException exception) {
        return new OlapBuilderError(OlapBuilderErrorCode.UNEXPECTED_ERROR, exception);
    }
}
