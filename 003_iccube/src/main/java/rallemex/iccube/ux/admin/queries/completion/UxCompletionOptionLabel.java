/*
 * Structured option label made of a name and an optional suffix. toString renders "amount<Double>"
 * with a suffix and "amount" without one.
 */
package rallemex.iccube.ux.admin.queries.completion;

import rallemex.iccube.ux.UxSerializable;

import org.jetbrains.annotations.Nullable;

public class UxCompletionOptionLabel implements UxSerializable {

    private final String label;
    @Nullable
    private final String suffix;

    public UxCompletionOptionLabel(String label, @Nullable String suffix) {
        this.label = label;
        this.suffix = suffix;
    }

    @Override
    public String toString() {
        return label + ((suffix != null) ? "<" + suffix + ">" : "");
    }

}
