package rallemex.common.fs;

/**
 * How files are zipped: with the root folders as top entries, or only their content.
 */
public class CdZipOptions {

    private final boolean withRoot;

    private CdZipOptions(boolean withRoot) {
        this.withRoot = withRoot;
    }

    /**
     * The entries of a zipped folder are relative to the folder (its name is not part of them).
     */
    public static CdZipOptions withoutRoot() {
        return new CdZipOptions(false);
    }

    /**
     * The entries of a zipped folder start with the name of the folder.
     */
    public static CdZipOptions withRoot() {
        return new CdZipOptions(true);
    }

    public boolean isWithRoot() {
        return withRoot;
    }
}
