package rallemex.common.version;

/**
 * The version of the rallemex.common classes.
 */
public class CdCommonVersion {

    private CdCommonVersion() {
    }

    public static CdVersion get() {
        return CdVersion.get(CdCommonVersion.class);
    }
}
