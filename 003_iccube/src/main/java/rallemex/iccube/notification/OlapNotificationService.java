package rallemex.iccube.notification;

import rallemex.iccube.notification.definition.OlapNotificationServiceDefinition;

import java.io.File;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * Tells the configured recipients about the server's events (server ready, schema loads, internal
 * errors, licence expiry) and sends the alerts of the scheduler.
 */
public interface OlapNotificationService {

    void configure(OlapNotificationServiceDefinition definition) throws OlapNotificationServiceException;

    /**
     * The notification configuration file; null when not configured.
     */
    @Nullable
    File getConfigurationFile();

    void stop();

    void onServerReady();

    void onInternalError(String message);

    void onInternalError(String message, Throwable error);

    void onLicenseExpiryWarning(IOlapNotificationListener listener, Date expiryDate);

    /**
     * onError: the alert reports an error of its evaluation.
     */
    void onAlert(@Nullable IOlapNotificationListener listener, boolean onError, OlapNotificationAlertParams params);

    void onSchemaLoadError(String requestUUID, String userName, String schema);

    void onSchemaLoadCancelled(String requestUUID, String userName, String schema);

    void onSchemaUnload(String requestUUID, String userName, String schema);

    void onSchemaFullLoad(String requestUUID, String userName, String schema);

    void onSchemaFullLoadError(String requestUUID, String userName, String schema);

    void onSchemaIncrementalLoad(String requestUUID, String userName, String schema);

    void onSchemaIncrementalLoadDeActivated(String requestUUID, String userName, String schema);

    void onSchemaIncrementalLoadError(String requestUUID, String userName, String schema);

    void onSchemaUnloadPartitions(String requestUUID, String userName, String schema);

    void onSchemaLoadPartitions(String requestUUID, String userName, String schema);

    void onSchemaLoadPartitionsFailed(String requestUUID, String userName, String schema);

    void onSchemaLoadPartitionsError(String requestUUID, String userName, String schema);
}
