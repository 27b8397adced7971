/*
 * Defines a generic document repository over sessions and nodes. Subclasses supply the storage
 * operations (lookup, add, move, delete, content and meta access). This class builds downloads and
 * zip exports, resolves effective permissions by walking up labelled ancestors, and offers
 * path-relative helpers over the absolute-path lookups. A download resolves the requested entries
 * under one folder, then either copies a single file to a temporary file or writes a zip in which
 * each directory is exported recursively with its meta and its children. Zip entry names are taken
 * relative to the parent of each exported node, so the archive starts with the exported names.
 */
package rallemex.iccube.server.repository;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsProfile;
import rallemex.iccube.fs.OlapAttachment;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDoc;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsPermissions;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsSharing;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsMimeTypes;
import rallemex.iccube.gwt.server.reporting.repository.common.OlapDocsHelper;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.request.IcCubeRequest;
import rallemex.iccube.server.repository.fs.FileRepository;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;

public abstract class Repository<SESSION extends Session, NODE extends Node> {

    /**
     * Single-entry path of the lock file; file exports in docs mode skip a node whose full path
     * equals it.
     */
    public static final OlapPath FILE_REPOSITORY_LOCK_NAME = OlapPath.create(OlapPathEntry.create(".lock"));

    protected final OlapDocsMimeTypes mimeTypes;

    protected Repository(OlapDocsMimeTypes mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    public abstract boolean isDocs();

    public abstract void shutdown();

    public abstract void logConfiguration();

    public abstract OlapPath root();

    public abstract SESSION login(String user, String password, boolean readOnly, @Nullable OlapRoleFlatDocsProfile profile) throws RepositoryException;

    /**
     * Resolves each entry name as a direct child of the folder at absPath and hands the list to
     * downloadNodes. The result is written under tmpDirectory, and the returned attachment pairs
     * that file with the name the user should see.
     */
    public @Nullable OlapAttachment download(SESSION session, File tmpDirectory, OlapPath absPath, List<String> entries) throws RepositoryException, IOException {
        NODE rootNode = getNode(session, absPath);
        List<NODE> nodes = new ArrayList<>();
        for (String entry : entries) {
            NODE node = (NODE) rootNode.getNode(OlapPathEntry.create(entry));
            nodes.add(node);
        }
        return downloadNodes(session, tmpDirectory, absPath, nodes);
    }

    private OlapAttachment downloadNodes(SESSION session, File tmpDirectory, OlapPath absPath, List<NODE> nodes) throws RepositoryException, IOException {
        // Exactly one node is sent as itself: a file is copied raw and a directory is zipped. Zero
        // or several entries take the else branch and always yield one zip, so an empty entry list
        // produces an empty archive.
        if (nodes.size() == 1) {
            NODE node = nodes.get(0);
            if (!node.isDirectory()) {
                File out = createTmpFileForDownload(tmpDirectory, node.getFileExtension());
                String attachmentName = node.getName().getName();
                downloadSingleFileNode(session, absPath, node, out);
                return new OlapAttachment(out, attachmentName);
            } else {
                File out = createTmpFileForDownload(tmpDirectory, "zip");
                // Example: a directory named 'sales' is downloaded as 'sales.zip'.
                String attachmentName = node.getName().getName() + ".zip";
                downloadSingleDirectoryNode(session, absPath, node, out);
                return new OlapAttachment(out, attachmentName);
            }
        } else {
            OlapPathEntry parentName = absPath.getName();
            File out = createTmpFileForDownload(tmpDirectory, "zip");
            // The zip is named after the containing folder, so /reports/q1 gives 'q1.zip'; when
            // that name is null or blank the name falls back to 'ic3docs.zip'.
            String attachmentName = CdStringUtils.isNotNullAndNotBlank(parentName.getName()) ? parentName.getName() + ".zip" : "ic3docs.zip";
            downloadMultiNodes(session, absPath, nodes, out);
            return new OlapAttachment(out, attachmentName);
        }
    }

    private void downloadSingleFileNode(SESSION session, OlapPath absPath, NODE node, File out) throws RepositoryException, IOException {
        if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
            OlapLoggers.DOC_REPOSITORY.debug("[docs] >> " + node.getPath());
        }
        try {
            Binary content = getDocContent(session, node);
            // Resources close before the finally runs, so the binary is disposed only after both
            // streams are closed, and it is disposed even when the copy fails.
            try (InputStream in = content.createInputStream();
                 BufferedOutputStream bOut = new BufferedOutputStream(new FileOutputStream(out))) {
                IOUtils.copy(in, bOut);
            } finally {
                content.dispose();
            }
        } catch (RepositoryException | IOException | RuntimeException ex) {
            OlapLoggers.DOC_REPOSITORY.error("[docs] could not download the file [" + node.getPath() + "]", ex);
            throw ex;
        }
    }

