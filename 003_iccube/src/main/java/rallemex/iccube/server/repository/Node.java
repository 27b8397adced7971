/*
 * Abstract repository entry, either a directory or a document, bound to the session it was
 * obtained from. Almost every operation forwards to the session's repository, passing the session
 * and this node, so the repository decides the actual behaviour. Subclasses supply the name, path
 * and timestamps. Write operations first check that the session is not read-only, and equality is
 * decided by the repository's isSame.
 */
package rallemex.iccube.server.repository;

import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDoc;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsSharing;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.Nullable;

public abstract class Node<SESSION extends Session> {
  protected final SESSION session;
  /**
   * Fixed at construction; it alone selects LABEL or DOC in getPrimaryNodeType.
   */
  protected final boolean isDirectory;

  protected Node(SESSION session, boolean isDirectory) {
    this.session = session;
    this.isDirectory = isDirectory;
  }

  //--

  public SESSION session() {
    return this.session;
  }

  public NodeType getPrimaryNodeType() throws RepositoryException {
    // Directories map to LABEL and documents to DOC.
    return isDirectory() ? NodeType.LABEL : NodeType.DOC;
  }

  public String getFileExtension() {
    // Takes the extension of the last path entry's name: "sales.json" gives "json", and a name
    // without a dot gives an empty string.
    return FilenameUtils.getExtension(getName().getName());
  }

  public abstract OlapPathEntry getName();

  public abstract OlapPath getPath();

  public abstract Date getLastModified();

  public abstract Date getLastModifiedX();

  public abstract long getLastModifiedTS();

  /**
   * A node is identified by its path, so two nodes with the same path share an identifier.
   */
  public OlapPath getIdentifier() {
    return getPath();
  }

  public Node getParent() throws RepositoryException {
    return session.repository.getParent(session, this);
  }

  @Nullable
  public Node getParentX() throws RepositoryException {
    return session.repository.getParentX(session, this);
  }

  //--

  @Override
  public boolean equals(Object obj) {
    // isSame can throw a checked RepositoryException, which equals cannot declare, so it is
    // rethrown unchecked; objects that are not nodes are never equal.
    if (obj instanceof Node) {
      try {
        return isSame((Node) obj);
      } catch (RepositoryException ex) {
        throw new RuntimeException(ex);
      }
    }
    return false;
  }

  public boolean isDirectory() throws RepositoryException {
    return isDirectory;
  }

  public boolean isSame(Node other) throws RepositoryException {
    return session.repository.isSame(session, this, other);
  }

  public boolean isChildOf(Node other) throws RepositoryException {
    return session.repository.isChildOf(session, this, other);
  }

  public Node addDirectory(OlapPath name) throws RepositoryException {
    assertReadWriteConnection("add-directory");
    return session.repository.addDirectory(session, this, name);
  }

  public Node addDirectories(@Nullable OlapPath path) throws RepositoryException {
    // A null path returns this node without the read-only check, so it works on a read-only
    // session.
    if (path == null)
      return this;
    assertReadWriteConnection("add-directories");
    return session.repository.addDirectories(session, this, true, path);
  }

  public Node addFile(OlapPath name, boolean applyInheritedPermissions, String fileContent) throws RepositoryException {
    assertReadWriteConnection("add-file [1]");
    try {
      // The text is encoded as UTF-8 and sent through the stream overload; every JVM supports
      // UTF-8, but the checked exception is still mapped to RepositoryException.
      String encoding = "UTF-8";
      InputStream stream = new ByteArrayInputStream(fileContent.getBytes(encoding));
      return addFile(name, applyInheritedPermissions, stream);
    }
    catch (UnsupportedEncodingException ex) {
      throw new RepositoryException(ex);
    }
  }

  public Node addFile(OlapPath name, boolean applyInheritedPermissions, InputStream fileContent) throws RepositoryException {
    assertReadWriteConnection("add-file [2]");
    return session.repository.addFile(session, this, name, applyInheritedPermissions, fileContent);
  }

  //--

  public boolean hasNode(OlapPath relPath) throws RepositoryException {
    return session.repository.hasNode(session, this, relPath);
  }

  public boolean hasNode(OlapPathEntry relPath) throws RepositoryException {
    // The single entry is wrapped into a one-element path so the repository only needs the path
    // form; getNode below does the same.
    return session.repository.hasNode(session, this, OlapPath.create(new OlapPathEntry[]{relPath}));
  }

  public Node getNode(OlapPath relPath) throws RepositoryException {
    return session.repository.getNode(session, this, relPath);
  }

