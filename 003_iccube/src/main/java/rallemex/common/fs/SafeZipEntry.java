package rallemex.common.fs;

import java.util.zip.ZipEntry;

/**
 * An entry of a SafeZipInputStream: its name is a relative path that stays within the folder it
 * is extracted to.
 */
public class SafeZipEntry {

    private final ZipEntry entry;

    SafeZipEntry(ZipEntry entry) {
        this.entry = entry;
    }

    public String getName() {
        return entry.getName();
    }

    public boolean isDirectory() {
        return entry.isDirectory();
    }

    public long getSize() {
        return entry.getSize();
    }

    public long getTime() {
        return entry.getTime();
    }
}
