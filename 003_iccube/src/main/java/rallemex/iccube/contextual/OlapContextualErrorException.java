package rallemex.iccube.contextual;

import rallemex.common.exception.CdException;

import org.jetbrains.annotations.Nullable;

/**
 * Thrown with one error of a definition.
 */
public class OlapContextualErrorException extends CdException {
    private static final long serialVersionUID = 1L;

    public OlapContextualErrorException(@Nullable Throwable cause, OlapContextualError<?> error) {
        super(cause, error);
    }
}
