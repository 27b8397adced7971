// Stand-in for the OLAP engine's OlapSchemaInformation: the engine is not part of this build.
package rallemex.iccube.olap.schema;

import java.util.Date;
import java.io.File;
import rallemex.iccube.builder.factory.schema.IOlapBuilderSchemaDefFactory;
import org.jetbrains.annotations.Nullable;
import rallemex.iccube.builder.model.def.OlapBuilderStoragePolicy;

/**
 * A schema being loaded or loaded: its definition and load times.
 */
public class OlapSchemaInformation {

    private final String requestUuid;
    @Nullable
    private final String group;
    private final String name;
    private final File factoryFile;
    private final IOlapBuilderSchemaDefFactory factory;
    private final boolean incremental;
    @Nullable
    private final String offlineSnapshot;
    private final Date refreshTimeStart = new Date();
    @Nullable
    private volatile Date refreshTimeEnd;

    public OlapSchemaInformation(final String requestUuid, @Nullable final String group, final String name, final File factoryFile,
                                 final IOlapBuilderSchemaDefFactory factory, final boolean incremental, @Nullable final String offlineSnapshot) {
        this.requestUuid = requestUuid;
        this.group = group;
        this.name = name;
        this.factoryFile = factoryFile;
        this.factory = factory;
        this.incremental = incremental;
        this.offlineSnapshot = offlineSnapshot;
    }

    public String getRequestUuid() {
        return requestUuid;
    }

    @Nullable
    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public File getFactoryFile() {
        return factoryFile;
    }

    public IOlapBuilderSchemaDefFactory getFactory() {
        return factory;
    }

    public boolean isIncremental() {
        return incremental;
    }

    public boolean isIncrLoadDeActivatedOnError() {
        return false;
    }

    @Nullable
    public String getWrittenOfflineSnapshot() {
        return offlineSnapshot;
    }

    public OlapBuilderStoragePolicy getStoragePolicy() {
        return factory.getSchemaDefinition().getStoragePolicy();
    }

    public Date getRefreshTimeStart() {
        return refreshTimeStart;
    }

    @Nullable
    public Date getRefreshTimeEnd() {
        return refreshTimeEnd;
    }

    public void onLoaded() {
        refreshTimeEnd = new Date();
    }

    @Nullable
    public Date getLastDataUpdatedTime() {
        return refreshTimeEnd;
    }

    public long getLoadTime() {
        final Date end = refreshTimeEnd;
        return end != null ? end.getTime() - refreshTimeStart.getTime() : -1;
    }

    @Nullable
    public String getBackupStatus() {
        return null;
    }

    @Nullable
    public String getBackupError() {
        return null;
    }

    @Nullable
    public Date getRestoredBackupTimestampD() {
        return null;
    }

    @Nullable
    public String getMmapDirectoryForStats() {
        return null;
    }
}
