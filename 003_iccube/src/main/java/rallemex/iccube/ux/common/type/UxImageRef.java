/*
 * Wraps the URL of an image that an enum value can carry.
 */
package rallemex.iccube.ux.common.type;

import rallemex.iccube.ux.UxSerializable;

public class UxImageRef implements UxSerializable {
    private final String url;

    public UxImageRef(String url) {
        this.url = url;
    }
}
