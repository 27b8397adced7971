package rallemex.iccube.gwt.server.reporting.repository;

import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.gwt.server.reporting.audit.OlapDocsAuditManager;
import rallemex.iccube.gwt.server.reporting.component.OlapReportingComponentConfiguration;
import rallemex.iccube.gwt.server.reporting.component.OlapReportingLocation;
import rallemex.iccube.gwt.server.reporting.repository.docs.OlapDocsActualRepository;
import rallemex.iccube.gwt.server.reporting.repository.webpub.OlapDocsFileSystemRepository;
import rallemex.iccube.gwt.server.reporting.repository.webpub.OlapDocsPublicRepository;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.configuration.IcCubeMimeTypesConfiguration;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one OlapRepositories per tenant docs folder (whose lock it holds, whatever the tenant's
 * name) plus the global set under "$IC3_NO_TENANT_KEY$".
 * Tenant sets are created lazily on first use; the global set comes only from
 * createRootReportRepository.
 */
public class OlapRepositoryManager {
    private final IcCubeEngine engine;
    private final OlapDocsAuditManager auditManager;

    private final Map<String, OlapRepositories> repositories = new ConcurrentHashMap<>();
    /**
     * -1 means global creation has not started or has failed, 0 means it is in progress, 1 means the global
     * entry is in the map. Volatile so that waiting threads see the change without locking.
     */
    private volatile int initSequence;

    public OlapRepositoryManager(IcCubeEngine engine) {
        this.engine = engine;

        auditManager = new OlapDocsAuditManager();

        initSequence = -1;
    }

    /*
     * initialization sequence <0,1>
     *
     * (0) creating global repository
     *
     * (1) other threads can now return to get the global repository
     *
     */

    public OlapDocsActualRepository createRootReportRepository() {
        // Set before any work so that concurrent global lookups wait instead of failing with
        // "missing global repositories".
        initSequence = 0;
        try {

        OlapLoggers.GENERAL.info("[docs] create repository started");

        OlapEngineApplicationContext appContext = engine.getOlapEngineApplicationContext();
        OlapRuntimeContext rContext = OlapRuntimeContext.create(appContext);

        OlapRuntime runtime = engine.getRuntime();

        OlapDirectoriesResolved directoriesResolved = rContext.getDirectoriesResolved();
        File docsLocation = directoriesResolved.getDocsRepositoryDirectory();

        IcCubeServerConfiguration configuration = engine.getConfiguration();
        OlapReportingComponentConfiguration reportingConfiguration = configuration.getReportingConfiguration();
        OlapReportingLocation reportingLocation = reportingConfiguration != null ? reportingConfiguration.getLocation() : null;
        IcCubeMimeTypesConfiguration mimeTypes = configuration.getMimeTypesConfiguration();

        OlapDocsActualRepository reportRepository =
                new OlapDocsActualRepository(runtime, directoriesResolved, appContext,
                 reportingLocation, auditManager, mimeTypes, docsLocation, true);

        // install webpub
        File webPubDirectory = directoriesResolved.getWebPubDirectory();

        OlapDocsPublicRepository publicRepository = new OlapDocsPublicRepository(runtime, webPubDirectory, mimeTypes);

        // install file system
        OlapFileSystem fileSystem = rContext.getRootFileSystem();
        boolean fileSystemVisible = engine.isFileSystemRootVisibleInDocs();

        OlapDocsFileSystemRepository fsRepository = new OlapDocsFileSystemRepository(fileSystem, fileSystemVisible, mimeTypes);

        OlapRepositories repos = new OlapRepositories(reportRepository, publicRepository, fsRepository);
        // Published before initSequence becomes 1, so a waiter that sees 1 finds the map entry.
        repositories.put("$IC3_NO_TENANT_KEY$", repos);

        // If any constructor above throws, this is never reached and the state goes back to -1 so
        // that global lookups leave the wait loop.
        initSequence = 1;

        OlapLoggers.GENERAL.info("[docs] create repository completed");
        return reportRepository;
        } catch (RuntimeException | Error ex) {
            initSequence = -1;
            throw ex;
        }
    }

    public OlapDocsAuditManager getAuditManager() {
        return auditManager;
    }

    public OlapDocsActualRepository getDocsRepository(OlapRuntimeContext context) {
        OlapRepositories repos = getOrCreateRepositories(context);
        return repos.reportRepository;
    }

    public OlapDocsPublicRepository getWebPublicRepository(OlapRuntimeContext context) {
        OlapRepositories repos = getOrCreateRepositories(context);
        return repos.publicRepository;
    }

    public OlapDocsFileSystemRepository getFileSystemRootRepository(OlapRuntimeContext context) {
        OlapRepositories repos = getOrCreateRepositories(context);
        return repos.fsRepository;
    }

    public void shutdownNow() {
        for (OlapRepositories repos : repositories.values()) {
            repos.shutdownNow();
        }
    }

