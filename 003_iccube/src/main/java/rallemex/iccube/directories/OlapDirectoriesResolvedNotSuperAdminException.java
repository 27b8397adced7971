package rallemex.iccube.directories;

/**
 * A tenant's request tried to manage the server's (root) directories.
 */
public class OlapDirectoriesResolvedNotSuperAdminException extends Exception {
    private static final long serialVersionUID = 1L;

    public OlapDirectoriesResolvedNotSuperAdminException(String tenant) {
        super("tenant [" + tenant + "] : not allowed (super admin only)");
    }
}
