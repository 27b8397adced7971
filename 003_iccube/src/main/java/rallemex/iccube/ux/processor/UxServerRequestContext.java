/*
 * Carries the state of one UX server request on top of the generic request context. The
 * constructor first applies the request's MDX properties to the inherited engine request context,
 * then creates the UxBabylonService from the request API and locale, and finally the reply object.
 * Most getters delegate to the request, the session context or the engine context. Schema factory
 * files are resolved by choosing a root directory and creating an OlapFile in a file system rooted
 * there. MDX compilation info is mutable per-request state that has to be set before it is read.
 */
package rallemex.iccube.ux.processor;

import rallemex.common.fs.CdVFileSystem;
import rallemex.iccube.cluster.master.backup.save.M_BackupManager;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsMimeTypes;
import rallemex.iccube.gwt.server.reporting.repository.docs.OlapDocsActualRepository;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxScriptCompilationInfo;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.reply.UxApi;
import rallemex.iccube.ux.common.usecase.repository.UxUseCaseRepositories;

import java.io.File;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("java:S110")
public class UxServerRequestContext extends IcCubeServerRequestContext<UxServerRequest, UxServerRequestReply> {

    /**
     * Cache key on the session context, so every request of the same session reuses the same
     * use-case repositories.
     */
    private static final String USE_CASE_REPOSITORIES = "USE_CASE_REPOSITORIES";

    private final UxBabylonService babylon;
    private final UxServerRequestReply reply;
    /**
     * Stays null until setMdxCompilationInfo is called; the getter throws while it is null.
     */
    @Nullable
    private OlapEngineMdxScriptCompilationInfo mdxCompilationInfo;

    /**
     * The super call has to come first: olapEngineRequestContext, getLocale() and the request
     * field used by getApi() are all inherited.
     */
    public UxServerRequestContext(final IcCubeServerSessionContext sessionContext, final UxServerRequest request) {
        super(sessionContext, request, request.getBrowsingLocale());

        // setup MDX context ...
        request.setupMdxRequestProperties(olapEngineRequestContext);

        // babylon
        this.babylon = new UxBabylonService(getApi(), getLocale());

        // reply
        this.reply = new UxServerRequestReply(request);
    }

    public boolean isForRestApi() {
        return getApi() == UxApi.REST;
    }

    public UxApi getApi() {
        return request.getApi();
    }

    @Nullable
    public UxAppType getAppType() {
        return request.getAppType();
    }

    @Nullable
    public String getNavTreeUUID() {
        return request.getNavTreeUUID();
    }

    // [Builder Cubes] Important: returns IcCube file path !!
    @Nullable
    public String resolveFactoryFileFromSchemaName(final String schemaName) {
        // An unknown schema name yields no file, and null is returned instead of a path.
        final File file = olapEngineRequestContext.getFactoryFileFromSchemaName(schemaName);
        if (file == null) {
            return null;
        }
        // Passing false resolves non-backup files against the cubes directory, so the returned
        // path is relative to that root and not absolute.
        final OlapFile factoryFile = createSchemaFactoryFile(false, file);
        return factoryFile.getPath();
    }

    public OlapFile createSchemaFactoryFileFromBackup(final String schemaName, final String timestamp) {
        // The backup manager is created on first use; the timestamp selects which backup of the
        // schema is returned.
        final M_BackupManager manager = getOlapEngineRequestContext().getOrCreateBackupManager();
        return manager.getBackupFactoryFile(schemaName, timestamp);
    }

    // schema factory file path is relative to the backup, builder or cubes directory
    public OlapFile createSchemaFactoryFile(final boolean forBuilder, final @Nullable String path) {
        final OlapDirectoriesResolved directories = asRuntimeContext().getDirectoriesResolved();
        final File root;
        // A null path never selects the backup root. For example, "x/definition.icc-schema"
        // resolves under the backup directory, while "sales.icc-schema" with forBuilder false
        // resolves under the cubes directory.
        if ((path != null) && path.endsWith("definition.icc-schema")) {
            root = directories.getBackupDirectory();
        } else {
            if (forBuilder) {
                root = directories.getBuilderDirectory();
            } else {
                root = directories.getCubesDirectory();
            }
        }
        final OlapFileSystem fs = OlapFileSystem.createFileSystem(directories.getVfs(), root);
        return fs.create(path);
    }

    // schema factory file path is relative to the backup, builder or cubes directory
    public OlapFile createSchemaFactoryFile(final boolean forBuilder, final File file) {
        final OlapDirectoriesResolved directories = asRuntimeContext().getDirectoriesResolved();
        final File root;
        // Only the file's name is tested, so the backup root is chosen whatever directory the file
        // sits in.
        if ((file != null) && file.getName().endsWith("definition.icc-schema")) {
            root = directories.getBackupDirectory();
        } else {
            if (forBuilder) {
                root = directories.getBuilderDirectory();
            } else {
                root = directories.getCubesDirectory();
            }
        }
        final OlapFileSystem fs = OlapFileSystem.createFileSystem(directories.getVfs(), root);
        // The file system is rooted at the chosen directory, so the absolute file is first made
        // relative to that root before the OlapFile is created.
        final File rPath = CdVFileSystem.toRelativePath(root, file);
        final String rPathS = rPath.getPath();
        return fs.create(rPathS);
    }

    @Override
    public UxServerRequestReply getRequestReply() {
        return reply;
    }

    public UxBabylonService getUxBabylonService() {
        return babylon;
    }

    public OlapDocsMimeTypes getMimeTypes() {
        return sessionContext.getMimeTypes();
    }

    public OlapDocsActualRepository getDocsRepository() {
        return sessionContext.getDocsRepository(asRuntimeContext());
    }

    @Nullable
    public Locale getBrowsingLocale() {
        return request.getBrowsingLocale();
    }

    @Nullable
    public String getBuilderSnapshot() {
        return request.getBuilderSnapshot();
    }

    public UxUseCaseRepositories getUseCaseRepositories() {
        // The repositories are created lazily on the first call for a session and returned on
        // every later call.
        return sessionContext.computeIfAbsentCachedData(USE_CASE_REPOSITORIES, k -> new UxUseCaseRepositories());
    }

    public OlapEngineMdxScriptCompilationInfo getMdxCompilationInfo() {
        // Reading before setMdxCompilationInfo is treated as an internal error, not as an absent
        // value.
        if (mdxCompilationInfo == null) {
            throw new RuntimeException("internal error: missing MDX script compilation information");
        }
        return mdxCompilationInfo;
    }

    public void setMdxCompilationInfo(final OlapEngineMdxScriptCompilationInfo compilationInfo) {
        this.mdxCompilationInfo = compilationInfo;
    }
}
