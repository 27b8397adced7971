package rallemex.iccube.directories;

import rallemex.common.fs.CdVFileSystem;
import rallemex.iccube.pub.tenant.OlapTenant;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * The directories seen by a request: the server's ones for the root (no tenant); for a tenant, its
 * own builder, cubes, offline, docs, scheduler, schema data and public web directories under its
 * home (tenants/directory-of-the-tenant, its name when none), the others (data, tmp, audit, roles,
 * users - one users file for all tenants, each user naming his tenant - ...) being shared.
 */
public class OlapDirectoriesResolved {

    private final OlapDirectories directories;

    @Nullable
    private final OlapTenant tenant;

    @Nullable
    private final File home;

    public OlapDirectoriesResolved(OlapDirectories directories, @Nullable OlapTenant tenant) {
        this.directories = directories;
        this.tenant = tenant;
        if (tenant != null) {
            final File tenants = directories.getTenantsDirectory__();
            if (tenants == null) {
                throw new IllegalStateException("tenant [" + tenant.getName() + "] without multi-tenant directories");
            }
            final String dir = tenant.getDirectory();
            this.home = new File(tenants, dir != null && !dir.isBlank() ? dir : tenant.getName());
        } else {
            this.home = null;
        }
    }

    /**
     * The directories seen by a request of the tenant.
     */
    public OlapDirectoriesResolved forTenant(OlapTenant tenant) {
        return new OlapDirectoriesResolved(directories, tenant);
    }

    public CdVFileSystem getVfs() {
        return directories.getVfs();
    }

    @Nullable
    public OlapTenant getTenant() {
        return tenant;
    }

    /**
     * Null for the root.
     */
    @Nullable
    public String getTenantName() {
        return tenant != null ? tenant.getName() : null;
    }

    /**
     * The tenant's home directory; null for the root.
     */
    @Nullable
    public File getTenantHomeDirectory() {
        return home;
    }

    /**
     * Throws unless these are the server's (root) directories: only a super admin manages them.
     */
    public void assertRoot() throws OlapDirectoriesResolvedNotSuperAdminException {
        if (tenant != null) {
            throw new OlapDirectoriesResolvedNotSuperAdminException(tenant.getName());
        }
    }

    public File getDataDirectory() {
        return directories.getDataDirectory__();
    }

    public File getTmpDirectory() {
        return directories.getTmpDirectory__();
    }

    public File getAuditDirectory() {
        return directories.getAuditDirectory__();
    }

    public File getAnnouncementDirectory() {
        return directories.getAnnouncementDirectory__();
    }

    public File getBackupDirectory() {
        return directories.getBackupDirectory__();
    }

    public File getPluginsDirectory() {
        return directories.getPluginsDirectory__();
    }

    @Nullable
    public File getMultiTenantDirectory() {
        return directories.getMultiTenantDirectory__();
    }

    @Nullable
    public File getTenantsDirectory() {
        return directories.getTenantsDirectory__();
    }

    public File getBuilderDirectory() {
        return home != null ? new File(home, "builder") : directories.getBuilderDirectory__();
    }

    public File getCubesDirectory() {
        return home != null ? new File(home, "cubes") : directories.getCubesDirectory__();
    }

    public File getOfflineDirectory() {
        return home != null ? new File(home, "offline") : directories.getOfflineDirectory__();
    }

    public File getDocsRepositoryDirectory() {
        return home != null ? new File(home, "docs") : directories.getDocsRepositoryDirectory__();
    }

    public File getRolesDirectory() {
        return directories.getRolesDirectory__();
    }

    public File getUsersDirectory() {
        return directories.getUsersDirectory__();
    }

    public File getSchedulerDirectory() {
        return home != null ? new File(home, "scheduler") : directories.getSchedulerDirectory__();
    }

    public File getSchemaDataDirectory() {
        return home != null ? new File(home, "schema-data") : directories.getSchemaDataDirectory__();
    }

    public File getWebPubDirectory() {
        return home != null ? new File(home, "web-pub") : directories.getWebPubDirectory__();
    }
}
