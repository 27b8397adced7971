package rallemex.iccube.contextual;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Thrown with every error found validating a definition (the first one as cause).
 */
public class OlapContextualBigException extends Exception {
    private static final long serialVersionUID = 1L;

    private final List<OlapContextualError> errors;

    public OlapContextualBigException(String name, List<? extends OlapContextualError> errors, @Nullable Throwable cause) {
        super(errors.size() + " error(s) in " + name, cause);
        this.errors = new ArrayList<>(errors);
    }

    public List<OlapContextualError> getErrors() {
        return errors;
    }
}
