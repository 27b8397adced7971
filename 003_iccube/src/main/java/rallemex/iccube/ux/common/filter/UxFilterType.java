/*
 * Base for filter types; each one fixes the filter kind it is built with.
 */
package rallemex.iccube.ux.common.filter;

import rallemex.iccube.ux.UxSerializable;

public abstract class UxFilterType implements UxSerializable {
    private final UxFilterKind kind;

    public UxFilterType(UxFilterKind kind) {
        this.kind = kind;
    }
}
