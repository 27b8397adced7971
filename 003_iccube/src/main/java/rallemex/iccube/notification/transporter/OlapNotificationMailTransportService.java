package rallemex.iccube.notification.transporter;

import rallemex.iccube.notification.OlapNotificationServiceException;
import rallemex.iccube.notification.OlapPhoneNumber;
import rallemex.iccube.notification.definition.OlapNotificationTransportServiceDefinition;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.jetbrains.annotations.Nullable;

/**
 * Sends the e-mails through an SMTP server (jakarta.mail). Its properties are the mail session
 * ones (mail.smtp.host, mail.smtp.port, ...) plus "from", and "user"/"password" when the server
 * asks for them. It sends no SMS.
 */
public class OlapNotificationMailTransportService implements OlapNotificationTransportService {

    private String id;
    private Session session;
    private InternetAddress from;

    @Override
    public void configure(OlapNotificationTransportServiceDefinition definition) throws OlapNotificationServiceException {
        this.id = definition.getId();
        final Properties props = definition.getProperties();
        final String fromText = props.getProperty("from");
        if (fromText == null || fromText.isBlank()) {
            throw new OlapNotificationServiceException("transport service [" + id + "] : missing property [from]");
        }
        try {
            from = new InternetAddress(fromText, true);
        } catch (MessagingException ex) {
            throw new OlapNotificationServiceException("transport service [" + id + "] : invalid property [from] [" + fromText + "]", ex);
        }
        final String user = props.getProperty("user");
        final String password = props.getProperty("password");
        final Authenticator authenticator = user == null ? null : new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        };
        if (user != null) {
            props.setProperty("mail.smtp.auth", "true");
        }
        session = Session.getInstance(props, authenticator);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean canSendMail() {
        return true;
    }

    @Override
    public boolean canSendSMS() {
        return false;
    }

    @Override
    public void sendMail(InternetAddress[] to, String subject, String body, @Nullable Serializable attachment, @Nullable String attachmentName) throws OlapNotificationServiceException {
        try {
            final MimeMessage message = new MimeMessage(session);
            message.setFrom(from);
            message.setRecipients(Message.RecipientType.TO, to);
            message.setSubject(subject, StandardCharsets.UTF_8.name());
            if (attachment == null) {
                message.setText(body, StandardCharsets.UTF_8.name());
            } else {
                final MimeBodyPart text = new MimeBodyPart();
                text.setText(body, StandardCharsets.UTF_8.name());
                final MimeBodyPart attached = new MimeBodyPart();
                if (attachment instanceof File file) {
                    attached.attachFile(file);
                } else if (attachment instanceof byte[] bytes) {
                    attached.setContent(bytes, "application/octet-stream");
                } else {
                    attached.setText(attachment.toString(), StandardCharsets.UTF_8.name());
                }
                if (attachmentName != null) {
                    attached.setFileName(attachmentName);
                }
                message.setContent(new MimeMultipart(text, attached));
            }
            Transport.send(message);
        } catch (MessagingException | IOException ex) {
            throw new OlapNotificationServiceException("transport service [" + id + "] : could not send the e-mail [" + subject + "]", ex);
        }
    }

    @Override
    public void sendSMS(OlapPhoneNumber[] to, String message) throws OlapNotificationServiceException {
        throw new OlapNotificationServiceException("transport service [" + id + "] : sends no SMS");
    }
}
