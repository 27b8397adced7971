// Stand-in for the OLAP engine's M_BackupDetailUI: the engine is not part of this build.
package rallemex.iccube.cluster.master.backup.info;

import java.nio.file.Path;

import java.io.File;
import java.nio.file.Files;
import java.io.IOException;
import org.jetbrains.annotations.Nullable;
import java.util.stream.Stream;

public class M_BackupDetailUI {

    private final M_BackupInfoUI backup;

    public M_BackupDetailUI(final M_BackupInfoUI backup) {
        this.backup = backup;
    }

    public M_BackupInfoUI getBackup() {
        return backup;
    }

    @Nullable
    public File getFactoryFile() {
        final File file = backup.getFactoryFile();
        return file.isFile() ? file : null;
    }

    public long getSize() {
        try (Stream<Path> files = Files.walk(backup.getDirectory().toPath())) {
            return files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        } catch (IOException ex) {
            return 0;
        }
    }

    @Nullable
    public String getErrors() {
        return backup.isInitialLoadValid() ? null : "missing " + M_BackupInfoUI.DEFINITION;
    }

    public String getLastActivities(final int max) {
        return "";
    }
}
