package rallemex.iccube.contextual;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorCode;
import rallemex.common.exception.CdErrorLocation;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * An error of a definition, located in it (see OlapContextualErrorLocation) and possibly wrapping
 * the error it comes from (e.g. an MDX error in an expression of the definition). An error added
 * without location to an error manager gets the manager's current location.
 */
public class OlapContextualError<C extends CdErrorCode> extends CdError<OlapContextualErrorLocation, C> {
    private static final long serialVersionUID = 1L;

    @Nullable
    private final CdError<?, ?> embeddedError;

    @Nullable
    private OlapContextualErrorLocation contextualLocation;

    public OlapContextualError(@Nullable CdError<?, ?> embeddedError, @Nullable OlapContextualErrorLocation location, C code, Serializable... params) {
        super(location, code, params);
        this.embeddedError = embeddedError;
    }

    @Nullable
    public CdError<?, ?> getEmbeddedError() {
        return embeddedError;
    }

    @Nullable
    @Override
    public OlapContextualErrorLocation getLocation() {
        final OlapContextualErrorLocation location = super.getLocation();
        return location != null ? location : contextualLocation;
    }

    void setupLocation(OlapContextualErrorLocation location) {
        if (super.getLocation() == null && contextualLocation == null) {
            contextualLocation = location;
        }
    }

    /**
     * The range of the embedded error when there is one.
     */
    @Nullable
    @Override
    public CdErrorLocation getErrorRange() {
        return embeddedError != null ? embeddedError.getErrorRange() : super.getErrorRange();
    }
}
