// Stand-in for the OLAP engine's OlapRuntimeContext: the engine is not part of this build.
package rallemex.iccube.olap.component.context;

import java.io.File;
import rallemex.common.fs.CdVFileSystem;
import org.jetbrains.annotations.Nullable;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.pub.tenant.OlapTenant;

/**
 * The application context seen from one tenant (or none): its resolved directories and file system.
 */
public class OlapRuntimeContext {

    private final OlapEngineApplicationContext applicationContext;
    @Nullable
    private final OlapTenant tenant;
    private final OlapDirectoriesResolved directories;

    protected OlapRuntimeContext(final OlapEngineApplicationContext applicationContext, @Nullable final OlapTenant tenant) {
        this.applicationContext = applicationContext;
        this.tenant = tenant;
        this.directories = new OlapDirectoriesResolved(applicationContext.getDirectories(), tenant);
    }

    public static OlapRuntimeContext create(final OlapEngineApplicationContext applicationContext) {
        return new OlapRuntimeContext(applicationContext, null);
    }

    public static OlapRuntimeContext create(final OlapEngineApplicationContext applicationContext, @Nullable final OlapTenant tenant) {
        return new OlapRuntimeContext(applicationContext, tenant);
    }

    public OlapEngineApplicationContext getApplicationContext() {
        return applicationContext;
    }

    @Nullable
    public OlapTenant getTenant() {
        return tenant;
    }

    public File getInstallHelpDirectory() {
        return applicationContext.getRuntime().getInstallHelpDirectory();
    }

    public OlapDirectoriesResolved getDirectoriesResolved() {
        return directories;
    }

    public CdVFileSystem getVfs() {
        return directories.getVfs();
    }

    public OlapFileSystem getRootFileSystem() {
        return OlapFileSystem.createFileSystem(getVfs(), directories.getDataDirectory());
    }
}
