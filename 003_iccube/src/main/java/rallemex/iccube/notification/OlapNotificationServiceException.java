package rallemex.iccube.notification;

import org.jetbrains.annotations.Nullable;

/**
 * A notification could not be configured or sent.
 */
public class OlapNotificationServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public OlapNotificationServiceException(String message) {
        super(message);
    }

    public OlapNotificationServiceException(String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
