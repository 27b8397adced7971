/*
 * Reply payload that wraps a single nullable string in a public field.
 */
package rallemex.iccube.gwt.base.shared.model;

import org.jetbrains.annotations.Nullable;

public class GwtStringInfo implements GwtInfo {
    private static final long serialVersionUID = 5847296339256306962L;

    @Nullable
    public String value;

    /**
     * This protected no-argument form leaves value null.
     */
    protected GwtStringInfo() {
    }

    public GwtStringInfo(String value) {
        this.value = value;
    } 
}
