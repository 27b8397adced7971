/*
 * Exposes the server file system as a docs repository whose visibility is fixed at construction.
 * The repository is built through a factory handed to the parent. When the file system is hidden,
 * the factory returns FileRepository.empty. When isConstraint is true, it builds the repository
 * from the file system itself. Otherwise it builds one rooted at "/" on the virtual file system.
 * The same visibility flag drives permissions: a hidden file system gives null for every node,
 * otherwise administrators and doc administrators get WRITE and every other session gets READ.
 */
package rallemex.iccube.gwt.server.reporting.repository.webpub;

import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsEntityRepositoryType;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsPermissions;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsPermsBypass;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsSessionR;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.configuration.IcCubeMimeTypesConfiguration;
import rallemex.iccube.server.repository.Node;
import rallemex.iccube.server.repository.fs.FileRepository;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class OlapDocsFileSystemRepository extends OlapDocsRepository {

    // Members
    private final boolean fileSystemVisible;

    // Constructors

    public OlapDocsFileSystemRepository(OlapFileSystem fileSystem, boolean fileSystemVisible,
                                        @Nullable IcCubeMimeTypesConfiguration mimeTypesConfiguration) {
        // The lambda captures fileSystem and fileSystemVisible as arguments rather than reading
        // the field, which is only assigned after super returns. Visibility is tested first, so a
        // hidden but constrained file system still gets the empty repository.
        super(null, mimeTypesConfiguration, mimeTypes -> {
            OlapLoggers.DOC_REPOSITORY.info("[docs] create docs (file system) repository");

            if (!fileSystemVisible) {
                return FileRepository.empty(fileSystem.getVfs(), mimeTypes);
            }

            if (fileSystem.isConstraint()) {
                return FileRepository.create(mimeTypes, fileSystem, false);
            }

            return FileRepository.create(fileSystem.getVfs(), false, mimeTypes, new File("/"), false);
        });

        this.fileSystemVisible = fileSystemVisible;
    }

    // Getters, Setters

    @Override
    public OlapDocsEntityRepositoryType getType() {
        return OlapDocsEntityRepositoryType.FILE_SYSTEM;
    }

    public boolean isEnabled() {
        return fileSystemVisible;
    }

    @Override
    public OlapPath getDocUrl() {
        // Documents from this repository sit at the URL root, with no prefix entry.
        return OlapPath.ROOT;
    }

    // Functions

    @Nullable
    @Override
    public OlapDocsPermissions getLabelNodePermissions(OlapDocsSessionR session, Node node,
                                                       @Nullable OlapDocsPermsBypass reportApp) {
        // Label and document nodes share one rule; the node and reportApp arguments play no part.
        return getNodePermissions(session);
    }

    @Nullable
    @Override
    public OlapDocsPermissions getDocNodePermissions(OlapDocsSessionR session, Node node,
                                                     @Nullable OlapDocsPermsBypass reportApp) {
        return getNodePermissions(session);
    }

    // ... Internals

    private OlapDocsPermissions getNodePermissions(OlapDocsSessionR session) {
        // A hidden file system yields null for every node, whatever the session's admin flags.
        if (!fileSystemVisible) {
            return null;
        }

        if (session.isAdministrator() || session.isDocAdministrator()) {
            return OlapDocsPermissions.WRITE;
        }

        return OlapDocsPermissions.READ;
    }
}
