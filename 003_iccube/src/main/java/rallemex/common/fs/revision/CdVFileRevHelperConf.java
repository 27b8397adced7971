package rallemex.common.fs.revision;

import java.io.File;

/**
 * Where the revisions of the files of a root folder are kept: the folder ".rev" of the root holds
 * for each file (by its path relative to the root) a folder with its revisions. The temporary
 * folder receives the content being saved before it replaces the file.
 */
public class CdVFileRevHelperConf {

    public static final String REV_FOLDER = ".rev";

    private final CdVFileRevManagerKind kind;

    private final File tmpDirectory;

    private final File rootDirectory;

    public CdVFileRevHelperConf(CdVFileRevManagerKind kind, File tmpDirectory, File rootDirectory) {
        this.kind = kind;
        this.tmpDirectory = tmpDirectory;
        this.rootDirectory = rootDirectory;
    }

    public CdVFileRevManagerKind getKind() {
        return kind;
    }

    public File getTmpDirectory() {
        return tmpDirectory;
    }

    public File getRootDirectory() {
        return rootDirectory;
    }

    public File getRevRootDirectory() {
        return new File(rootDirectory, REV_FOLDER);
    }
}
