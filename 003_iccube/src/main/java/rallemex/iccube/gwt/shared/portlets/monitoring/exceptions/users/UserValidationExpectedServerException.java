/*
 * User error that also carries the validation outcome, a GwtValidationResult read back through
 * getValidationErrors, while the cause and messages go to the user base.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.exceptions.users;

import rallemex.iccube.gwt.base.shared.model.validation.GwtValidationResult;

public class UserValidationExpectedServerException extends UserExpectedServerException
{
    private static final long serialVersionUID = 22852237898147971L;
    /**
     * Null on instances built by the no-argument constructor, and otherwise whatever the caller
     * passed, including null.
     */
    private GwtValidationResult validationErrors;

    @SuppressWarnings("UnusedDeclaration")
    protected UserValidationExpectedServerException()
    {
    }

    public UserValidationExpectedServerException(
        final Throwable cause,
        final GwtValidationResult validationErrors,
        final String englishMessage,
        final String localizedMessage
    )
    {
        super(cause, englishMessage, localizedMessage);
        this.validationErrors = validationErrors;
    }

    public GwtValidationResult getValidationErrors()
    {
        return validationErrors;
    }
}
