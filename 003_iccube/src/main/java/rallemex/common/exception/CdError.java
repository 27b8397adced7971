package rallemex.common.exception;

import rallemex.common.babylon.CdBabylonService;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * An error: a code, its message parameters and an optional location. Serializable so that it can
 * travel with a serialized exception.
 */
public class CdError<L extends CdErrorLocation, C extends CdErrorCode> implements Serializable {
    private static final long serialVersionUID = 3140628431298364474L;

    private static final Serializable[] NO_PARAMS = new Serializable[0];

    @Nullable
    private L location;

    private final C code;

    private final Serializable[] params;

    public CdError(C code, Serializable... params) {
        this(null, code, params);
    }

    public CdError(@Nullable L location, C code, Serializable... params) {
        this.location = location;
        this.code = code;
        this.params = params != null ? params : NO_PARAMS;
    }

    public static CdError<CdErrorLocation, CdErrorCode> create(CdErrorCode code, Serializable... params) {
        return new CdError<>(code, params);
    }

    public C getCode() {
        return code;
    }

    public Serializable[] getParams() {
        return params;
    }

    /**
     * The first message parameter (e.g. the name of the missing schema); null when there is none.
     */
    @Nullable
    public Serializable getFirstParam() {
        return params.length > 0 ? params[0] : null;
    }

    @Nullable
    public L getLocation() {
        return location;
    }

    public void setLocation(@Nullable L location) {
        this.location = location;
    }

    /**
     * The location of the error within a statement; by default the location itself. Errors that
     * wrap another error (e.g. a path in a definition around an MDX error) return the range of the
     * wrapped one.
     */
    @Nullable
    public CdErrorLocation getErrorRange() {
        return location;
    }

    /**
     * The message in the language of the babylon service.
     */
    public String asMessage(CdBabylonService babylon) {
        return code.asMessage(babylon, params);
    }

    /**
     * The code, the message and the location (if any): e.g. for logging.
     */
    public String asFullMessage(CdBabylonService babylon) {
        final StringBuilder sb = new StringBuilder();
        sb.append('[').append(code.getValue()).append("] ").append(asMessage(babylon));
        if (location != null) {
            sb.append(" @ ").append(location.asString(babylon));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return code.getValue() + (params.length > 0 ? " " + Arrays.toString(params) : "") + (location != null ? " @ " + location : "");
    }
}