  public Node getNode(OlapPathEntry relPath) throws RepositoryException {
    return session.repository.getNode(session, this, OlapPath.create(new OlapPathEntry[]{relPath}));
  }

  public NodeIterator getNodes() throws RepositoryException {
    return session.repository.getChildNodes(session, this);
  }

  /**
   * Walks up the ancestors, starting at the parent, and carries along the entry one level below
   * the ancestor being checked. When that ancestor qualifies as a users node, the carried entry's
   * name is returned. For example, for A/U/bob/doc where A/U qualifies, the result is "bob". If no
   * ancestor qualifies before the root, it returns null.
   */
  @Nullable
  public String getOwner(OlapPath[] users) throws RepositoryException {
    OlapPath path = getPath();
    for (OlapPath parentPath = path.getParent(); parentPath != null && !parentPath.isEmpty(); parentPath = parentPath.getParent()) {
      if (isUsers(users, parentPath)) {
        String user = path.getName().getName();
        return user;
      }
      path = parentPath;
    }
    return null;
  }

  private static boolean isUsers(OlapPath[] users, OlapPath path) {
    String name = path.getName().getName();
    // An ancestor qualifies only if its last name equals the users node name and it also ends with
    // one of the given paths; an empty users array never qualifies.
    if (name.equals(OlapDocsRepository.NODE_IC3_REPORT_DATA_USERS_NAME.getName())) {
      for (OlapPath userP : users)
        if (path.endsWith(userP))
          return true;
    }
    return false;
  }

  //--

  public NodeMeta getMeta() throws RepositoryException {
    return session.repository.getMeta(session, this);
  }

  /**
   * Reads the metadata from the repository on every call; nothing is cached in the node.
   */
  public boolean isApplyInheritedPermissions() throws RepositoryException {
    return getMeta().isApplyInheritedPermissions();
  }

  public boolean hasPermissions() throws RepositoryException {
    return getMeta().hasPermissions();
  }

  public void updatePermissions(List<OlapDocsSharing> sharings) throws RepositoryException {
    assertReadWriteConnection("update-permissions [1]");
    session.repository.updatePermissions(session, this, sharings);
  }

  public void updatePermissions(boolean applyInheritedPermissions, List<OlapDocsSharing> sharings) throws RepositoryException {
    assertReadWriteConnection("update-permissions [2]");
    session.repository.updatePermissions(session, this, applyInheritedPermissions, sharings);
  }

  public void updatePermissionsX(@Nullable Boolean applyInheritedPermissions, @Nullable List<OlapDocsSharing> sharings) throws RepositoryException {
    assertReadWriteConnection("update-permissions [3]");
    session.repository.updatePermissionsX(session, this, applyInheritedPermissions, sharings);
  }

  /**
   * Returns the permission list as held by the metadata that the repository returns.
   */
  public List<OlapDocsSharing> unmarshallPermissions() throws RepositoryException {
    return getMeta().getPermissions();
  }

  //--

  public void marshallDoc(String fileContent) throws RepositoryException {
    // Same UTF-8 conversion as addFile, then it goes through the stream overload, which repeats
    // the read-write check.
    assertReadWriteConnection("save-content[ 1]");
    try {
      String encoding = "UTF-8";
      InputStream stream = new ByteArrayInputStream(fileContent.getBytes(encoding));
      marshallDoc(stream);
    }
    catch (UnsupportedEncodingException ex) {
      throw new RepositoryException(ex);
    }
  }

  public void marshallDoc(InputStream fileContent) throws RepositoryException {
    assertReadWriteConnection("save-content [2]");
    session.repository.updateDocContent(session, this, fileContent);
  }

  /**
   * Fills the caller's doc object instead of returning a new one. No read-write check is made,
   * since it only reads.
   */
  public void unmarshallDoc(OlapDocsDoc doc, boolean withFileData) throws RepositoryException {
    session.repository.getDocContent(session, this, doc, withFileData);
  }

  //--

  private void assertReadWriteConnection(String operation) {
    // Throws an unchecked RuntimeException rather than RepositoryException, naming the operation
    // in the message so the failing call site can be identified.
    if (session.isReadOnly())
      throw new RuntimeException("internal error: read-only connection (" + operation + ")");
  }

  @Override
  public String toString() {
    // If the path lookup throws a runtime exception, it falls back to Object's default text, so
    // toString still returns a value.
    try {
      return getPath().toString();
    } catch (RuntimeException e) {
      return super.toString();
    }
  }
}
