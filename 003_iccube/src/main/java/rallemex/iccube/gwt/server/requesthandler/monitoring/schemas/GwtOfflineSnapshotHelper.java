/*
 * Builds the UI entry for an offline snapshot, deriving its caption from a timestamp read out of
 * the snapshot's name. generateCaption asks the offline builder helper for the name's millisecond
 * value. When that returns -1 or throws a RuntimeException, the entry falls back to the raw name
 * as caption with a time of 0. Otherwise the time is formatted with the caller's SimpleDateFormat.
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.schemas;

import rallemex.iccube.builder.offline.common.OlapBuilderOfflineHelper;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtOfflineSnapshot;
import rallemex.iccube.olap.component.schemas.OlapSnapshotFile;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

public abstract class GwtOfflineSnapshotHelper {

    /**
     * SimpleDateFormat pattern: two-digit day, abbreviated month name, four-digit year and 24-hour
     * time with seconds.
     */
    public static final String DATE_FORMAT = "dd MMM yyyy HH:mm:ss";

    public static GwtOfflineSnapshot generateCaption(SimpleDateFormat df, OlapSnapshotFile offlineSnapshot, @Nullable String schemaName, String schemaFactory, String size, boolean dateOnly) {
        String offlineSnapshotName = offlineSnapshot.getName();

        try {
            long millis = OlapBuilderOfflineHelper.getNameMillis(offlineSnapshotName);

            if (millis == -1) {
                return new GwtOfflineSnapshot(
                        offlineSnapshotName,
                        offlineSnapshotName, getFixedSchemaName(schemaName, offlineSnapshotName),
                        schemaFactory, size, 0
                );
            }

            String captionAsDate = df.format(new Date(millis));
            String caption;

            // With schema name "Sales", formatted time D and snapshot name N, the full caption is
            // "Sales - D  [ N ]", with two spaces before the bracket; dateOnly keeps just D.
            if (dateOnly) {
                caption = captionAsDate;
            } else {
                caption = getFixedSchemaName(schemaName, offlineSnapshotName) + " - " + captionAsDate + "  [ " + offlineSnapshotName + " ]";
            }

            return new GwtOfflineSnapshot(
                    caption,
                    offlineSnapshotName, getFixedSchemaName(schemaName, offlineSnapshotName),
                    schemaFactory, size, millis
            );
        } catch (RuntimeException noLuck) {
            return new GwtOfflineSnapshot(
                    offlineSnapshotName,
                    offlineSnapshotName, getFixedSchemaName(schemaName, offlineSnapshotName),
                    schemaFactory, size, 0
            );
        }
    }

    /**
     * A null schema name falls back to the snapshot name, so the entry's schema field is never
     * null as long as the snapshot name isn't.
     */
    private static String getFixedSchemaName(@Nullable String schemaName, String offlineSnapshotName) {
        return schemaName != null ? schemaName : offlineSnapshotName;
    }
}
