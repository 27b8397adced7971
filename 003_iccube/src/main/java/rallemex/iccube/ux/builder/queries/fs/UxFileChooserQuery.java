/*
 * Answers a file chooser request by building one level of a tree, taken either from the server's
 * root file system or from the dashboards document repository, and chosen by treeId. A null or
 * blank nodeId asks for the top level; any other nodeId names the parent whose children are
 * listed. A node gets an empty children list when it is known to have none, and null children when
 * a later request using that node's id may expand it. When the query was built for folders,
 * file-system listings skip plain files. IO and repository errors are logged and rethrown as
 * UxBuilderSchemaServiceException with ERROR_UNEXPECTED.
 */
package rallemex.iccube.ux.builder.queries.fs;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.version.CdVersion;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoName;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmosRepository;
import rallemex.iccube.gwt.server.requesthandler.reporting.OlapReportRepositoryRequestContext;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.ux.builder.UxBuilderQuery;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import static rallemex.iccube.ux.builder.queries.fs.UxFileChooserNodeType.File;
import static rallemex.iccube.ux.builder.queries.fs.UxFileChooserNodeType.Folder;

public class UxFileChooserQuery extends UxBuilderQuery {

    /**
     * Upper bound passed to each sortedList call on the file system.
     */
    private static final int MAX_COUNT = 4096;

    /**
     * Folder restricts file-system results to directories; File lists everything.
     */
    private final UxFileChooserNodeType nodeType;
    @Nullable
    private final String treeId;
    @Nullable
    private final String nodeId;

