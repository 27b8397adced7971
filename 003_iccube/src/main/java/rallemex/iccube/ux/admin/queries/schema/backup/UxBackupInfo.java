/*
 * Wraps an M_BackupInfoUI record and exposes its schema, group, timestamps, validity flags and
 * activity count by direct delegation. The backup list and detail queries filter, sort and render
 * rows from it, and a table row carries it as its data object.
 */
package rallemex.iccube.ux.admin.queries.schema.backup;

import rallemex.iccube.cluster.master.backup.info.M_BackupInfoUI;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class UxBackupInfo {

    /**
     * Every getter and toString forward to this object; nothing is cached, copied or checked for
     * null.
     */
    private final M_BackupInfoUI info;

    public UxBackupInfo(final M_BackupInfoUI info) {
        this.info = info;
    }

    public File getFactoryFile() {
        return info.getFactoryFile();
    }

    public String getSchema() {
        return info.getSchema();
    }

    /**
     * May be null; the backups list sorts a null group as an empty string.
     */
    public @Nullable String getSchemaGroup() {
        return info.getSchemaGroup();
    }

    public String getTimestamp() {
        return info.getTimestamp();
    }

    public String getTimestampSortable() {
        return info.getTimestampSortable();
    }

    public boolean isValid() {
        return info.isValid();
    }

    public boolean isInitialLoadValid() {
        return info.isInitialLoadValid();
    }

    public boolean isActivitiesValid() {
        return info.isActivitiesValid();
    }

    public int getActivityCount() {
        return info.getActivityCount();
    }

    @Override
    public String toString() {
        return info.toString();
    }
}
