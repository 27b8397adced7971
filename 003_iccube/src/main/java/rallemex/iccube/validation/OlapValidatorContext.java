package rallemex.iccube.validation;

import rallemex.common.exception.CdErrorCode;
import rallemex.common.exception.CdErrorLocation;
import rallemex.common.property.CdProperty;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.contextual.OlapContextualErrorManager;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What validators share while validating a definition: the error manager the errors go to.
 */
public class OlapValidatorContext<C extends CdErrorCode, E extends OlapContextualError<C>, M extends OlapContextualErrorManager<C, E>> {

    private final M errorManager;

    public OlapValidatorContext(@NotNull M errorManager) {
        this.errorManager = errorManager;
    }

    public M getErrorManager() {
        return errorManager;
    }

    public void addError(@NotNull C errorCode, @Nullable Serializable... params) {
        errorManager.addError(errorCode, params);
    }

    public void addError(@NotNull CdProperty property, @NotNull C errorCode, @Nullable Serializable... params) {
        addError(property, null, errorCode, params);
    }

    /**
     * An error found while validating the given property (e.g. thrown by its parsing).
     */
    public void addError(@NotNull CdProperty property, @NotNull E error) {
        errorManager.addError(property, error);
    }

    public void addError(@NotNull CdProperty property, @Nullable CdErrorLocation propertyLocation, @NotNull C errorCode, @Nullable Serializable... params) {
        errorManager.addError(property, propertyLocation, errorCode, params);
    }

    /**
     * Whether validation stops (an error found when stopping on the first one).
     */
    public boolean isStopped() {
        return errorManager.isStopped();
    }
}
