package rallemex.iccube.notification;

import rallemex.iccube.notification.definition.OlapNotificationServiceDefinition;
import rallemex.iccube.notification.transporter.OlapNotificationTransportService;
import rallemex.iccube.olap.loggers.OlapLoggers;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.InternetAddress;

import org.jetbrains.annotations.Nullable;

/**
 * Sends each server event to the addresses icCube-notification.xml gives for it (events without
 * addresses are not notified), and the alerts to their own recipients, through the transport
 * services able to; one after the other, in a thread of its own.
 */
public class OlapNotificationDefaultService implements OlapNotificationService {

    private final String serverId;
    private final List<OlapNotificationTransportService> services;
    private final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "icCube-notification");
        thread.setDaemon(true);
        return thread;
    });

    @Nullable
    private volatile OlapNotificationServiceDefinition definition;

    public OlapNotificationDefaultService(String serverId, List<OlapNotificationTransportService> services) {
        this.serverId = serverId;
        this.services = services;
    }

    /**
     * Every event address must be valid.
     */
    @Override
    public void configure(OlapNotificationServiceDefinition definition) throws OlapNotificationServiceException {
        for (OlapNotificationServiceDefinition.Event event : definition.getEvents()) {
            final String to = definition.getEventTo(event.getName());
            try {
                InternetAddress.parse(to != null ? to : "", true);
            } catch (MessagingException ex) {
                throw new OlapNotificationServiceException("invalid addresses [" + to + "]", ex);
            }
        }
        this.definition = definition;
    }


    @Nullable
    @Override
    public File getConfigurationFile() {
        final OlapNotificationServiceDefinition definition = this.definition;
        return definition != null ? definition.getFile() : null;
    }

    @Override
    public void stop() {
        sender.shutdownNow();
    }

    /**
     * Sends the e-mail of an event (when it has addresses) in the sender thread.
     */
    private void notify(String event, String subject, String body, @Nullable IOlapNotificationListener listener) {
        final OlapNotificationServiceDefinition definition = this.definition;
        final String to = definition != null ? definition.getEventTo(event) : null;
        if (to == null || to.isBlank()) {
            if (listener != null) {
                listener.onFinally();
            }
            return;
        }
        final String fullSubject = "[icCube:" + serverId + "] " + subject;
        sender.execute(() -> {
            try {
                sendMail(InternetAddress.parse(to), fullSubject, body, null, null);
                if (listener != null) {
                    listener.onNotified();
                }
            } catch (MessagingException | OlapNotificationServiceException ex) {
                OlapLoggers.NOTIFICATION.error("[notification] [" + event + "] not sent", ex);
            } finally {
                if (listener != null) {
                    listener.onFinally();
                }
            }
        });
    }

    /**
     * Through the first transport service sending e-mails.
     */
    private void sendMail(InternetAddress[] to, String subject, String body, @Nullable java.io.Serializable attachment, @Nullable String attachmentName) throws OlapNotificationServiceException {
        for (OlapNotificationTransportService service : services) {
            if (service.canSendMail()) {
                service.sendMail(to, subject, body, attachment, attachmentName);
                return;
            }
        }
        throw new OlapNotificationServiceException("no transport service sending e-mails");
    }

    private void sendSMS(OlapPhoneNumber[] to, String message) throws OlapNotificationServiceException {
        for (OlapNotificationTransportService service : services) {
            if (service.canSendSMS()) {
                service.sendSMS(to, message);
                return;
            }
        }
        throw new OlapNotificationServiceException("no transport service sending SMS");
    }

    @Override
    public void onServerReady() {
        notify("serverReady", "server ready", "The server [" + serverId + "] is ready.", null);
    }

    @Override
    public void onInternalError(String message) {
        notify("internalError", "internal error", message, null);
    }

    @Override
    public void onInternalError(String message, Throwable error) {
        notify("internalError", "internal error", message + "\n\n" + error, null);
    }

    @Override
    public void onLicenseExpiryWarning(IOlapNotificationListener listener, Date expiryDate) {
        notify("licenseExpiry", "license expiry", "The license expires on " + expiryDate + ".", listener);
    }

    @Override
    public void onAlert(@Nullable IOlapNotificationListener listener, boolean onError, OlapNotificationAlertParams params) {
        sender.execute(() -> {
            try {
                final OlapNotificationAlertParams.EMail eMail = params.getEMail();
                if (eMail != null) {
                    sendMail(eMail.toAddresses(), eMail.subject(), eMail.body(), eMail.attachment(), eMail.attachmentName());
                }
                final OlapNotificationAlertParams.SMS sms = params.getSMS();
                if (sms != null) {
                    sendSMS(sms.toPhones(), sms.message());
                }
                if (listener != null) {
                    listener.onNotified();
                }
            } catch (OlapNotificationServiceException | RuntimeException ex) {
                OlapLoggers.NOTIFICATION.error("[notification] alert [" + params.getAlertName() + "]" + (onError ? " (on error)" : "") + " not sent", ex);
            } finally {
                if (listener != null) {
                    listener.onFinally();
                }
            }
        });
    }

    private void onSchemaEvent(String event, String what, String requestUUID, String userName, String schema) {
        notify(event, "schema [" + schema + "] " + what, "Schema [" + schema + "] " + what + " (request " + requestUUID + " of " + userName + ").", null);
    }

    @Override
    public void onSchemaLoadError(String requestUUID, String userName, String schema) {
        onSchemaEvent("schemaLoadError", "load error", requestUUID, userName, schema);
    }

    @Override
    public void onSchemaLoadCancelled(String requestUUID, String userName, String schema) {
        onSchemaEvent("schemaLoadCancelled", "load cancelled", requestUUID, userName, schema);
    }

    @Override
    public void onSchemaUnload(String requestUUID, String userName, String schema) {
        onSchemaEvent("schemaUnload", "unloaded", requestUUID, userName, schema);
    }

    @Override
    public void onSchemaFullLoad(String requestUUID, String userName, String schema) {
        onSchemaEvent("schemaFullLoad", "loaded", requestUUID, userName, schema);
    }

    @Override
    public void onSchemaFullLoadError(String requestUUID, String userName, String schema) {
        onSchemaEvent("schemaFullLoadError", "full load error", requestUUID, userName, schema);
    }

    @Override
    public void onSchemaIncrementalLoad(String requestUUID, String userName, String schema) {
        onSchemaEvent("schemaIncrementalLoad", "incrementally loaded", requestUUID, userName, schema);
    }

    @Override
    public void onSchemaIncrementalLoadDeActivated(String requestUUID, String userName, String schema) {
        onSchemaEvent("schemaIncrementalLoadDeActivated", "incremental load de-activated", requestUUID, userName, schema);
    }

    @Override
    public void onSchemaIncrementalLoadError(String requestUUID, String userName, String schema) {
        onSchemaEvent("schemaIncrementalLoadError", "incremental load error", requestUUID, userName, schema);
    }

    @Override
    public void onSchemaUnloadPartitions(String requestUUID, String userName, String schema) {
        onSchemaEvent("schemaUnloadPartitions", "partitions unloaded", requestUUID, userName, schema);
    }

    @Override
    public void onSchemaLoadPartitions(String requestUUID, String userName, String schema) {
        onSchemaEvent("schemaLoadPartitions", "partitions loaded", requestUUID, userName, schema);
    }

    @Override
    public void onSchemaLoadPartitionsFailed(String requestUUID, String userName, String schema) {
        onSchemaEvent("schemaLoadPartitionsFailed", "partitions load failed", requestUUID, userName, schema);
    }

    @Override
    public void onSchemaLoadPartitionsError(String requestUUID, String userName, String schema) {
        onSchemaEvent("schemaLoadPartitionsError", "partitions load error", requestUUID, userName, schema);
    }
}
