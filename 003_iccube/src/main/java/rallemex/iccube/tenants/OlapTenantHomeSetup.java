package rallemex.iccube.tenants;

import rallemex.iccube.directories.OlapDirectoriesResolved;

/**
 * What is set up in the home directory of a new tenant besides its directories (e.g. the docs repository).
 */
public abstract class OlapTenantHomeSetup {

    public abstract void setupDocsRepository(OlapDirectoriesResolved dirs, boolean installTenantDashboard);
}
