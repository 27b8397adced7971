/*
 * Authorization-specific subtype of GwtExpectedServerException that carries a cause plus an
 * English and a localized message, all passed unchanged to the base class.
 */
package rallemex.iccube.gwt.shared.portlets.builder.exceptions;

import rallemex.iccube.gwt.base.shared.comm.GwtExpectedServerException;

public class AuthorizationExpectedServerException extends GwtExpectedServerException {
    private static final long serialVersionUID = -2650333708721670266L;

    @SuppressWarnings({"UnusedDeclaration"})
    protected AuthorizationExpectedServerException() {
        // required by GWT RPC marshalling
    }

    public AuthorizationExpectedServerException(Throwable cause, String englishMessage, String localizedMessage) {
        super(cause, englishMessage, localizedMessage);
    }

}
