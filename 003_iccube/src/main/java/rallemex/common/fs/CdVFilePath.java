package rallemex.common.fs;

import java.nio.file.Path;

/**
 * A file visited through the virtual file system.
 */
public class CdVFilePath {

    /**
     * The file system the file is visited through.
     */
    public final CdVFileSystem fs;

    public final Path path;

    public CdVFilePath(CdVFileSystem fs, Path path) {
        this.fs = fs;
        this.path = path;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
