/*
 * Base for expected server errors about users, carrying an optional cause with an English and a
 * localized message that subclasses extend with user detail.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.exceptions.users;

import rallemex.iccube.gwt.base.shared.comm.GwtExpectedServerException;

public class UserExpectedServerException extends GwtExpectedServerException
{
    private static final long serialVersionUID = -2500481911674590049L;

    /**
     * Protected no-argument constructor leaves the cause and both messages unset.
     */
    @SuppressWarnings("UnusedDeclaration")
    protected UserExpectedServerException()
    {
    }

    public UserExpectedServerException(final Throwable cause, final String englishMessage, final String localizedMessage)
    {
        super(cause, englishMessage, localizedMessage);
    }
}
