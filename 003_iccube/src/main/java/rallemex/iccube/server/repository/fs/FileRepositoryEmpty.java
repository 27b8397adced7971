/*
 * Implements a file repository that exposes no documents. Only the root can be fetched; existence,
 * ancestry and sameness checks answer false; listings are empty; and downloads return null.
 * Mutating calls split two ways: delete, move, copy, deleteNode and the dashboard installs return
 * silently, while adding files or directories, reading or changing meta and permissions, and
 * reading or updating content throw. login still returns an ordinary FileSession, so callers can
 * open sessions and walk from the root.
 */
package rallemex.iccube.server.repository.fs;

import rallemex.common.fs.CdVFileSystem;
import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsProfile;
import rallemex.iccube.fs.OlapAttachment;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDoc;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsSharing;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsMimeTypes;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.repository.Binary;
import rallemex.iccube.server.repository.NodeMeta;
import rallemex.iccube.server.repository.PathNotFoundException;
import rallemex.iccube.server.repository.RepositoryException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public class FileRepositoryEmpty extends FileRepository {
  protected FileRepositoryEmpty(CdVFileSystem vfs, OlapDocsMimeTypes mimeTypes) {
    // Logs both start messages back to back; beyond the superclass call the constructor does no
    // other setup.
    super(vfs, mimeTypes, false);

    OlapLoggers.DOC_REPOSITORY.info("[docs] starting the docs (file empty) repository");
    OlapLoggers.DOC_REPOSITORY.info("[docs] docs (file) repository started");
  }

  @Override
  public boolean isDocs() {
    // isDocs is false here regardless of the file system passed in.
    return false;
  }

  @Override
  public void shutdown() {
  }

  @Override
  public void logConfiguration() {
  }

  @Override
  public OlapPath root() {
    return OlapPath.ROOT;
  }

  @Override
  public FileSession login(String userName, String roleName, boolean readOnly, @Nullable OlapRoleFlatDocsProfile profile) throws RepositoryException {
    // The session records the read-only flag, user, role and optional profile even though no node
    // can be written through this repository.
    return new FileSession(this, readOnly, userName, roleName, profile);
  }

  @Nullable
  @Override
  public OlapAttachment download(FileSession session, File tmpDirectory, OlapPath absPath, List<String> entries) throws IOException, RepositoryException {
    return null;
  }

  @Override
  public boolean isAncestorOf(FileSession session, OlapPath absPath1, OlapPath absPath2) throws RepositoryException {
    return false;
  }

  @Override
  public boolean nodeExists(FileSession session, OlapPath absPath) throws RepositoryException {
    // Answers false even for the root, although getNode below does return a node for it.
    return false;
  }

  @Override
  public FileNode getNode(FileSession session, OlapPath absPath) throws RepositoryException {
    // Only the empty path succeeds: toFilePath turns it into the empty string, so the node wraps
    // the file system's file for that empty path. Any other path throws PathNotFoundException.
    if (absPath.isEmpty()) {
      OlapFile file = this.fs.create(FilePathUtils.toFilePath(absPath));
      return new FileNode(session, file);
    }

    throw new PathNotFoundException(absPath.toErrorPath());
  }

  @Override
  public void delete(FileSession session, OlapPath absPath) throws RepositoryException {
  }

  @Override
  public void move(FileSession session, OlapPath srcAbsPath, OlapPath destAbsPath) throws RepositoryException {
  }

  @Override
  public void copy(FileSession session, OlapPath srcAbsPath, OlapPath destAbsPath) throws RepositoryException {
  }

  @Nullable
  @Override
  public FileNode getParentX(FileSession session, FileNode node) throws RepositoryException {
    // Although marked nullable, this always throws, since nothing here, not even the root, has a
    // parent.
    throw new PathNotFoundException("No parent for [" + node.getPath() + "]");
  }

  @Override
  public boolean isSame(FileSession session, FileNode node, FileNode other) throws RepositoryException {
    // Returns false even when node and other are the same object.
    return false;
  }

  @Override
  public boolean isChildOf(FileSession session, FileNode node, FileNode other) throws RepositoryException {
    return false;
  }

  @Override
  public void deleteNode(FileSession session, FileNode node, OlapPath relPath) throws RepositoryException {
  }

  @Override
  public FileNodeIterator getChildNodes(FileSession session, FileNode node) throws RepositoryException {
    // Returns a fresh empty iterator per call; closing it has no effect.
    return new FileNodeIteratorEmpty();
  }

  @Override
  public FileNode addDirectory(FileSession session, FileNode node, OlapPath name) throws RepositoryException {
    throw new RepositoryException("Could not add the directory [" + node.getPath() + "] [" + name + "]");
  }

  @Override
  public FileNode addFile(FileSession session, FileNode node, OlapPath name, boolean applyInheritedPermissions, InputStream fileContent) throws RepositoryException {
    throw new RepositoryException("Could not add the file [" + node.getPath() + "]");
  }

  @Override
  public NodeMeta getMeta(FileSession session, FileNode node) throws RepositoryException {
    // No meta exists here, so the lookup throws instead of returning a default FileMeta.
    throw new RepositoryException("Could not retrieve meta-information for [" + node.getPath() + "]");
  }

  @Override
  public void updatePermissions(FileSession session, FileNode node, List<OlapDocsSharing> sharings) throws RepositoryException {
    throw new RepositoryException("Could not update permissions for [" + node.getPath() + "]");
  }

  @Override
  public void updatePermissions(FileSession session, FileNode node, boolean applyInheritedPermissions, List<OlapDocsSharing> sharings) throws RepositoryException {
    throw new RepositoryException("Could not update permissions for [" + node.getPath() + "]");
  }

  @Override
  public void updateDocContent(FileSession session, FileNode node, InputStream fileContent) throws RepositoryException {
    throw new RepositoryException("Could not update the file [" + node.getPath() + "]");
  }

  @Override
  public void getDocContent(FileSession session, FileNode node, OlapDocsDoc doc, boolean withFileData) throws RepositoryException {
    // Content reads report the node's path as not found, using the same error-path form as
    // getNode.
    throw new PathNotFoundException(node.getPath().toErrorPath());
  }

  @Override
  public Binary getDocContent(FileSession session, FileNode node) throws RepositoryException {
    throw new PathNotFoundException(node.getPath().toErrorPath());
  }

  @Override
  public void installWebDashboards(FileSession session, OlapPath app, OlapPath backups, File zip, Predicate<String> filter, boolean backup) throws RepositoryException {
  }

  @Override
  public void installWebDashboardsFromBackup(FileSession session, OlapPath app, OlapPath backups, String timestamp) throws RepositoryException {
  }

}
