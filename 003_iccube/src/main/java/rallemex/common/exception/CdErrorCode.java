package rallemex.common.exception;

import rallemex.common.babylon.CdBabylonService;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies an error. The value is the key of the message in the resource bundle named after the
 * (sub)class of the code; codes are created once as constants of their class.
 */
public class CdErrorCode implements Serializable {
    private static final long serialVersionUID = -2297406637429216283L;

    /**
     * Code of the errors that only carry a message (e.g. CdException(String)); the single
     * parameter is the message.
     */
    public static final CdErrorCode UNEXPECTED = new CdErrorCode("CD_UNEXPECTED");

    private final String value;

    protected CdErrorCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The message of this code in the language of the babylon service, with the given parameters.
     */
    public String asMessage(CdBabylonService babylon, Serializable... params) {
        return babylon.translateError(this, params);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return value.equals(((CdErrorCode) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName(), value);
    }

    @Override
    public String toString() {
        return value;
    }
}
