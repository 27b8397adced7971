/*
 * Periodic task that watches the license expiry date. Each run stops at once when the license
 * content is missing. Otherwise it refreshes two static date fields on IcCubeEngine for the
 * management page. It then sends at most one expiry warning through the notification service,
 * using the 30, 7 and 1 day flags kept in IcCubeEngine.expiryDateNotification. Finally it has
 * OlapLixVerifier check the date, and any exception from that check becomes a fatal error.
 */
package rallemex.iccube.embedded.checker;

import rallemex.common.exception.CdFatalErrorHandler;
import rallemex.iccube.de.schlichtherle.util.ObfuscatedString;
import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.embedded.IcCubeExpiryDateNotification;
import rallemex.iccube.info.OlapLixContent;
import rallemex.iccube.info.OlapLixVerifier;
import rallemex.iccube.notification.IOlapNotificationListener;
import rallemex.iccube.notification.OlapNotificationService;

import java.util.Date;

public class ExpiryDateChecker implements Runnable {
    private final CdFatalErrorHandler fatalErrorHandler;
    private final OlapLixContent lixContent;
    private final OlapNotificationService notificationService;

    public ExpiryDateChecker(CdFatalErrorHandler fatalErrorHandler, OlapLixContent lixContent, OlapNotificationService notificationService) {
        this.fatalErrorHandler = fatalErrorHandler;
        this.lixContent = lixContent;
        this.notificationService = notificationService;
    }

    @Override
    public void run() {
        // --- exit now is MISSING
        if (lixContent.isMissing()) {
            return;
        }

        // --- notify management page
        notifyExpiry();

        // --- check date
        assertExpiry();
    }

    private void notifyExpiry() {
        // --- reset application
        IcCubeEngine.expiredUI = null;
        IcCubeEngine.expiryUI = null;

        // --- check date
        try {
            // --- no date exit now
            Date expiryDate = lixContent.getNotAfter();
            if (expiryDate == null) {
                return;
            }

            int remaining = OlapLixContent.getRemainingDays(expiryDate);

            // --- notify UI
            {
                // --- expired !!!
                if (remaining <= 0) {
                    IcCubeEngine.expiredUI = expiryDate;
                } else if (lixContent.isEvaluationLicense()) {
                    if (remaining <= 7) {
                        IcCubeEngine.expiryUI = expiryDate;
                    }
                } else {
                    if (remaining <= 30) {
                        IcCubeEngine.expiryUI = expiryDate;
                    }
                }
            }

            // --- already expired ?
            if (remaining <= 0) {
                return;
            }

            // --- send expiry warning
            {
                IcCubeExpiryDateNotification notification = IcCubeEngine.expiryDateNotification;

                // --- exit now
                if (notification == null) {
                    return;
                }

                // --- 1 days left
                if (remaining <= 1 && !notification.notified1) {
                    notificationService.onLicenseExpiryWarning(new IOlapNotificationListener() {
                        public void onNotified() {
                            // --- longer delays are marked as notified too
                            notification.notified30 = true;
                            notification.notified7 = true;
                            notification.notified1 = true;
                        }

                        public void onFinally() {
                        }
                    }, expiryDate);
                }
                // --- 7 days left
                else if (remaining <= 7 && !notification.notified7) {
                    notificationService.onLicenseExpiryWarning(new IOlapNotificationListener() {
                        public void onNotified() {
                            // --- longer delays are marked as notified too
                            notification.notified30 = true;
                            notification.notified7 = true;
                        }

                        public void onFinally() {
                        }
                    }, expiryDate);
                }
                // --- 30 days left
                else if (remaining <= 30 && !notification.notified30) {
                    notificationService.onLicenseExpiryWarning(new IOlapNotificationListener() {
                        public void onNotified() {
                            notification.notified30 = true;
                        }

                        public void onFinally() {
                        }
                    }, expiryDate);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void assertExpiry() {
        // --- check date
        try {
            OlapLixVerifier.verifyExpiryDate(fatalErrorHandler, lixContent);
        } catch (Exception ex) {
            // Any exception thrown by the verification is reported to the fatal error handler with
            // code -2 instead of propagating out of run.
            fatalErrorHandler.handle(new ObfuscatedString(new long[]{3197561416441482040L, -3890094734801402401L, -982492658566057926L}).toString(), -2);
        }
    }
}
