package rallemex.iccube.notification;

import rallemex.iccube.notification.definition.OlapNotificationServiceDefinition;

import java.io.File;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * The notification service when notifications are not available or not configured: nothing is
 * sent (an alert listener is still told it is done).
 */
public class OlapNotificationNopService implements OlapNotificationService {

    @Override
    public void configure(OlapNotificationServiceDefinition definition) {
    }

    @Nullable
    @Override
    public File getConfigurationFile() {
        return null;
    }

    @Override
    public void stop() {
    }

    @Override
    public void onServerReady() {
    }

    @Override
    public void onInternalError(String message) {
    }

    @Override
    public void onInternalError(String message, Throwable error) {
    }

    @Override
    public void onLicenseExpiryWarning(IOlapNotificationListener listener, Date expiryDate) {
        if (listener != null) {
            listener.onFinally();
        }
    }

    @Override
    public void onAlert(@Nullable IOlapNotificationListener listener, boolean onError, OlapNotificationAlertParams params) {
        if (listener != null) {
            listener.onFinally();
        }
    }

    @Override
    public void onSchemaLoadError(String requestUUID, String userName, String schema) {
    }

    @Override
    public void onSchemaLoadCancelled(String requestUUID, String userName, String schema) {
    }

    @Override
    public void onSchemaUnload(String requestUUID, String userName, String schema) {
    }

    @Override
    public void onSchemaFullLoad(String requestUUID, String userName, String schema) {
    }

    @Override
    public void onSchemaFullLoadError(String requestUUID, String userName, String schema) {
    }

    @Override
    public void onSchemaIncrementalLoad(String requestUUID, String userName, String schema) {
    }

    @Override
    public void onSchemaIncrementalLoadDeActivated(String requestUUID, String userName, String schema) {
    }

    @Override
    public void onSchemaIncrementalLoadError(String requestUUID, String userName, String schema) {
    }

    @Override
    public void onSchemaUnloadPartitions(String requestUUID, String userName, String schema) {
    }

    @Override
    public void onSchemaLoadPartitions(String requestUUID, String userName, String schema) {
    }

    @Override
    public void onSchemaLoadPartitionsFailed(String requestUUID, String userName, String schema) {
    }

    @Override
    public void onSchemaLoadPartitionsError(String requestUUID, String userName, String schema) {
    }
}