    /**
     * @param directories Directories for the relative tenant
     * @param installDashboardApp passed through to the tenant docs repository
     */
    public void setupTenantReportRepository(OlapDirectoriesResolved directories, boolean installDashboardApp) {
        OlapLoggers.GENERAL.info("[docs] create repository started [tenant : " + directories.getTenantName() + " ]");

        // The tenant's open repositories hold its docs lock: shut down and dropped, its next request opens them again.
        OlapRepositories opened = repositories.remove(directories.getDocsRepositoryDirectory().getPath());
        if (opened != null) {
            opened.shutdownNow();
        }

        OlapEngineApplicationContext appContext = engine.getOlapEngineApplicationContext();
        OlapRuntime runtime = engine.getRuntime();

        IcCubeServerConfiguration configuration = engine.getConfiguration();
        OlapReportingComponentConfiguration reportingConfiguration = configuration.getReportingConfiguration();
        OlapReportingLocation reportingLocation = reportingConfiguration != null ? reportingConfiguration.getLocation() : null;
        IcCubeMimeTypesConfiguration mimeTypes = configuration.getMimeTypesConfiguration();

        OlapDocsActualRepository repository =
                new OlapDocsActualRepository(runtime, directories, appContext, reportingLocation,
                        auditManager, mimeTypes, directories.getDocsRepositoryDirectory(), installDashboardApp);

        // The tenant repository is built only for its construction side effects, with
        // installDashboardApp passed through, and is shut down at once. It is not stored in the
        // map; later tenant requests create their own set with false.
        repository.shutdownNow();

        OlapLoggers.GENERAL.info("[docs] create repository completed [tenant : " + directories.getTenantName() + " ]");
    }

    /*
     * impl.
     */

    private OlapRepositories getOrCreateRepositories(OlapRuntimeContext context) {
        // A context with a tenant always uses that tenant's set; without a tenant it falls back to
        // the global set.
        OlapRepositories repos;

        OlapTenant tenant = context.getTenant();
        if (tenant != null) {
            repos = getOrCreateTenantRepositories(context, tenant);
        } else {
            repos = getOrCreateGlobalRepositories();
        }
        return repos;
    }

    private OlapRepositories getOrCreateTenantRepositories(OlapRuntimeContext context, OlapTenant tenant) {
        // computeIfAbsent makes concurrent first requests for a tenant's docs folder build one set only.
        // The create call runs while the map entry is held, so it must not touch this map.
        return repositories.computeIfAbsent(context.getDirectoriesResolved().getDocsRepositoryDirectory().getPath(),
                docsFolder ->
                        createTenantReportRepositories(tenant,
                                context.getDirectoriesResolved(), context.getRootFileSystem())
        );
    }

    private OlapRepositories getOrCreateGlobalRepositories() {
        OlapRepositories repos = repositories.get("$IC3_NO_TENANT_KEY$");
        if (repos != null) return repos;

        // Lookup before createRootReportRepository has been called is a usage error, not something
        // to wait for.
        if (initSequence == -1) {
            throw new RuntimeException("unexpected missing global repositories");
        }

        // Polls every 10 ms until the global set is published or its creation fails. An interrupt
        // is swallowed and the loop keeps going, so the thread's interrupt status is lost.
        while (initSequence == 0) {
            try {
                //noinspection BusyWait
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // pass-through
            }
        }

        // Checked again because the first read may have come before the put in
        // createRootReportRepository.
        repos = repositories.get("$IC3_NO_TENANT_KEY$");
        if (repos != null) return repos;

        throw new RuntimeException("unexpected missing initialized global repositories [initSequence:" + initSequence + "]");
    }

    private OlapRepositories createTenantReportRepositories(OlapTenant tenant, OlapDirectoriesResolved directories, OlapFileSystem fileSystem) {
        OlapLoggers.GENERAL.info("[docs] create repository started " + OlapTenant.info(tenant));

        OlapEngineApplicationContext appContext = engine.getOlapEngineApplicationContext();
        OlapRuntime runtime = engine.getRuntime();

        IcCubeServerConfiguration configuration = engine.getConfiguration();
        OlapReportingComponentConfiguration reportingConfiguration = configuration.getReportingConfiguration();
        OlapReportingLocation reportingLocation = reportingConfiguration != null ? reportingConfiguration.getLocation() : null;
        IcCubeMimeTypesConfiguration mimeTypes = configuration.getMimeTypesConfiguration();

        // false: unlike the global repository, lazily created tenant repositories skip the
        // dashboard app install.
        OlapDocsActualRepository reportRepository =
                new OlapDocsActualRepository(runtime, directories, appContext, reportingLocation,
                        auditManager, mimeTypes, directories.getDocsRepositoryDirectory(), false);

        // install tenant webpub
        File webPubDirectory = directories.getWebPubDirectory();

        OlapDocsPublicRepository publicRepository;
        try {
            publicRepository = new OlapDocsPublicRepository(runtime, webPubDirectory, mimeTypes);
        } catch (RuntimeException ex) {
            // releases the docs lock taken above
            reportRepository.shutdownNow();
            throw ex;
        }

        // install tenant file system(root)
        boolean fileSystemVisible = engine.isFileSystemRootVisibleInDocs();
        // Uses the root file system from the requesting context but the engine-wide visibility
        // flag.
        OlapDocsFileSystemRepository fsRepository = new OlapDocsFileSystemRepository(fileSystem, fileSystemVisible, mimeTypes);

        // Not put into the map here; getOrCreateTenantRepositories stores it under the tenant's
        // docs folder.
        OlapRepositories repos = new OlapRepositories(reportRepository, publicRepository, fsRepository);

        OlapLoggers.GENERAL.info("[docs] create repository completed " + OlapTenant.info(tenant));
        return repos;
    }
    
}
