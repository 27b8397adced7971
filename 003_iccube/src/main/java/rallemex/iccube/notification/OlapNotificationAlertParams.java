package rallemex.iccube.notification;

import java.io.Serializable;

import jakarta.mail.internet.InternetAddress;

import org.jetbrains.annotations.Nullable;

/**
 * What an alert sends: an e-mail and/or an SMS.
 */
public class OlapNotificationAlertParams {

    private final String alertName;
    @Nullable
    private final EMail eMail;
    @Nullable
    private final SMS sms;

    public OlapNotificationAlertParams(String alertName, @Nullable EMail eMail, @Nullable SMS sms) {
        this.alertName = alertName;
        this.eMail = eMail;
        this.sms = sms;
    }

    public String getAlertName() {
        return alertName;
    }

    @Nullable
    public EMail getEMail() {
        return eMail;
    }

    @Nullable
    public SMS getSMS() {
        return sms;
    }

    /**
     * The attachment is a file or the content itself (bytes, text).
     */
    public record EMail(InternetAddress[] toAddresses, String subject, String body, @Nullable Serializable attachment, @Nullable String attachmentName) {
    }

    public record SMS(OlapPhoneNumber[] toPhones, String message, @Nullable String report) {
    }
}
