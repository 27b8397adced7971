/*
 * Holds one completion choice: the value sent back when chosen, the label that is shown, filtered
 * and sorted on, and an optional structured label.
 */
package rallemex.iccube.ux.admin.queries.completion;

import rallemex.iccube.ux.UxSerializable;

import org.jetbrains.annotations.Nullable;

public class UxCompletionOption implements UxSerializable {

    private final String value;
    private final String label;

    @Nullable
    private final UxCompletionOptionLabel labelEx;

    /**
     * The value also serves as the label, so filtering and sorting compare the raw value.
     */
    public UxCompletionOption(String value) {
        this(value, value);
    }

    public UxCompletionOption(String value, String label) {
        this(value, label, null);
    }

    public UxCompletionOption(String value, String label, @Nullable UxCompletionOptionLabel labelEx) {
        this.value = value;
        this.label = label;
        this.labelEx = labelEx;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns only the label. The value and structured label are not included.
     */
    @Override
    public String toString() {
        return label;
    }

}
