package rallemex.iccube.validation;

import rallemex.iccube.contextual.IOlapContextual;

import org.jetbrains.annotations.Nullable;

/**
 * Validates an object (me) of a definition within its owner; the errors found are located at the
 * object when it is contextual. Nothing is validated once the context is stopped.
 */
public abstract class OlapValidator<CONTEXT extends OlapValidatorContext, PARENT, CHILD> {

    public void validate(CONTEXT context, @Nullable PARENT owner, CHILD me) {
        if (context.isStopped()) {
            return;
        }
        final boolean contextual = me instanceof IOlapContextual;
        if (contextual) {
            context.getErrorManager().pushContext((IOlapContextual) me);
        }
        try {
            doValidate(context, owner, me);
        } finally {
            if (contextual) {
                context.getErrorManager().popContext();
            }
        }
    }

    protected abstract void doValidate(CONTEXT context, @Nullable PARENT owner, CHILD me);
}
