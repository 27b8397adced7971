// Stand-in for the OLAP engine's M_BackupManagerContainer: the engine is not part of this build.
package rallemex.iccube.cluster.master.backup.save;

import java.util.concurrent.ConcurrentHashMap;
import java.io.File;
import java.util.Map;
import org.jetbrains.annotations.Nullable;
import rallemex.iccube.configuration.component.OlapEngineBackupConfiguration;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

/**
 * One backup manager per backup directory (i.e., per tenant).
 */
public class M_BackupManagerContainer {

    private final boolean available;
    @Nullable
    private final OlapEngineBackupConfiguration configuration;
    private final Map<File, M_BackupManager> managers = new ConcurrentHashMap<>();

    public M_BackupManagerContainer(final boolean available, @Nullable final OlapEngineBackupConfiguration configuration) {
        this.available = available;
        this.configuration = configuration;
    }

    public boolean isAvailable() {
        return available;
    }

    @Nullable
    public OlapEngineBackupConfiguration getConfiguration() {
        return configuration;
    }

    public M_BackupManager getOrCreateBackupManager(final OlapRuntimeContext context) {
        final File directory = context.getDirectoriesResolved().getBackupDirectory();
        return managers.computeIfAbsent(directory.getAbsoluteFile(), M_BackupManager::new);
    }

    public void shutdownNow() {
        managers.clear();
    }
}
