package rallemex.iccube.builder.errors;

import rallemex.common.exception.CdRuntimeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Checked exception carrying all the errors found in a schema definition (the first one is the
 * error of the exception).
 */
public class OlapBuilderErrorsException extends CdRuntimeException {

    private static final long serialVersionUID = -1093760255327064123L;

    private final List<OlapBuilderError> errors;

    public OlapBuilderErrorsException(List<OlapBuilderError> errors) {
        super(errors.get(0));
        this.errors = Collections.unmodifiableList(new ArrayList<>(errors));
    }

    public List<OlapBuilderError> getErrors() {
        return errors;
    }
}
