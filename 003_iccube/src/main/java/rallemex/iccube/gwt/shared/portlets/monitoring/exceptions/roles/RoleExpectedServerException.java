/*
 * Base for expected server errors about roles, carrying an optional cause with an English and a
 * localized message that subclasses extend with role detail.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.exceptions.roles;

import rallemex.iccube.gwt.base.shared.comm.GwtExpectedServerException;

public class RoleExpectedServerException extends GwtExpectedServerException
{
    private static final long serialVersionUID = -2500481911674590049L;

    /**
     * Protected no-argument constructor leaves the cause and both messages unset.
     */
    @SuppressWarnings("UnusedDeclaration")
    protected RoleExpectedServerException()
    {
    }

    public RoleExpectedServerException(final Throwable cause, final String englishMessage, final String localizedMessage)
    {
        super(cause, englishMessage, localizedMessage);
    }
}
