package rallemex.iccube.notification.transporter;

import rallemex.iccube.notification.OlapNotificationServiceException;
import rallemex.iccube.notification.OlapPhoneNumber;
import rallemex.iccube.notification.definition.OlapNotificationTransportServiceDefinition;

import java.io.Serializable;

import jakarta.mail.internet.InternetAddress;

import org.jetbrains.annotations.Nullable;

/**
 * Sends the notifications (e-mails and/or SMS); configured from its definition of
 * icCube-notification.xml.
 */
public interface OlapNotificationTransportService {

    void configure(OlapNotificationTransportServiceDefinition definition) throws OlapNotificationServiceException;

    String getId();

    boolean canSendMail();

    boolean canSendSMS();

    void sendMail(InternetAddress[] to, String subject, String body, @Nullable Serializable attachment, @Nullable String attachmentName) throws OlapNotificationServiceException;

    void sendSMS(OlapPhoneNumber[] to, String message) throws OlapNotificationServiceException;
}
