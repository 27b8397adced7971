// Stand-in for the OLAP engine's OlapRequestNamesContext: the engine is not part of this build.
package rallemex.iccube.olap.component.naming;

import java.util.Locale;

/**
 * Entities named as seen by a request (its locale).
 */
public class OlapRequestNamesContext implements OlapNameContext {

    private final Locale locale;

    public OlapRequestNamesContext(final Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