    private void downloadSingleDirectoryNode(SESSION session, OlapPath absPath, NODE node, File out) throws RepositoryException, IOException {
        // A lone directory reuses the multi-node path with a one-element list, so it gets the same
        // zip layout as a multi-selection.
        downloadMultiNodes(session, absPath, Collections.singletonList(node), out);
    }

    private void downloadMultiNodes(SESSION session, OlapPath absPath, List<NODE> nodes, File out) throws RepositoryException, IOException {
        // Closing the ZipOutputStream finishes the archive, so the output file is a complete zip
        // only after this block exits normally.
        try (FileOutputStream fOut = new FileOutputStream(out);
             BufferedOutputStream bOut = new BufferedOutputStream(fOut);
             ZipOutputStream zOut = new ZipOutputStream(bOut)) {
            for (NODE node : nodes) {
                exportNode(session, node, out, zOut);
            }
        }
    }

    protected abstract File createTmpFileForDownload(File tmpDirectory, String extension) throws IOException;

    protected abstract File createTmpFileForUpload(File tmpDirectory, String extension) throws IOException;

    protected void exportNode(SESSION session, NODE node, File zip, ZipOutputStream zOut) throws RepositoryException, IOException {
        // Uses the parent's path as both prefix and parent path, so entry names start at the node
        // itself: exporting /docs/a yields entries 'a/...' rather than 'docs/a/...'. A node with
        // no parent is taken relative to OlapPath.ROOT.
        Node parentNode = node.getParentX();
        OlapPath parentNodePath = parentNode != null ? parentNode.getPath() : OlapPath.ROOT;
        OlapPath prefix = parentNodePath;
        exportNode(session, zip, zOut, prefix, parentNodePath, node);
    }

