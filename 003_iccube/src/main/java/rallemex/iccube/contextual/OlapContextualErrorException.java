package rallemex.iccube.contextual;

import rallemex.common.exception.CdRuntimeException;

import org.jetbrains.annotations.Nullable;

/**
 * Thrown with one error of a definition. Unchecked: the definition models (e.g. the builder
 * schema) throw it from their editing methods without declaring it.
 */
public class OlapContextualErrorException extends CdRuntimeException {
    private static final long serialVersionUID = 1L;

    public OlapContextualErrorException(@Nullable Throwable cause, OlapContextualError<?> error) {
        super(cause, error);
    }
}
