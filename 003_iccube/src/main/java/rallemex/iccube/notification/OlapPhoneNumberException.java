package rallemex.iccube.notification;

/**
 * A text that is not a list of phone numbers.
 */
public class OlapPhoneNumberException extends Exception {
    private static final long serialVersionUID = 1L;

    public OlapPhoneNumberException(String message) {
        super(message);
    }
}
