package rallemex.iccube.builder.errors;

import rallemex.iccube.contextual.IOlapContextual;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.contextual.OlapContextualErrorManager;

import java.io.Serializable;

/**
 * Collects the errors of the schema definitions (validation, discovery, refresh...).
 */
public class OlapBuilderErrorManager extends OlapContextualErrorManager<OlapBuilderErrorCode, OlapContextualError<OlapBuilderErrorCode>> {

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

    /**
     * The errors of other definitions (e.g. added while validating) are wrapped as unexpected.
     */
    @Override
    protected OlapBuilderErrorException createErrorException(OlapContextualError<OlapBuilderErrorCode> error) {
        if (error instanceof OlapBuilderError builderError) {
            return new OlapBuilderErrorException(builderError);
        }
        return new OlapBuilderErrorException(new OlapBuilderError(error.getLocation(), OlapBuilderErrorCode.UNEXPECTED_ERROR, String.valueOf(error)));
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
