/*
 * Serves a fixed web publication directory as a docs repository addressed under the icCube URL
 * prefix. The constructor hands the parent a factory that, when invoked, logs and builds a file
 * repository over the given directory on the runtime's virtual file system. Permissions depend
 * only on the session. Administrators and doc administrators get WRITE on labels and documents,
 * and every other session gets READ, so neither method returns null in the shown code.
 */
package rallemex.iccube.gwt.server.reporting.repository.webpub;

import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsEntityRepositoryType;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsPermissions;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsMimeTypes;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsPermsBypass;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepositoryFactory;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsSessionR;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.configuration.IcCubeMimeTypesConfiguration;
import rallemex.iccube.server.repository.Node;
import rallemex.iccube.server.repository.Repository;
import rallemex.iccube.server.repository.RepositoryException;
import rallemex.iccube.server.repository.fs.FileRepository;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class OlapDocsPublicRepository extends OlapDocsRepository {

    /**
     * A single-entry path, so documents here are addressed below icCube; getDocUrl returns this
     * constant.
     */
    public static final OlapPath URL_WEB_PUB_ROOT = OlapPath.create(new OlapPathEntry[]{OlapPathEntry.create("icCube")});

    // Constructors

    public OlapDocsPublicRepository(OlapRuntime runtime, File webPubDirectory,
                                    @Nullable IcCubeMimeTypesConfiguration mimeTypesConfiguration) {
        // The anonymous factory captures runtime and webPubDirectory; no field keeps them, so the
        // directory is fixed once the repository is constructed.
        super(null, mimeTypesConfiguration, new OlapDocsRepositoryFactory() {
            // Functions
            @Override
            public Repository create(OlapDocsMimeTypes mimeTypes) throws RepositoryException {
                OlapLoggers.DOC_REPOSITORY.info("[docs] create docs (public) repository");

                return FileRepository.create(runtime.getVfs(), false, mimeTypes, webPubDirectory, false);
            }
        });
    }

    // Getters, Setters

    @Override
    public OlapDocsEntityRepositoryType getType() {
        return OlapDocsEntityRepositoryType.WEB_PUB;
    }

    @Override
    public OlapPath getDocUrl() {
        return URL_WEB_PUB_ROOT;
    }

    // Functions

    @Nullable
    @Override
    public OlapDocsPermissions getLabelNodePermissions(OlapDocsSessionR session, Node node,
                                                       @Nullable OlapDocsPermsBypass reportApp) throws OlapDocsErrorException {
        // Either admin flag is enough for WRITE; the node and reportApp arguments are not
        // consulted.
        if (session.isAdministrator() || session.isDocAdministrator()) {
            return OlapDocsPermissions.WRITE;
        }

        return OlapDocsPermissions.READ;
    }

    @Nullable
    @Override
    public OlapDocsPermissions getDocNodePermissions(OlapDocsSessionR session, Node node,
                                                     @Nullable OlapDocsPermsBypass reportApp) throws OlapDocsErrorException {
        // Same rule as for labels, so a session has identical rights on documents and labels in
        // this repository.
        if (session.isAdministrator() || session.isDocAdministrator()) {
            return OlapDocsPermissions.WRITE;
        }

        return OlapDocsPermissions.READ;
    }
}