    /**
     * Recursive dispatch. The prefix stays fixed for the whole export while parentNodePath follows
     * the current level, so every entry is named relative to the top node's parent.
     */
    protected void exportNode(SESSION session, File zip, ZipOutputStream out, OlapPath prefix, OlapPath parentNodePath, NODE node) throws RepositoryException, IOException {
        if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
            OlapLoggers.DOC_REPOSITORY.debug("[docs] >> " + node.getPath());
        }
        if (node.isDirectory()) {
            exportDirectory(session, zip, out, prefix, parentNodePath, node);
        } else {
            exportFile(session, zip, out, prefix, parentNodePath, node);
        }
    }

    private void exportDirectory(SESSION session, File zip, ZipOutputStream out, OlapPath prefix, OlapPath parentNodePath, Node node) throws RepositoryException, IOException {
        try {
            unsafeExportDirectory(session, zip, out, prefix, parentNodePath, node);
        } catch (RepositoryException | IOException | RuntimeException ex) {
            OlapLoggers.DOC_REPOSITORY.error("[docs] could not export successfully the directory [" + node.getPath() + "]", ex);
            throw ex;
        }
    }

    private void unsafeExportDirectory(SESSION session, File zip, ZipOutputStream out, OlapPath prefix, OlapPath parentNodePath, Node node) throws RepositoryException, IOException {
        // Runs before anything is written for this directory, so the cancellation check happens
        // once per folder in the recursion.
        IcCubeRequest.assertNotCancelled("docs-export");
        // Export directory.
        OlapPath directoryPath = node.getPath();
        // The directory gets its own entry even when it has no children, so empty folders survive
        // in the archive.
        ZipEntry dirEntry = zipEntry(zip, true, prefix, directoryPath);
        out.putNextEntry(dirEntry);
        out.closeEntry();
        // Export directory's meta.
        NodeMeta meta = node.getMeta();
        if (!meta.isEmpty()) {
            // A directory's meta is written inside it, as an entry named by the meta extension
            // under the directory path, before its children.
            OlapPath metaPath = directoryPath.append(FileRepository.META_FILE_EXTENSION);
            out.putNextEntry(zipEntry(zip, false, prefix, metaPath));
            try {
                meta.save(out, false);
            } finally {
                out.closeEntry();
            }
        }
        // Export children.
        try (NodeIterator children = node.getNodes()) {
            while (children.hasNext()) {
                NODE child = (NODE) children.nextNode();
                exportNode(session, zip, out, prefix, directoryPath, child);
            }
        }
    }

    private void exportFile(SESSION session, File zip, ZipOutputStream out, OlapPath prefix, OlapPath parentNodePath, NODE node) throws RepositoryException, IOException {
        try {
            unsafeExportFile(session, zip, out, prefix, parentNodePath, node);
        } catch (RepositoryException | IOException | RuntimeException ex) {
            OlapLoggers.DOC_REPOSITORY.error("[docs] could not export successfully the file [" + node.getPath() + "]", ex);
            throw ex;
        }
    }

    private void unsafeExportFile(SESSION session, File zip, ZipOutputStream out, OlapPath prefix, OlapPath parentNodePath, NODE node) throws RepositoryException, IOException {
        // This skip applies only in docs mode; other repositories export such files as ordinary
        // entries.
        if (isDocs() && node.getPath().endsWith(FileRepository.META_FILE_EXTENSION.toPath())) { // meta files are exported along with their node
            return;
        }
        // equals compares the whole path, so only a node whose full path equals that single-entry
        // path is left out.
        if (isDocs() && node.getPath().equals(FILE_REPOSITORY_LOCK_NAME)) {
            return;
        }
        // Export file.
        Binary content = getDocContent(session, node);
        // Nested finally blocks close the entry, then the input stream, then dispose the binary,
        // so each is released even when the copy fails part way.
        try {
            InputStream in = content.createInputStream();
            try {
                OlapPath defPath = node.getPath();
                out.putNextEntry(zipEntry(zip, false, prefix, defPath));
                try {
                    IOUtils.copy(in, out);
                } finally {
                    out.closeEntry();
                }
            } finally {
                in.close();
            }
        } finally {
            content.dispose();
        }
        // Export file's meta.
        NodeMeta meta = node.getMeta();
        if (!meta.isEmpty()) {
            // A file's meta is stored as a sibling named after the file plus the meta extension,
            // built from parentNodePath rather than from the node's own path.
            OlapPath metaPath = parentNodePath.append(OlapPathEntry.create(node.getName().getName() + FileRepository.META_FILE_EXTENSION));
            out.putNextEntry(zipEntry(zip, false, prefix, metaPath));
            try {
                meta.save(out, false);
            } finally {
                out.closeEntry();
            }
        }
    }

    private static ZipEntry zipEntry(File zip, boolean isDirectory, OlapPath prefix, OlapPath nodePath) {
        // Strips the export prefix so the entry name starts below it, then lets the path format
        // itself for zip, with isDirectory choosing the directory form.
        nodePath = nodePath.relativeTo(prefix);
        String path = nodePath.toZipPath(isDirectory);
        ZipEntry entry = new ZipEntry(path);
        return entry;
    }

    public abstract boolean isAncestorOf(SESSION session, OlapPath path1, OlapPath path2) throws RepositoryException;

    public abstract boolean nodeExists(SESSION session, OlapPath absPath) throws RepositoryException;

    public abstract NODE getNode(SESSION session, OlapPath absPath) throws RepositoryException;

    public abstract void delete(SESSION session, OlapPath absPath) throws RepositoryException;

    public abstract void move(SESSION session, OlapPath srcAbsPath, OlapPath destAbsPath) throws RepositoryException;

    public abstract void copy(SESSION session, OlapPath srcAbsPath, OlapPath destAbsPath) throws RepositoryException;

    /**
     * Strict variant of getParentX: a node without a parent raises PathNotFoundException instead
     * of returning null.
     */
    public NODE getParent(SESSION session, NODE node) throws RepositoryException {
        NODE parent = getParentX(session, node);
        if (parent == null) {
            throw new PathNotFoundException("No parent for [" + node.getPath() + "]");
        }
        return parent;
    }

    public abstract @Nullable NODE getParentX(SESSION session, NODE node) throws RepositoryException;

    public abstract boolean isSame(SESSION session, NODE node1, NODE node2) throws RepositoryException;

    public abstract boolean isChildOf(SESSION session, NODE node, NODE parent) throws RepositoryException;

    public abstract void deleteNode(SESSION session, NODE node, OlapPath relPath) throws RepositoryException;

    public boolean hasNode(SESSION session, NODE node, OlapPath relPath) throws RepositoryException {
        // relPath is appended to the node's absolute path and checked through the absolute-path
        // lookup, so subclasses implement only the absolute form.
        OlapPath absPath = node.getPath().append(relPath);
        return nodeExists(session, absPath);
    }

    public NODE getNode(SESSION session, NODE node, OlapPath relPath) throws RepositoryException {
        OlapPath absPath = node.getPath().append(relPath);
        return getNode(session, absPath);
    }

    public abstract NodeIterator getChildNodes(SESSION session, NODE node) throws RepositoryException;

    /**
     * Walks relPath one entry at a time from node, reusing existing children and creating missing
     * ones with addDirectory, and returns the deepest folder reached. When directory is false the
     * last entry is treated as a file name and is not created, so a/b/c.txt ensures a and b and
     * returns b. An empty relPath returns node itself.
     */
    public NODE addDirectories(SESSION session, NODE node, boolean directory, OlapPath relPath) throws RepositoryException {
        List<OlapPathEntry> parts = relPath.getEntries();
        NODE dir = node;
        for (int ii = 0; ii < parts.size(); ii++) {
            OlapPathEntry part = parts.get(ii);
            if (!directory && ii == parts.size() - 1) {
                break;
            }
            if (dir.hasNode(part)) {
                dir = (NODE) dir.getNode(part);
            } else {
                dir = addDirectory(session, dir, OlapPath.create(part));
            }
        }
        return dir;
    }

    public abstract NODE addDirectory(SESSION session, NODE parent, OlapPath absPath) throws RepositoryException;

    public abstract NODE addFile(SESSION session, NODE parent, OlapPath absPath, boolean overwrite, InputStream content) throws RepositoryException;

    /**
     * Subclasses that can enumerate nodes override this; the base visits nothing.
     */
    public void forEachNode(SESSION session, NODE root, Consumer<NODE> consumer) throws RepositoryException {
        // no-op by default
    }

    /**
     * The base repository reports its permissions as an empty string.
     */
    public String getAllPermissions(SESSION session) throws RepositoryException {
        return "";
    }

    /**
     * Walks from the node itself up through each ancestor, looking only at nodes of type
     * report:Label. At each label, a sharing for the session's role wins at once; otherwise that
     * label's Everybody sharing, the last one in its list, is returned. A label that shares only
     * with other roles disables Everybody for all higher labels. Example: a child label shared
     * with role 'sales' only, a parent shared with Everybody, and user role 'hr': the child
     * disables Everybody and the result is null.
     */
    public @Nullable OlapDocsPermissions getPermissions(SESSION session, OlapPath absPath) throws RepositoryException {
        NODE node = getNode(session, absPath);
        boolean isEverybodyEnabled = true; // if any child's sharing is not 'Everybody', every additional 'Everybody' sharing found is ignored.
        for (NODE parentNode = node; parentNode != null; parentNode = (NODE) parentNode.getParentX()) {
            if (parentNode.getPrimaryNodeType().isNodeType("report:Label")) {
                NodeMeta meta = getMeta(session, parentNode);
                List<OlapDocsSharing> sharings = meta.getPermissions();
                OlapDocsSharing everybodySharing = null;
                boolean overridingEverybody = false;
                for (OlapDocsSharing sharing : sharings) {
                    boolean isEverybody = OlapDocsHelper.isSharingEverybody(sharing);
                    if (isEverybody) {
                        if (isEverybodyEnabled) {
                            everybodySharing = sharing;
                        }
                    } else {
                        // Role names are compared with String equals on the session role, so the
                        // match is exact and case-sensitive.
                        if (session.getRequestUserRole().equals(sharing.getRoleName())) {
                            return sharing.getPermissions(); // get the permissions of the sharing that match the role of the session user.
                        } else {
                            overridingEverybody = true;
                        }
                    }
                }
                // Checked only after the whole list, so a role match anywhere in the list beats an
                // Everybody sharing at the same label.
                if (everybodySharing != null) {
                    return everybodySharing.getPermissions();
                }
                // Takes effect from the next ancestor on; an Everybody sharing at this label would
                // already have been returned above.
                if (overridingEverybody) {
                    isEverybodyEnabled = false;
                }
            }
        }
        // No label on the way to the top granted anything, so null means no permissions were
        // found.
        return null;
    }

    public abstract NodeMeta getMeta(SESSION session, NODE node) throws RepositoryException;

    public abstract void updatePermissions(SESSION session, NODE node, List<OlapDocsSharing> sharings) throws RepositoryException;

    public abstract void updatePermissions(SESSION session, NODE node, boolean applyInheritedPermissions, List<OlapDocsSharing> sharings) throws RepositoryException;

    public void updatePermissionsX(SESSION session, NODE node, @Nullable Boolean applyInheritedPermissions, @Nullable List<OlapDocsSharing> sharings) throws RepositoryException {
        // Nulls are replaced by defaults before delegating to the abstract overload: inherited
        // permissions are applied, and the sharing list is empty.
        if (applyInheritedPermissions == null) {
            applyInheritedPermissions = true;
        }
        if (sharings == null) {
            sharings = new ArrayList<>();
        }
        updatePermissions(session, node, applyInheritedPermissions, sharings);
    }

    public abstract void updateDocContent(SESSION session, NODE node, InputStream content) throws RepositoryException;

    public abstract void getDocContent(SESSION session, NODE node, OlapDocsDoc doc, boolean includeContent) throws RepositoryException;

    public abstract Binary getDocContent(SESSION session, NODE node) throws RepositoryException;

    public abstract void installWebDashboards(SESSION session, OlapPath app, OlapPath backups, File zip, Predicate<String> filter, boolean backup) throws RepositoryException;

    public abstract void installWebDashboardsFromBackup(SESSION session, OlapPath app, OlapPath backups, String timestamp) throws RepositoryException;

}