    public UxFileChooserQuery(UxQueryMeta meta, OlapRequestId requestId,
                              @Nullable String nodeType, @Nullable String treeId, @Nullable String nodeId) {
        super(meta, requestId);
        // Exact, case-sensitive match: "Folder" gives Folder, while "File", "folder" or null all
        // give File.
        this.nodeType = Folder.name().equals(nodeType) ? Folder : File;
        this.treeId = treeId;
        this.nodeId = nodeId;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        // The dashboards tree is checked first; any other id that is not the file-system tree,
        // including null, gets a reply whose node list is null.
        if (UxFileChooserQueryMeta.DASHBOARDS.equals(treeId)) {
            return executeForDashboards(queryContext);
        } else if (!UxFileChooserQueryMeta.TREE_FILE_SYSTEM.equals(treeId)) {
            return UxReply.actionSuccess(new UxFileChooserTree(treeId, nodeId, null));
        }

        final OlapFileSystem fs = queryContext.getRootFileSystem();
        final List<UxFileChooserTreeNode> nodes = new ArrayList<>();
        try {
            // A blank or missing nodeId means the top level of the file system.
            if (CdStringUtils.isNullOrBlank(nodeId)) {
                browseRootNodes(queryContext, fs, nodes);
            } else {
                browseNodes(queryContext, fs, nodeId, nodes);
            }
        } catch (IOException ex) {
            OlapLoggers.UX_REQUEST.error("file system browsing IO error", ex);
            throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.ERROR_UNEXPECTED,
                    new Serializable[]{"IO error", ex.getMessage()}));
        }

        return UxReply.actionSuccess(new UxFileChooserTree(treeId, nodeId, nodes));
    }

    private void browseRootNodes(UxQueryContext context, OlapFileSystem fs, List<UxFileChooserTreeNode> nodes) throws IOException {
        List<OlapFile> roots = fs.sortedList(MAX_COUNT, true);
        // When the top level holds exactly one directory, that directory is sent as a single
        // folder node with its children already filled in; if its listing comes back empty (for
        // instance it holds only files and folders were asked for), the flat listing below is used
        // instead.
        if (roots.size() == 1) {
            final OlapFile root = roots.get(0);
            if (root.isDirectory()) {
                final String rootNodeId = root.getPath();
                final String rootNodeCaption = root.getName();
                List<UxFileChooserTreeNode> children = new ArrayList<>();
                // Uses the same folder filter as any other level.
                browseNodes(context, fs, rootNodeId, children);

                if (!children.isEmpty()) {
                    nodes.add(new UxFileChooserTreeNode(rootNodeId, rootNodeCaption, Folder, children, false));
                    return;
                }
            }
        }

        for (OlapFile root : roots) {
            // Reads the field nodeType, because the local variable of the same name is declared
            // only further down in the loop body.
            if (Folder == nodeType && !root.isDirectory()) continue; // display only folders
            final String nodeName = root.getName();
            final String nodeId = root.getPath();
            // From here to the end of the loop body, the local nodeType and nodeId shadow the
            // fields of the same names.
            final UxFileChooserNodeType nodeType = root.isDirectory() ? Folder : File;
            final boolean hasLazyChildren = hasLazyChildren(root);
            // A directory with at least one entry gets null children, so it can be expanded
            // lazily; files and empty directories get an empty list.
            nodes.add(new UxFileChooserTreeNode(nodeId, nodeName, nodeType,
                    !hasLazyChildren ? Collections.emptyList() : null, false));
        }
    }

    private void browseNodes(UxQueryContext context, OlapFileSystem fs, String nodeId, List<UxFileChooserTreeNode> nodes) throws IOException {
        // Lists the direct children of the path given as nodeId, up to MAX_COUNT entries.
        List<OlapFile> files = fs.sortedList(MAX_COUNT, nodeId, false);
        for (OlapFile file : files) {
            if (Folder == nodeType && !file.isDirectory()) continue; // display only folders
            final String fileName = file.getName();
            final String fileId = file.getPath();
            final UxFileChooserNodeType type = file.isDirectory() ? Folder : File;
            final boolean hasLazyChildren = hasLazyChildren(file);
            // Same rule as at the top level: null children mark a directory that has entries, an
            // empty list marks a leaf.
            nodes.add(new UxFileChooserTreeNode(fileId, fileName, type,
                    !hasLazyChildren ? Collections.emptyList() : null, false));
        }
    }

    /**
     * True only for a directory whose stream yields at least one entry; only the first entry is
     * read, and try-with-resources closes the stream. An IO error is logged and counts as having
     * no children, so the node is shown as a leaf.
     */
    private static boolean hasLazyChildren(OlapFile file) {
        if (!file.isDirectory()) return false;
        try {
            final Path fileP = file.__getUnderlying().toPath();
            try (final DirectoryStream<Path> dirStream = Files.newDirectoryStream(fileP)) {
                return dirStream.iterator().hasNext();
            }
        } catch (IOException ex) {
            OlapLoggers.UX_REQUEST.error("[UX] hasLazyChildren IO error", ex);
            return false;
        }
    }

    private UxReply executeForDashboards(UxQueryContext queryContext) {
        if (!UxFileChooserQueryMeta.DASHBOARDS.equals(treeId)) {
            return UxReply.actionSuccess(new UxFileChooserTree(treeId, nodeId, null));
        }

        // The babylon service is taken from the engine request context and is used to translate
        // the root captions.
        final OlapEngineRequestContext requestContext = queryContext.getOlapEngineRequestContext();
        final OlapBabylonService babylonService = requestContext.getBabylonService();

        // The repository context and the repository come from protected methods that subclasses
        // can override.
        final IOlapDocsRequestContext repositoryContext = createRepositoryContext(queryContext);
        final OlapDocsRepository repository = getDocsRepository(queryContext);
        // Limits the repository view to dashboard entities.
        final OlapDocsGizmosRepository gizmos = repository.asGizmosRepository(OlapDocsGizmoEntityType.DASHBOARD);
        final List<UxFileChooserTreeNode> nodes = new ArrayList<>();
        try {
            if (CdStringUtils.isNullOrBlank(nodeId)) {
                browseRootDashboards(babylonService, repositoryContext, gizmos, nodes);
            } else {
                browseDashboards(babylonService, repositoryContext, repository, gizmos, nodeId, nodes);
            }
        } catch (OlapDocsErrorException ex) {
            OlapLoggers.UX_REQUEST.error("file system browsing IO error", ex);
            throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.ERROR_UNEXPECTED,
                    new Serializable[]{"IO error", ex.getMessage()}));
        }

        return UxReply.actionSuccess(new UxFileChooserTree(treeId, nodeId, nodes));
    }

    private void browseRootDashboards(OlapBabylonService babylon, IOlapDocsRequestContext context,
                                      OlapDocsGizmosRepository gizmos, List<UxFileChooserTreeNode> nodes) throws OlapDocsErrorException {
        // The top level is fixed: a shared folder, the current user's drive under "/users/" plus
        // the user name, and, for document administrators only, a users folder. Each has null
        // children so it expands lazily, and each caption is translated.
        nodes.add(new UxFileChooserTreeNode("shared:", babylon.translate("docsShared", new Serializable[0]), Folder, null, false));
        nodes.add(new UxFileChooserTreeNode("/users/" + context.getUserName(), babylon.translate("docsMyDrive", new Serializable[0]), Folder, null, false));
        if (context.isDocAdministrator()) {
            nodes.add(new UxFileChooserTreeNode("users:", babylon.translate("docsUsers", new Serializable[0]), Folder, null, false));
        }
    }

    private void browseDashboards(OlapBabylonService babylon, IOlapDocsRequestContext context,
                                  OlapDocsRepository repository, OlapDocsGizmosRepository gizmos,
                                  @Nullable String nodeId, List<UxFileChooserTreeNode> nodes) throws OlapDocsErrorException {
        // The caller passes only non-blank ids, so this returns nothing only on a direct null.
        if (nodeId == null) return;

        // The logical id is turned into a repository path, and whether it lies in My Drive is
        // recorded so that child paths are turned back into logical ids the same way; the returned
        // ids can then be sent back as nodeId.
        OlapPath sPath = repository.fromLogicalSimplePath(context, nodeId);
        boolean isMyDrive = repository.isLogicalMyDriveSimplePath(context, nodeId);
        OlapDocsGizmoName namesR = gizmos.listGizmoNames(context, false, sPath, false);
        // A listing with null children adds no nodes.
        if (namesR.children != null) {
            for (OlapDocsGizmoName child : namesR.children) {
                // A child of type "RPF" becomes a folder with null children (expandable); any
                // other type becomes a file with an empty list.
                nodes.add(new UxFileChooserTreeNode(repository.toLogicalSimplePath(context, isMyDrive, child.path),
                        child.name, "RPF".equals(child.type) ? Folder : File,
                        !"RPF".equals(child.type) ? Collections.emptyList() : null, false));
            }
        }
    }

    /**
     * Wraps the server request context with the version "8.0.0" and a null third argument.
     */
    protected IOlapDocsRequestContext createRepositoryContext(UxQueryContext queryContext) {
        IcCubeServerRequestContext serverRequestContext = queryContext.asServerRequestContext();
        return new OlapReportRepositoryRequestContext(serverRequestContext, CdVersion.create("8.0.0"), null);
    }

    /**
     * The repository comes from the application context and is resolved for the query's runtime
     * context.
     */
    protected OlapDocsRepository getDocsRepository(UxQueryContext queryContext) {
        IcCubeServerRequestContext serverRequestContext = queryContext.asServerRequestContext();
        return serverRequestContext.getApplicationContext().getDocsRepository(queryContext.asRuntimeContext());
    }
}
