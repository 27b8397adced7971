/*
 * User error that records two revision numbers, the one the thrower expected and the one it found,
 * next to the usual cause and messages, and exposes both through getters.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.exceptions.users;

public class UserRepositoryOptimisticLockingException extends UserExpectedServerException
{
    private static final long serialVersionUID = -7708155426938926527L;
    /**
     * Not final, so the no-argument constructor leaves it at zero, as it does the actual revision.
     */
    private int expectedRevisionNumber;
    private int actualRevisionNumber;

    @SuppressWarnings("UnusedDeclaration")
    protected UserRepositoryOptimisticLockingException()
    {
    }

    /**
     * Both revisions are stored unchanged and are not compared here, e.g. expected 3 with actual 5
     * keeps exactly 3 and 5.
     */
    public UserRepositoryOptimisticLockingException(
        final Throwable cause,
        final int expectedRevisionNumber,
        final int actualRevisionNumber,
        final String englishMessage,
        final String localizedMessage
    )
    {
        super(cause, englishMessage, localizedMessage);

        this.expectedRevisionNumber = expectedRevisionNumber;
        this.actualRevisionNumber = actualRevisionNumber;
    }

    public int getExpectedRevisionNumber()
    {
        return expectedRevisionNumber;
    }

    public int getActualRevisionNumber()
    {
        return actualRevisionNumber;
    }
}
