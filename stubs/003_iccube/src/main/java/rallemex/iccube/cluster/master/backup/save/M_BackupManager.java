// Stand-in for the OLAP engine's M_BackupManager: the engine is not part of this build.
package rallemex.iccube.cluster.master.backup.save;

import rallemex.common.fs.CdVFileSystem;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;

import java.io.File;
import rallemex.iccube.cluster.master.backup.info.M_BackupInfoUI;
import java.nio.file.Path;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.Consumer;
import java.io.FileOutputStream;
import org.apache.commons.io.FileUtils;
import java.nio.file.Files;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import rallemex.iccube.cluster.master.backup.info.M_BackupDetailUI;
import org.jetbrains.annotations.Nullable;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The schema backups found in the backup directory: {@code <backups>/<schema>/<timestamp>/}.
 * The engine that writes backups while loading data is not part of this build; backups imported
 * from a zip file are listed, exported and deleted here.
 */
public class M_BackupManager {

    /**
     * Gives the content of an uploaded backup.
     */
    @FunctionalInterface
    public interface InputStreamSupplier {
        InputStream get() throws IOException;
    }

    private final File directory;

    public M_BackupManager(final File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }

    private List<File> schemaDirectories() {
        final File[] dirs = directory.listFiles(File::isDirectory);
        final List<File> res = dirs != null ? new ArrayList<>(Arrays.asList(dirs)) : new ArrayList<>();
        res.sort(Comparator.comparing(File::getName));
        return res;
    }

    private static List<File> backupDirectories(final File schemaDirectory) {
        final File[] dirs = schemaDirectory.listFiles(File::isDirectory);
        final List<File> res = dirs != null ? new ArrayList<>(Arrays.asList(dirs)) : new ArrayList<>();
        res.sort(Comparator.comparing(File::getName));
        return res;
    }

    @Nullable
    private File backupDirectory(final String schemaName, final String timestamp) {
        final File dir = new File(new File(directory, schemaName), timestamp);
        if (!dir.isDirectory() || !dir.getParentFile().getParentFile().equals(directory)) {
            return null;
        }
        return dir;
    }

    public void forEachBackupName(final Consumer<String> consumer) {
        for (final File schema : schemaDirectories()) {
            consumer.accept(schema.getName());
        }
    }

    public void forEachBackupInfoUI(final Consumer<M_BackupInfoUI> consumer) {
        for (final File schema : schemaDirectories()) {
            for (final File backup : backupDirectories(schema)) {
                consumer.accept(new M_BackupInfoUI(backup));
            }
        }
    }

    @Nullable
    public M_BackupDetailUI getBackupDetailUI(final String schemaName, final String timestamp) {
        final File dir = backupDirectory(schemaName, timestamp);
        return dir != null ? new M_BackupDetailUI(new M_BackupInfoUI(dir)) : null;
    }

    /**
     * The schema definition file of the backup (within the backup directory).
     */
    @Nullable
    public OlapFile getBackupFactoryFile(final String schemaName, final String timestamp) {
        final M_BackupDetailUI detail = getBackupDetailUI(schemaName, timestamp);
        final File factory = detail != null ? detail.getFactoryFile() : null;
        if (factory == null) {
            return null;
        }
        final OlapFileSystem fs = OlapFileSystem.createFileSystem(new CdVFileSystem(), directory);
        return fs.create(directory.getAbsoluteFile().toPath().relativize(factory.getAbsoluteFile().toPath()).toString());
    }

    @Nullable
    public String getLatestValidBackup(final String schemaName) {
        String latest = null;
        for (final File backup : backupDirectories(new File(directory, schemaName))) {
            if (new M_BackupInfoUI(backup).isValid()) {
                latest = backup.getName();
            }
        }
        return latest;
    }

    public boolean deleteBackup(final String schemaName, final String timestamp) {
        final File dir = backupDirectory(schemaName, timestamp);
        if (dir == null) {
            return false;
        }
        final boolean deleted = FileUtils.deleteQuietly(dir);
        final String[] left = dir.getParentFile().list();
        if (left != null && left.length == 0) {
            FileUtils.deleteQuietly(dir.getParentFile());
        }
        return deleted;
    }

    /**
     * Deletes the backups of the schema but the latest valid one.
     */
    public M_DeleteBackupInfos deleteBackups(final String schemaName, final String reason) {
        final M_DeleteBackupInfos infos = new M_DeleteBackupInfos();
        final String keep = getLatestValidBackup(schemaName);
        for (final File backup : backupDirectories(new File(directory, schemaName))) {
            if (!backup.getName().equals(keep)) {
                infos.add(new M_DeleteBackupInfo(schemaName, backup.getName(), deleteBackup(schemaName, backup.getName())));
            }
        }
        return infos;
    }

    public M_DeleteBackupInfos cleanAllBackups() {
        final M_DeleteBackupInfos infos = new M_DeleteBackupInfos();
        for (final File schema : schemaDirectories()) {
            infos.getInfos().addAll(deleteBackups(schema.getName(), "clean-all").getInfos());
        }
        return infos;
    }

    /**
     * Zips the backup folder into a temporary file; its entries are {@code <schema>/<timestamp>/...}.
     */
    public File exportBackup(final String schemaName, final String timestamp) throws IOException {
        final File dir = backupDirectory(schemaName, timestamp);
        if (dir == null) {
            throw new IOException("unknown backup [" + schemaName + "] [" + timestamp + "]");
        }
        final File zip = File.createTempFile(schemaName + "-" + timestamp + "-", ".zip");
        final Path root = directory.toPath();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             Stream<Path> files = Files.walk(dir.toPath())) {
            for (final Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, out);
                out.closeEntry();
            }
        }
        return zip;
    }

    /**
     * Unzips a backup exported by {@link #exportBackup} (or a zip of {@code <schema>/<timestamp>/}); entries
     * outside the backup directory and files not within a backup folder are refused.
     */
    public void importBackup(final String fileName, final InputStreamSupplier content) throws IOException {
        final Path root = directory.toPath().toAbsolutePath().normalize();
        try (ZipInputStream in = new ZipInputStream(content.get())) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                final Path target = root.resolve(entry.getName()).normalize();
                if (!target.startsWith(root) || !entry.isDirectory() && root.relativize(target).getNameCount() < 3) {
                    throw new IOException("[" + fileName + "] invalid backup entry : " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
