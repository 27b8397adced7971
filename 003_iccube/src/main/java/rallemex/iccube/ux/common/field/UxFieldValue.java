package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxSerializable;

import org.jetbrains.annotations.Nullable;

/**
 * Holder of the value of a field, as sent to and read back from the client ({"value": ...}).
 */
public class UxFieldValue implements UxSerializable {

    @Nullable
    private final Object value;

    public UxFieldValue() {
        this.value = null;
    }

    public UxFieldValue(@Nullable Object value) {
        this.value = value;
    }

    /**
     * Copy: the new holder gets the same value (a null holder gives a null value).
     */
    public UxFieldValue(@Nullable UxFieldValue value) {
        this.value = value != null ? value.value : null;
    }

    @Nullable
    public Object getValue() {
        return value;
    }
}
