package rallemex.common.fs;

import java.nio.file.Path;

/**
 * A file visited through the virtual file system.
 */
public class CdVFilePath {

    public final Path path;

    public CdVFilePath(Path path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
