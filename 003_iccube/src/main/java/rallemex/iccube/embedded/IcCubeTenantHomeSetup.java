/*
 * Prepares a tenant's document repository by handing the resolved tenant directories to the
 * repository manager held by the server application context.
 */
package rallemex.iccube.embedded;

import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.gwt.server.reporting.repository.OlapRepositoryManager;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.tenants.OlapTenantHomeSetup;

public class IcCubeTenantHomeSetup extends OlapTenantHomeSetup {
    private final IcCubeServerApplicationContext appContext;

    public IcCubeTenantHomeSetup(IcCubeServerApplicationContext appContext) {
        this.appContext = appContext;
    }

    public void setupDocsRepository(OlapDirectoriesResolved dirs, boolean installTenantDashboard) {
        // The manager is looked up from the context on each call rather than kept at construction;
        // the dashboard flag is passed through unchanged.
        OlapRepositoryManager repositories = appContext.getRepositories();

        repositories.setupTenantReportRepository(dirs, installTenantDashboard);
    }
}
