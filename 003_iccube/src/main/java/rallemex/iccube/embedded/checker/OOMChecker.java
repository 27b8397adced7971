/*
 * Periodic task that reacts to the OlapOOM.oom flag. The first run that sees it sends one
 * internal-error notification, and every run that sees it logs a server error. Nothing happens
 * while the flag is false.
 */
package rallemex.iccube.embedded.checker;

import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.util.OlapOOM;

public class OOMChecker implements Runnable {
    private final OlapNotificationService notificationService;
    private boolean notified;

    public OOMChecker(OlapNotificationService notificationService) {
        this.notificationService = notificationService;

        this.notified = false;
    }

    @Override
    public void run() {
        if (OlapOOM.oom) {
            // --- notify OOM error
            try {
                if (!notified) {
                    // Set before the call, so a notification that throws is not retried by this
                    // instance; the throwable is swallowed by the catch below.
                    notified = true;

                    notificationService.onInternalError("out-of-memory : restart icCube as soon as possible");
                }

                // --- log the error on every run
                OlapLoggers.SERVER.error("out-of-memory : restart icCube as soon as possible");
            } catch (Throwable ignored) {
            }
        }
    }
}
