package rallemex.iccube.tenants;

import rallemex.iccube.directories.OlapDirectoriesResolved;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.Nullable;

/**
 * Tenant helpers.
 */
public abstract class OlapTenantUtils {
    private OlapTenantUtils() {
    }

    /**
     * The home directory of the tenant: [tenants directory]/[directory of the tenant or its name].
     */
    public static File getHomeDirectoryForUX(final OlapDirectoriesResolved directories, final OlapTenantDefinition tenant) {
        final File tenants = directories.getTenantsDirectory();
        final String directory = tenant.getDirectory();
        return new File(tenants, directory != null && !directory.isBlank() ? directory : tenant.getName());
    }

    /**
     * Per-tenant rewrite of a dashboards application file served to a user of the given tenant; the
     * files of this build need none: null (the original content is used).
     */
    @Nullable
    public static InputStream fixDashboardsFile(final String requireTenantCacheBusting, final String filename, final InputStream in) throws IOException {
        return null;
    }
}
