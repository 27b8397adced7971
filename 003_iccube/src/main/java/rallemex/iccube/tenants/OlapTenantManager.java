package rallemex.iccube.tenants;

import rallemex.common.fs.CdVFileSystemUtils;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.directories.OlapDirectoriesResolvedNotSuperAdminException;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.runtime.OlapRuntime;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The tenants of a multi-tenant server (read from [tenants directory]/icCubeTenants.icc-tenants) and their home directories.
 */
public class OlapTenantManager {

    public static final String TENANTS_FILE = "icCubeTenants.icc-tenants";

    private final OlapRuntime runtime;

    private final @Nullable File tenantsDirectory;

    private final Object lock = new Object();

    private OlapTenantDefinitions definitions;

    private int revisionNumber;

    private @Nullable OlapTenantHomeSetup homeSetup;

    /**
     * Without multi-tenant: no tenant.
     */
    public OlapTenantManager(final OlapRuntime runtime) {
        this.runtime = runtime;
        this.tenantsDirectory = null;
        this.definitions = new OlapTenantDefinitions();
    }

    public OlapTenantManager(final OlapRuntime runtime, @Nullable final File tenantsDirectory) {
        this.runtime = runtime;
        this.tenantsDirectory = tenantsDirectory;
        this.definitions = read(tenantsDirectory);
    }

    private static OlapTenantDefinitions read(@Nullable final File tenantsDirectory) {
        if (tenantsDirectory == null) {
            return new OlapTenantDefinitions();
        }
        final File file = new File(tenantsDirectory, TENANTS_FILE);
        if (!file.isFile()) {
            OlapLoggers.GENERAL.info("[tenants] no tenants definition [" + file.getAbsolutePath() + "]");
            return new OlapTenantDefinitions();
        }
        try {
            return (OlapTenantDefinitions) JAXBContext.newInstance(OlapTenantDefinitions.class).createUnmarshaller().unmarshal(file);
        } catch (JAXBException ex) {
            throw new RuntimeException("[tenants] could not read the tenants definition [" + file.getAbsolutePath() + "]", ex);
        }
    }

    public void set(final OlapTenantHomeSetup homeSetup) {
        this.homeSetup = homeSetup;
    }

    public int getRevisionNumber() {
        synchronized (lock) {
            return revisionNumber;
        }
    }

    /**
     * Replaces the tenants (e.g. once saved from the administration screens).
     */
    public void setTenantDefinitions(final OlapTenantDefinitions definitions) {
        synchronized (lock) {
            this.definitions = definitions;
            this.revisionNumber++;
        }
    }

    public List<OlapTenantDefinition> getTenantDefinitions() {
        synchronized (lock) {
            return new ArrayList<>(definitions.getTenantDefinitions());
        }
    }

    public List<OlapTenantDefinition> getSortedTenantDefinitionsForUX() {
        final List<OlapTenantDefinition> all = getTenantDefinitions();
        all.sort(Comparator.comparing(tenant -> String.valueOf(tenant.getName())));
        return all;
    }

    public List<String> getTenantNamesForUX() {
        final List<String> names = new ArrayList<>();
        for (final OlapTenantDefinition tenant : getSortedTenantDefinitionsForUX()) {
            names.add(tenant.getName());
        }
        return names;
    }

    @Nullable
    public OlapTenantDefinition getTenantDefinitionByName(@Nullable final String name) {
        synchronized (lock) {
            return definitions.getTenantDefinitionByName(name);
        }
    }

    @Nullable
    public OlapTenantDefinition getTenantDefinitionByUUID(@Nullable final String uuid) {
        synchronized (lock) {
            return definitions.getTenantDefinitionByUUID(uuid);
        }
    }

    /**
     * Creates the home directory of the tenant (its docs repository and web-pub folder) if it does not exist yet.
     *
     * @return whether it has been created
     */
    public boolean setupTenantHomeDirectory(final OlapDirectoriesResolved directories, final OlapTenantDefinition tenant, final boolean installDashboardApp) throws OlapDirectoriesResolvedNotSuperAdminException {
        directories.assertRoot();
        final File home = OlapTenantUtils.getHomeDirectoryForUX(directories, tenant);
        if (home.exists()) {
            return false;
        }
        return createHome(directories, tenant, home, installDashboardApp);
    }

    /**
     * Creates what is missing in the home directory of the tenant.
     *
     * @return whether the home directory is there
     */
    public boolean repairTenantHomeDirectory(final OlapDirectoriesResolved directories, final OlapTenantDefinition tenant, final boolean installDashboardApp) throws OlapDirectoriesResolvedNotSuperAdminException {
        directories.assertRoot();
        final File home = OlapTenantUtils.getHomeDirectoryForUX(directories, tenant);
        return createHome(directories, tenant, home, installDashboardApp);
    }

    private boolean createHome(final OlapDirectoriesResolved directories, final OlapTenantDefinition tenant, final File home, final boolean installDashboardApp) {
        final OlapDirectoriesResolved homeDirectories = directories.forTenant(new OlapTenant(tenant.getName(), tenant.getDirectory()));
        // the home directory with the docs repository's, the web-pub and the schema builder's folders
        final File docs = homeDirectories.getDocsRepositoryDirectory();
        final File webPub = homeDirectories.getWebPubDirectory();
        final File builder = homeDirectories.getBuilderDirectory();
        final boolean webPubMissing = !webPub.exists();
        if ((!docs.exists() && !docs.mkdirs()) || (webPubMissing && !webPub.mkdirs()) || (!builder.exists() && !builder.mkdirs())) {
            OlapLoggers.GENERAL.error("[tenants] could not create the home directory [" + home.getAbsolutePath() + "] of " + tenant);
            return false;
        }
        if (webPubMissing) {
            runtime.setUpWebPubDirectory(webPub);
        }
        if (homeSetup != null) {
            homeSetup.setupDocsRepository(homeDirectories, installDashboardApp);
        }
        OlapLoggers.GENERAL.info("[tenants] home directory [" + home.getAbsolutePath() + "] of " + tenant + " (dashboards app:" + installDashboardApp + ")");
        return true;
    }

    public void deleteTenantHomeDirectory(final OlapDirectoriesResolved directories, final OlapTenantDefinition tenant) throws OlapDirectoriesResolvedNotSuperAdminException {
        directories.assertRoot();
        final File home = OlapTenantUtils.getHomeDirectoryForUX(directories, tenant);
        if (home.exists() && !CdVFileSystemUtils.deleteQuietly(home)) {
            OlapLoggers.GENERAL.error("[tenants] could not delete the home directory [" + home.getAbsolutePath() + "] of " + tenant);
        }
    }
}
