package rallemex.iccube.gwt.base.shared.model.strings;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;

/**
 * Reply wrapping a string value with its caption.
 */
public class GwtString implements GwtInfo {
    private static final long serialVersionUID = -2260493398542766318L;

    private String value;
    private String caption;

    /**
     * No-argument constructor kept for serialization.
     */
    protected GwtString() {
    }

    public GwtString(String value, String caption) {
        this.value = value;
        this.caption = caption;
    }
}
