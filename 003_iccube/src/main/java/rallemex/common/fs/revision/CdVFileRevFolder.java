package rallemex.common.fs.revision;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * The folder holding the revisions of a file (which may no longer exist).
 */
public class CdVFileRevFolder {

    private final String relPath;

    private final File folder;

    @Nullable
    private final String info;

    private final int revisionCount;

    public CdVFileRevFolder(String relPath, File folder, @Nullable String info, int revisionCount) {
        this.relPath = relPath;
        this.folder = folder;
        this.info = info;
        this.revisionCount = revisionCount;
    }

    /**
     * The path of the file relative to the root folder (with '/' as separator).
     */
    public String getRelPath() {
        return relPath;
    }

    /**
     * The name of the file.
     */
    public String getName() {
        final int pos = relPath.lastIndexOf('/');
        return pos == -1 ? relPath : relPath.substring(pos + 1);
    }

    public File getFolder() {
        return folder;
    }

    /**
     * Information taken from the content of the latest revision (e.g. the schema name).
     */
    @Nullable
    public String getInfo() {
        return info;
    }

    public int getRevisionCount() {
        return revisionCount;
    }
}
