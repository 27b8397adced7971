package rallemex.iccube.directories;

import rallemex.common.exception.CdRuntimeException;
import rallemex.common.fs.CdVFileSystem;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.runtime.OlapRuntime;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * The directories of the server (from the validated configuration, all existing) and the file
 * system used to write into them. The "__" getters are the server-wide (not tenant) directories:
 * see OlapDirectoriesResolved for a tenant's.
 */
public class OlapDirectories {

    private final CdVFileSystem vfs;
    private final boolean withMultiTenant;

    private final File data;
    private final File tmp;
    private final File audit;
    private final File announcement;
    private final File backup;
    private final File builder;
    private final File cubes;
    private final File offline;
    private final File plugins;
    private final File docsRepository;
    private final File roles;
    private final File scheduler;
    private final File schemaData;
    private final File users;
    private final File webPub;
    @Nullable
    private final File multiTenant;
    @Nullable
    private final File tenants;

    private OlapDirectories(CdVFileSystem vfs, boolean withMultiTenant, OlapDirectoriesConfiguration configuration) {
        this.vfs = vfs;
        this.withMultiTenant = withMultiTenant;
        this.data = configuration.getDataDirectory().asFile();
        this.tmp = configuration.getTmpDirectory().asFile();
        this.audit = configuration.getAuditDirectory().asFile();
        this.announcement = configuration.getAnnouncementDirectory().asFile();
        this.backup = configuration.getBackupDirectory().asFile();
        this.builder = configuration.getBuilderDirectory().asFile();
        this.cubes = configuration.getCubesDirectory().asFile();
        this.offline = configuration.getOfflineDirectory().asFile();
        this.plugins = configuration.getPluginsDirectory().asFile();
        this.docsRepository = configuration.getDocsRepositoryDirectory().asFile();
        this.roles = configuration.getRolesDirectory().asFile();
        this.scheduler = configuration.getSchedulerDirectory().asFile();
        this.schemaData = configuration.getSchemaDataDirectory().asFile();
        this.users = configuration.getUsersDirectory().asFile();
        this.webPub = configuration.getWebPubDirectory().asFile();
        this.multiTenant = configuration.getMultiTenantDirectory() != null ? configuration.getMultiTenantDirectory().asFile() : null;
        this.tenants = configuration.getTenantsDirectory() != null ? configuration.getTenantsDirectory().asFile() : null;
    }

    /**
     * Validates the directories configuration (which creates the missing directories): the server
     * creates its directories before it validates the rest of its configuration.
     */
    public static OlapDirectories create(OlapRuntime runtime, boolean withMultiTenant, OlapDirectoriesConfiguration configuration) {
        try {
            configuration.validate(runtime, withMultiTenant);
        } catch (OlapConfigurationException ex) {
            throw new CdRuntimeException(ex, ex.getError());
        }
        return new OlapDirectories(runtime.getVfs(), withMultiTenant, configuration);
    }

    public CdVFileSystem getVfs() {
        return vfs;
    }

    public boolean isWithMultiTenant() {
        return withMultiTenant;
    }

    public File getDataDirectory__() {
        return data;
    }

    public File getTmpDirectory__() {
        return tmp;
    }

    public File getAuditDirectory__() {
        return audit;
    }

    public File getAnnouncementDirectory__() {
        return announcement;
    }

    public File getBackupDirectory__() {
        return backup;
    }

    public File getBuilderDirectory__() {
        return builder;
    }

    public File getCubesDirectory__() {
        return cubes;
    }

    public File getOfflineDirectory__() {
        return offline;
    }

    public File getPluginsDirectory__() {
        return plugins;
    }

    public File getDocsRepositoryDirectory__() {
        return docsRepository;
    }

    public File getRolesDirectory__() {
        return roles;
    }

    public File getSchedulerDirectory__() {
        return scheduler;
    }

    public File getSchemaDataDirectory__() {
        return schemaData;
    }

    public File getUsersDirectory__() {
        return users;
    }

    public File getWebPubDirectory__() {
        return webPub;
    }

    @Nullable
    public File getMultiTenantDirectory__() {
        return multiTenant;
    }

    @Nullable
    public File getTenantsDirectory__() {
        return tenants;
    }
}
