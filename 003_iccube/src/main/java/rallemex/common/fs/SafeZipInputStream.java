package rallemex.common.fs;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.Nullable;

/**
 * Reads a zip refusing the entries whose names would leave the folder they are extracted to
 * (absolute names, ".." segments). Reading returns the content of the current entry.
 */
public class SafeZipInputStream extends FilterInputStream {

    private final ZipInputStream zip;

    private final Path directory;

    /**
     * @param directory the folder the entries are checked against
     */
    public SafeZipInputStream(InputStream in, Path directory) {
        super(new ZipInputStream(in));
        this.zip = (ZipInputStream) this.in;
        this.directory = directory.toAbsolutePath().normalize();
    }

    /**
     * The next entry; null at the end of the zip.
     *
     * @throws IOException for an entry whose name leaves the folder
     */
    @Nullable
    public SafeZipEntry getNextEntry() throws IOException {
        final ZipEntry entry = zip.getNextEntry();
        if (entry == null) {
            return null;
        }
        resolve(directory, entry.getName());
        return new SafeZipEntry(entry);
    }

    /**
     * The path of the entry within the folder.
     *
     * @throws IOException when the entry name leaves the folder
     */
    public static Path resolve(Path directory, String entryName) throws IOException {
        final Path root = directory.toAbsolutePath().normalize();
        final String name = entryName.replace('\\', '/');
        if (name.startsWith("/") || name.matches("^[A-Za-z]:.*")) {
            throw new IOException("invalid zip entry (absolute path) : " + entryName);
        }
        final Path resolved = root.resolve(name).normalize();
        if (!resolved.startsWith(root)) {
            throw new IOException("invalid zip entry (outside of the target directory) : " + entryName);
        }
        return resolved;
    }
}
