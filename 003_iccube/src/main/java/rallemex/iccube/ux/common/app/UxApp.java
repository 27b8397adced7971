/*
 * Serializable application entry with an id, a caption, a URL and an enabled flag, all held in
 * final public fields.
 */
package rallemex.iccube.ux.common.app;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.url.UxUrl;

public class UxApp implements UxSerializable {
    public final String id;
    public final String caption;
    public final UxUrl url;
    public final boolean enabled;

    public UxApp(String id, String caption, UxUrl url, boolean enabled) {
        this.id = id;
        this.caption = caption;
        this.url = url;
        this.enabled = enabled;
    }
}
