/*
 * Pairs a value and caption with a model prototype kept as emptyModel; only value and caption have
 * getters.
 */
package rallemex.iccube.ux.common.type;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.model.UxModel;

public class UxModelFieldTypeValue implements UxSerializable {
    private final String value;
    private final String caption;

    private final UxModel emptyModel;

    public UxModelFieldTypeValue (String value, String caption, UxModel prototype) {
        this.value = value;
        this.caption = caption;
        this.emptyModel = prototype;
    }

    public String getValue() {
        return value;
    }

    public String getCaption() {
        return caption;
    }

}
