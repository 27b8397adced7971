package rallemex.iccube.directories;

import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.directories.impl.OlapBuilderDirectoryConfiguration;
import rallemex.iccube.directories.impl.OlapDirectoryConfiguration;
import rallemex.iccube.directories.impl.OlapWebPubDirectoryConfiguration;
import rallemex.iccube.runtime.OlapRuntime;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;

/**
 * The "directories" element of icCube.xml: the data directory (relative to the install directory
 * when relative, "data" by default) and its sub-directories, each one "data/name" unless given
 * (relative to the data directory when relative). validate() creates the missing ones; the
 * multi-tenant ones exist only with multi-tenant on.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapDirectoriesConfiguration {

    @XmlElement(name = "dataDirectory", required = false)
    private OlapDirectoryConfiguration data = new OlapDirectoryConfiguration();

    @XmlElement(name = "tmpDirectory", required = false)
    private OlapDirectoryConfiguration tmp = new OlapDirectoryConfiguration();

    @XmlElement(name = "auditDirectory", required = false)
    private OlapDirectoryConfiguration audit = new OlapDirectoryConfiguration();

    @XmlElement(name = "announcementDirectory", required = false)
    private OlapDirectoryConfiguration announcement = new OlapDirectoryConfiguration();

    @XmlElement(name = "backupDirectory", required = false)
    private OlapDirectoryConfiguration backup = new OlapDirectoryConfiguration();

    @XmlElement(name = "builderDirectory", required = false)
    private OlapBuilderDirectoryConfiguration builder = new OlapBuilderDirectoryConfiguration();

    @XmlElement(name = "cubesDirectory", required = false)
    private OlapDirectoryConfiguration cubes = new OlapDirectoryConfiguration();

    @XmlElement(name = "offlineDirectory", required = false)
    private OlapDirectoryConfiguration offline = new OlapDirectoryConfiguration();

    @XmlElement(name = "pluginsDirectory", required = false)
    private OlapDirectoryConfiguration plugins = new OlapDirectoryConfiguration();

    @XmlElement(name = "docsRepositoryDirectory", required = false)
    private OlapDirectoryConfiguration docsRepository = new OlapDirectoryConfiguration();

    @XmlElement(name = "rolesDirectory", required = false)
    private OlapDirectoryConfiguration roles = new OlapDirectoryConfiguration();

    @XmlElement(name = "schedulerDirectory", required = false)
    private OlapDirectoryConfiguration scheduler = new OlapDirectoryConfiguration();

    @XmlElement(name = "schemaDataDirectory", required = false)
    private OlapDirectoryConfiguration schemaData = new OlapDirectoryConfiguration();

    @XmlElement(name = "usersDirectory", required = false)
    private OlapDirectoryConfiguration users = new OlapDirectoryConfiguration();

    @XmlElement(name = "webPubDirectory", required = false)
    private OlapWebPubDirectoryConfiguration webPub = new OlapWebPubDirectoryConfiguration();

    @XmlElement(name = "multiTenantDirectory", required = false)
    private OlapDirectoryConfiguration multiTenant = new OlapDirectoryConfiguration();

    @XmlElement(name = "tenantsDirectory", required = false)
    private OlapDirectoryConfiguration tenants = new OlapDirectoryConfiguration();

    @XmlTransient
    private boolean withMultiTenant;

    public void validate(OlapRuntime runtime, boolean withMultiTenant) throws OlapConfigurationException {
        this.withMultiTenant = withMultiTenant;

        data.validate("dataDirectory", runtime.getInstallDirectory(), "data");
        final java.io.File data = this.data.asFile();

        tmp.validate("tmpDirectory", data, "tmp");
        audit.validate("auditDirectory", data, "audit");
        announcement.validate("announcementDirectory", data, "announcement");
        backup.validate("backupDirectory", data, "backup");
        builder.validate("builderDirectory", data, "builder");
        cubes.validate("cubesDirectory", data, "cubes");
        offline.validate("offlineDirectory", data, "offline");
        plugins.validate("pluginsDirectory", data, "plugins");
        docsRepository.validate("docsRepositoryDirectory", data, "docs");
        roles.validate("rolesDirectory", data, "roles");
        scheduler.validate("schedulerDirectory", data, "scheduler");
        schemaData.validate("schemaDataDirectory", data, "schema-data");
        users.validate("usersDirectory", data, "users");
        webPub.validate("webPubDirectory", data, "web-pub");

        if (withMultiTenant) {
            multiTenant.validate("multiTenantDirectory", data, "multi-tenant");
            tenants.validate("tenantsDirectory", multiTenant.asFile(), "tenants");
        }
    }

    public boolean isWithMultiTenant() {
        return withMultiTenant;
    }

    public OlapDirectoryConfiguration getDataDirectory() {
        return data;
    }

    public OlapDirectoryConfiguration getTmpDirectory() {
        return tmp;
    }

    public OlapDirectoryConfiguration getAuditDirectory() {
        return audit;
    }

    public OlapDirectoryConfiguration getAnnouncementDirectory() {
        return announcement;
    }

    public OlapDirectoryConfiguration getBackupDirectory() {
        return backup;
    }

    public OlapBuilderDirectoryConfiguration getBuilderDirectory() {
        return builder;
    }

    public OlapDirectoryConfiguration getCubesDirectory() {
        return cubes;
    }

    public OlapDirectoryConfiguration getOfflineDirectory() {
        return offline;
    }

    public OlapDirectoryConfiguration getPluginsDirectory() {
        return plugins;
    }

    public OlapDirectoryConfiguration getDocsRepositoryDirectory() {
        return docsRepository;
    }

    public OlapDirectoryConfiguration getRolesDirectory() {
        return roles;
    }

    public OlapDirectoryConfiguration getSchedulerDirectory() {
        return scheduler;
    }

    public OlapDirectoryConfiguration getSchemaDataDirectory() {
        return schemaData;
    }

    public OlapDirectoryConfiguration getUsersDirectory() {
        return users;
    }

    public OlapWebPubDirectoryConfiguration getWebPubDirectory() {
        return webPub;
    }

    /**
     * Null without multi-tenant.
     */
    @Nullable
    public OlapDirectoryConfiguration getMultiTenantDirectory() {
        return withMultiTenant ? multiTenant : null;
    }

    /**
     * Null without multi-tenant.
     */
    @Nullable
    public OlapDirectoryConfiguration getTenantsDirectory() {
        return withMultiTenant ? tenants : null;
    }
}
