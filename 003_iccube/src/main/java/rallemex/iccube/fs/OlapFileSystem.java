package rallemex.iccube.fs;

import rallemex.common.fs.CdVFileSystem;
import rallemex.common.fs.CdVFileSystemUtils;
import rallemex.iccube.runtime.OlapRuntime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.Nullable;

/**
 * The files below a root directory, addressed by paths relative to that root; paths may not leave the root.
 * Without a root (e.g. the docs of a tenant with no home directory) every file is missing.
 */
public class OlapFileSystem {

    private final CdVFileSystem vfs;

    private final @Nullable File root;

    protected OlapFileSystem(final CdVFileSystem vfs, @Nullable final File root) {
        this.vfs = vfs;
        this.root = root != null ? root.getAbsoluteFile() : null;
    }

    public static OlapFileSystem createFileSystem(final CdVFileSystem vfs, @Nullable final File root) {
        return new OlapFileSystem(vfs, root);
    }

    public static OlapFileSystem createLogFileSystem(final OlapRuntime runtime, final File logDirectory) {
        return new OlapFileSystem(new CdVFileSystem(), logDirectory);
    }

    public CdVFileSystem getVfs() {
        return vfs;
    }

    @Nullable
    public File getRoot() {
        return root;
    }

    /**
     * Whether the file system is bounded by a root directory.
     */
    public boolean isConstraint() {
        return root != null;
    }

    public boolean isTenantRootMissing() {
        return root == null || !root.isDirectory();
    }

    private File rootOrMissing() {
        return root != null ? root : new File(System.getProperty("java.io.tmpdir"), ".ic3-no-root-" + System.identityHashCode(this) + File.separator + "missing");
    }

    /**
     * The file at the given path relative to the root; "" (or null) is the root itself.
     */
    public OlapFile create(@Nullable final String path) {
        final String relative = path == null ? "" : path;
        final File base = rootOrMissing();
        final File file = relative.isEmpty() ? base : new File(base, relative);
        assertWithinRoot(base, file);
        return new OlapFile(this, relative, file);
    }

    public OlapFile create(final OlapFile parent, final String name) {
        return create(parent.getPath().isEmpty() ? name : new File(parent.getPath(), name).getPath());
    }

    private static void assertWithinRoot(final File base, final File file) {
        final Path normalizedBase = base.toPath().normalize();
        if (!file.toPath().normalize().startsWith(normalizedBase)) {
            throw new IllegalArgumentException("path outside of the file system [" + file + "]");
        }
    }

    /**
     * The path (relative to the root, "" for the root) of a file below the root.
     */
    public String getPath(final File file) {
        final Path base = rootOrMissing().toPath().normalize();
        final Path actual = file.getAbsoluteFile().toPath().normalize();
        if (!actual.startsWith(base)) {
            throw new IllegalArgumentException("path outside of the file system [" + file + "]");
        }
        return base.relativize(actual).toString();
    }

    /**
     * The (at most max) files of the root directory.
     *
     * @param recentFirst most recently modified first (else by name)
     */
    public List<OlapFile> sortedList(final int max, final boolean recentFirst) throws IOException {
        return sortedList(max, "", recentFirst);
    }

    /**
     * The (at most max) files of the directory at the given path.
     *
     * @param recentFirst most recently modified first (else by name)
     */
    public List<OlapFile> sortedList(final int max, @Nullable final String path, final boolean recentFirst) throws IOException {
        final OlapFile directory = create(path);
        final File[] children = directory.__getUnderlying().listFiles();
        final List<OlapFile> files = new ArrayList<>();
        if (children == null) {
            return files;
        }
        final Comparator<File> byName = Comparator.comparing(File::getName);
        Arrays.sort(children, recentFirst ? Comparator.comparingLong(File::lastModified).reversed().thenComparing(byName) : byName);
        for (final File child : children) {
            if (files.size() >= max) {
                break;
            }
            files.add(create(directory, child.getName()));
        }
        return files;
    }

    public File createTmpFileForDownload(final File tmpDirectory, final String extension) throws IOException {
        return vfs.createTmpFileForDownload(tmpDirectory, extension);
    }

    public File createTmpFileForUpload(final File tmpDirectory, final String extension) throws IOException {
        if (!tmpDirectory.exists() && !tmpDirectory.mkdirs()) {
            throw new IOException("could not create the directory [" + tmpDirectory + "]");
        }
        return File.createTempFile("ic3-upload-", "." + extension, tmpDirectory);
    }

    /**
     * Installs (the entries accepted by the filter of) a zip into the directory app, replacing its content; the previous
     * content is saved first as backups/[timestamp]/[name of app] if requested (the folder the docs repository lists).
     */
    public void installWebDashboards(final String app, final String backups, final File zip, final Predicate<String> filter, final boolean backup) throws IOException {
        final OlapFile appDirectory = create(app);
        if (backup && appDirectory.isDirectory()) {
            final File source = appDirectory.__getUnderlying();
            final File backupDirectory = new File(create(backups).__getUnderlying(), new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()));
            FileUtils.copyDirectory(source, new File(backupDirectory, source.getName()));
        }
        try (InputStream in = Files.newInputStream(zip.toPath())) {
            replaceWithZip(appDirectory.__getUnderlying(), in, filter);
        }
    }

    /**
     * Restores the directory app from backups/[timestamp]/[name of app].
     */
    public void installWebDashboardsFromBackup(final String app, final String backups, final String timestamp) throws IOException {
        final File directory = create(app).__getUnderlying();
        final OlapFile backupApp = create(create(create(backups), timestamp), directory.getName());
        if (!backupApp.isDirectory()) {
            throw new FileNotFoundException("missing backup [" + backupApp.getPath() + "]");
        }
        if (directory.exists() && !CdVFileSystemUtils.deleteQuietly(directory)) {
            throw new IOException("could not delete the directory [" + directory + "]");
        }
        FileUtils.copyDirectory(backupApp.__getUnderlying(), directory);
    }

    private void replaceWithZip(final File directory, final InputStream zip, final Predicate<String> filter) throws IOException {
        if (directory.exists() && !CdVFileSystemUtils.deleteQuietly(directory)) {
            throw new IOException("could not delete the directory [" + directory + "]");
        }
        vfs.uploadZip(directory, () -> zip, filter);
    }
}
