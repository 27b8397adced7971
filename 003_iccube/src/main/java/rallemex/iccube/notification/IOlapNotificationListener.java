package rallemex.iccube.notification;

/**
 * Told when a notification has been sent (onNotified) and, sent or not, when it is done
 * (onFinally).
 */
public interface IOlapNotificationListener {

    void onNotified();

    void onFinally();
}
