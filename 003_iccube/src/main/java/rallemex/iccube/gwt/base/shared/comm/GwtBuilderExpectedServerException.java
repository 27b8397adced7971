/*
 * Subtype of GwtExpectedServerException with no added state. Its public constructor passes the
 * cause and both messages straight up, and the protected no-argument one serves GWT serialization.
 */
package rallemex.iccube.gwt.base.shared.comm;

import org.jetbrains.annotations.Nullable;

public class GwtBuilderExpectedServerException extends GwtExpectedServerException {
    private static final long serialVersionUID = 7848999578359177859L;

    protected GwtBuilderExpectedServerException() {
    }

    public GwtBuilderExpectedServerException(@Nullable Throwable throwable, String englishMessage, String localizedMessage) {
        super(throwable, englishMessage, localizedMessage);
    }
}
