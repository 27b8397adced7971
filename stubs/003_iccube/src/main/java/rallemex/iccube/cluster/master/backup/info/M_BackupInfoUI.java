// Stand-in for the OLAP engine's M_BackupInfoUI: the engine is not part of this build.
package rallemex.iccube.cluster.master.backup.info;

import java.io.File;
import org.jetbrains.annotations.Nullable;

/**
 * A schema backup: the folder {@code <backups>/<schema>/<timestamp>} holding the schema definition
 * ({@code definition.icc-schema}) and the data the engine saved with it.
 */
public class M_BackupInfoUI {

    public static final String DEFINITION = "definition.icc-schema";

    private final File directory;
    private final String schema;
    private final String timestamp;

    public M_BackupInfoUI(final File directory) {
        this.directory = directory;
        this.schema = directory.getParentFile().getName();
        this.timestamp = directory.getName();
    }

    public File getDirectory() {
        return directory;
    }

    public File getFactoryFile() {
        return new File(directory, DEFINITION);
    }

    public String getSchema() {
        return schema;
    }

    @Nullable
    public String getSchemaGroup() {
        return null;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Timestamps are folder names written as yyyyMMdd-HHmmss..., so they sort as text.
     */
    public String getTimestampSortable() {
        return timestamp;
    }

    public boolean isValid() {
        return isInitialLoadValid() && isActivitiesValid();
    }

    public boolean isInitialLoadValid() {
        return getFactoryFile().isFile();
    }

    public boolean isActivitiesValid() {
        return true;
    }

    public int getActivityCount() {
        return 0;
    }

    @Override
    public String toString() {
        return schema + " [" + timestamp + "]";
    }
}
