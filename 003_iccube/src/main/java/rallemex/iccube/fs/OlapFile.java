package rallemex.iccube.fs;

import rallemex.common.fs.CdVFilePath;
import rallemex.common.fs.CdVFileSystem;
import rallemex.common.fs.CdVFileSystemUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * A file (or directory) of an {@link OlapFileSystem}: its path relative to the root of the file system and the actual file.
 */
public class OlapFile {

    private final OlapFileSystem fs;

    private final String path;

    private final File underlying;

    OlapFile(final OlapFileSystem fs, final String path, final File underlying) {
        this.fs = fs;
        this.path = path;
        this.underlying = underlying;
    }

    public OlapFileSystem getFileSystem() {
        return fs;
    }

    /**
     * The path relative to the root of the file system ("" for the root).
     */
    public String getPath() {
        return path;
    }

    public String getName() {
        return underlying.getName();
    }

    /**
     * The actual file; only for the code that has to access it directly (e.g. NIO).
     */
    public File __getUnderlying() {
        return underlying;
    }

    public String __getUnderlyingAbsolutePath() {
        return underlying.getAbsolutePath();
    }

    public boolean exists() {
        return underlying.exists();
    }

    public boolean isDirectory() {
        return underlying.isDirectory();
    }

    public boolean isFile() {
        return underlying.isFile();
    }

    public long length() {
        return underlying.length();
    }

    public long lastModified() {
        return underlying.lastModified();
    }

    /**
     * The parent within the file system; null for the root of the file system.
     */
    @Nullable
    public OlapFile getParentFile() {
        if (path.isEmpty()) {
            return null;
        }
        final String parent = new File(path).getParent();
        return fs.create(parent == null ? "" : parent);
    }

    /**
     * A child of this directory found while listing it.
     */
    public OlapFile createChild(final String path, final File underlying) {
        return new OlapFile(fs, path, underlying);
    }

    public boolean mkdir() {
        return underlying.mkdir();
    }

    public boolean mkdirs() {
        return underlying.mkdirs();
    }

    /**
     * Deletes the file or the directory with its content.
     */
    public boolean delete() {
        return CdVFileSystemUtils.deleteQuietly(underlying);
    }

    public void move(final OlapFile destination) throws IOException {
        final File parent = destination.underlying.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("could not create the directory [" + parent + "]");
        }
        Files.move(underlying.toPath(), destination.underlying.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public InputStream createInputStream() throws IOException {
        return Files.newInputStream(underlying.toPath());
    }

    /**
     * Writes the content (replacing the existing one); the content is written to a temporary file first, so a failure
     * leaves the existing file as it was.
     */
    public void saveFile(final InputStream content) throws IOException {
        fs.getVfs().saveFile(underlying, content);
    }

    public List<String> readAllLines() throws IOException {
        return Files.readAllLines(underlying.toPath(), StandardCharsets.UTF_8);
    }

    public String readAsString() throws IOException {
        return Files.readString(underlying.toPath(), StandardCharsets.UTF_8);
    }

    public DirectoryStream<Path> createDirectoryStream(final DirectoryStream.Filter<? super Path> filter) throws IOException {
        return Files.newDirectoryStream(underlying.toPath(), filter);
    }

    /**
     * Walks this directory (the filter decides which files are handed to the action and which directories are entered).
     */
    public void processAllFiles(final DirectoryStream.Filter<? super Path> filter, final Consumer<CdVFilePath> action) throws IOException {
        processAllFiles(fs.getVfs(), underlying, filter, action);
    }

    private static void processAllFiles(final CdVFileSystem vfs, final File directory, final DirectoryStream.Filter<? super Path> filter, final Consumer<CdVFilePath> action) throws IOException {
        final List<File> directories = new ArrayList<>();
        vfs.forEachFile(directory, filter, file -> {
            action.accept(file);
            if (Files.isDirectory(file.path)) {
                directories.add(file.path.toFile());
            }
        });
        for (final File child : directories) {
            processAllFiles(vfs, child, filter, action);
        }
    }

    @Override
    public String toString() {
        return path;
    }
}
