/*
 * Manages label folders (repository nodes whose primary type is "report:Label") and the entries
 * inside them in the reporting document store. It finds label nodes by UUID or label path, checks
 * WRITE permission, and creates, renames, moves and deletes labels and their child entries. It
 * also turns label nodes into OlapDocsLabel models, either one level at a time or as a pruned
 * tree. Public mutators that take an OlapDocsSession do their work through session.asNoSave() and
 * then call commit; overloads that take an OlapDocsSessionR leave committing to the caller.
 * RepositoryException and IOException are wrapped in OlapDocsErrorException. Static helpers only
 * need a session, while instance methods also use the OlapDocsRepository for the label type and
 * URLs.
 */
package rallemex.iccube.gwt.server.reporting.repository.common;

import rallemex.common.exception.programming.CdProgrammingException;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorCode;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsLabel;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsLabelPath;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsPermissions;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsSharing;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsPermsBypass;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsSession;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsSessionR;
import rallemex.iccube.server.repository.Node;
import rallemex.iccube.server.repository.NodeIterator;
import rallemex.iccube.server.repository.NodeType;
import rallemex.iccube.server.repository.PathNotFoundException;
import rallemex.iccube.server.repository.RepositoryException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OlapDocsLabelHelper {

  /**
   * Used only by instance methods, for the label type given to new OlapDocsLabel objects and for
   * the name and id URLs; the static methods never read it.
   */
  private final     OlapDocsRepository docs;

  public OlapDocsLabelHelper(OlapDocsRepository docs) {
    this.docs = docs;
  }

  /**
   * A directory node gives its own path and any other node gives its parent's, so a document at
   * /a/b/doc and the folder /a/b both map to the label path /a/b.
   */
  public static OlapDocsLabelPath getLabelPath(OlapDocsSessionR session,Node node) throws OlapDocsErrorException {
    try {
      OlapPath nodePath = node.getPath();
      if (!node.isDirectory()) {
        nodePath = nodePath.getParent();
      }

      final OlapDocsLabelPath path = new OlapDocsLabelPath(nodePath);
      return path;
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Returns null for top-level nodes, either because the path has no parent or because the parent
   * path is empty. For example /a gives null and /a/b gives /a.
   */
  @Nullable
  public static OlapDocsLabelPath getLabelParentPath(OlapDocsSessionR session,Node node) throws OlapDocsErrorException {
    final OlapPath nodePath = node.getPath();
    if (!nodePath.hasParent()) {
      return null;
    }

    final OlapPath parentPath = nodePath.getParent();
    if (parentPath == null || parentPath.isEmpty()) {
      return null;
    }

    final OlapDocsLabelPath path = new OlapDocsLabelPath(parentPath);
    return path;
  }

  @Nullable
  public static OlapDocsPermissions getLabelNodePermissions(OlapDocsSessionR session,Node node) throws OlapDocsErrorException {
    // Passes a null bypass, so the session's normal permission lookup applies.
    final OlapDocsPermissions perms = getLabelNodePermissions(session,node,null);
    return perms;
  }

  @Nullable
  public static OlapDocsPermissions getLabelNodePermissions(OlapDocsSessionR session,Node node,OlapDocsPermsBypass reportApp) throws OlapDocsErrorException {
    // A null result means the node gives no access at all; unmarshallLabel marks such labels as
    // ghosts and assertLabelNodeWritable rejects them.
    final OlapDocsPermissions perms = session.getLabelNodePermissions(node,reportApp);
    return perms;
  }

  /**
   * Resolves a label path by turning it into a UUID and looking the node up by identifier. A null
   * path fails at once with LABEL_NOT_FOUND and "<null>" placeholders, and a lookup miss becomes
   * LABEL_NOT_FOUND carrying the error path and UUID.
   */
  public static Node getExistingLabelNode(OlapDocsSessionR session,@Nullable OlapDocsLabelPath path) throws OlapDocsErrorException {
    if (path==null) {
      throw new OlapDocsErrorException(OlapDocsErrorCode.LABEL_NOT_FOUND,"<null>","<null>");
    }
    try {
      final String uuid = path.toUUID();
      return getExistingLabelNodeByUuid(session,OlapPath.createFromUUID(uuid));
    }
    catch (PathNotFoundException ex) {
      throw new OlapDocsErrorException(ex,OlapDocsErrorCode.LABEL_NOT_FOUND,path.toErrorPath(),path.toUUID());
    }
  }

  /**
   * Caller must pass an identifier path, not a hierarchical one. A node that exists but is not a
   * report:Label fails with NODE_NOT_LABEL.
   */
  public static Node getExistingLabelNodeByUuid(OlapDocsSessionR session,OlapPath uuid) throws OlapDocsErrorException,PathNotFoundException {
    try {
      final Node node = session.getNodeByIdentifier(uuid);
      if (!node.getPrimaryNodeType().isNodeType("report:Label")) {
        throw new OlapDocsErrorException(OlapDocsErrorCode.NODE_NOT_LABEL,node.getPath().toErrorPath());
      }

      return node;
    }
    catch (PathNotFoundException ex) {
      throw ex;
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Returns only the direct children whose primary type is report:Label, in iterator order, and an
   * empty list when there are none. The iterator is closed by try-with-resources, which is why
   * IOException also has to be wrapped.
   */
  public static List<Node> discoverChildLabelNodes(Node node) throws OlapDocsErrorException {
    try {
      try (NodeIterator childNodes = node.getNodes()) {
        final List<Node> labels = new ArrayList<>();

        while (childNodes.hasNext()) {
          final      Node         childNode = childNodes.nextNode();
          final NodeType primaryChildNodeType = childNode.getPrimaryNodeType();
          if (!primaryChildNodeType.isNodeType("report:Label")) {
            continue;
          }

          labels.add(childNode);
        }

        return labels;
      }
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
    catch (IOException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Only exact WRITE passes; READ and a null (no access) result both raise LABEL_NOT_WRITE_ACCESS
   * with the node's name.
   */
  public static void assertLabelNodeWritable(OlapDocsSessionR session,Node node) throws OlapDocsErrorException {
    final OlapDocsPermissions permissions = getLabelNodePermissions(session,node);
    if (permissions == null || permissions!=OlapDocsPermissions.WRITE) {
      throw new OlapDocsErrorException(OlapDocsErrorCode.LABEL_NOT_WRITE_ACCESS,node.getName().toErrorPath());
    }
  }

  /**
   * Top-level nodes have no parent through getParentX, so the root node's permissions stand in for
   * the parent's.
   */
  public static void assertParentLabelNodeWritable(OlapDocsSessionR session,Node node) throws OlapDocsErrorException {
    try {
      Node parentNode = node.getParentX();
      if (parentNode==null) {
        parentNode = session.getNodeRoot(false);
      }
      assertLabelNodeWritable(session,parentNode);
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Lists a single level: the labels directly under absPath, or under the root when it is empty.
   * Unlike the full tree, ghost labels are dropped here even if they hold content.
   */
  public OlapDocsLabelTree getAllLabels(OlapDocsSessionR session,OlapPath absPath) throws OlapDocsErrorException {
    final OlapDocsLabelTree tree = getAllLabelNodes(session, absPath);
    return tree;
  }

  private OlapDocsLabelTree getAllLabelNodes(OlapDocsSessionR session,OlapPath absPath) throws OlapDocsErrorException {
    try {
      final List<OlapDocsLabelTreeNode> childTreeNodes = new ArrayList<>();

      final Node node;
      if (absPath.isEmpty()) {
        node = session.getNodeRoot(false);
      }
      else {
        node = session.getNode(absPath);
      }

      final List<Node> childNodes = discoverChildLabelNodes(node);
      for (Node childNode : childNodes) {
        final OlapDocsLabel childLabel = unmarshallLabel(session, childNode, null);
        if (!childLabel.isGhost()) {
          childTreeNodes.add(new OlapDocsLabelTreeNode(null,childLabel));
        }
      }

      return new OlapDocsLabelTree(childTreeNodes);
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Builds the whole label hierarchy starting from the root's direct label children.
   */
  public OlapDocsLabelTree getAllLabelTree__(OlapDocsSessionR session) throws OlapDocsErrorException {
    final OlapDocsLabelTree tree = getAllLabelTreeNodes(session);
    return tree;
  }

  private OlapDocsLabelTree getAllLabelTreeNodes(OlapDocsSessionR session) throws OlapDocsErrorException {
    final List<OlapDocsLabelTreeNode> rootTreeNodes = new ArrayList<>();

    final List<Node> rootNodes = discoverChildLabelNodes(session.getNodeRoot(false));
    for (Node rootNode : rootNodes) {
      final OlapDocsLabelTreeNode rootTreeNode = getAllLabelTreeNodes(session,rootNode);
      if (rootTreeNode != null) {
        rootTreeNodes.add(rootTreeNode);
      }
    }

    return new OlapDocsLabelTree(rootTreeNodes);
  }

  /**
   * Recurses depth-first and builds the children before it decides on the label itself. A ghost
   * label is kept only if it has a kept child or at least one document node, so content stays
   * reachable below labels the user cannot see. For example, ghost A holding ghost B with no
   * documents drops B, then drops A too unless A holds documents.
   */
  @Nullable
  private OlapDocsLabelTreeNode getAllLabelTreeNodes(OlapDocsSessionR session,Node node) throws OlapDocsErrorException {
    final OlapDocsLabel label = unmarshallLabel(session,node,null);
    final List<OlapDocsLabelTreeNode> childrenTreeNodes = new ArrayList<>();

    final List<Node> children = discoverChildLabelNodes(node);
    for (Node child : children) {
      final OlapDocsLabelTreeNode childrenTreeNode = getAllLabelTreeNodes(session,child);
      if (childrenTreeNode!=null) {
        childrenTreeNodes.add(childrenTreeNode);
      }
    }

    // The short-circuit order means the document lookup runs only for ghost labels that have no
    // kept children.
    if (label.isGhost() && childrenTreeNodes.isEmpty() && OlapDocsDocHelper.getDocNodes(session,node).isEmpty()) {
      return null;
    }

    return new OlapDocsLabelTreeNode(label,childrenTreeNodes);
  }

  /**
   * Does the work through the no-save view and then commits once.
   */
  public void addLabel(OlapDocsSession session,OlapPath path,String name) throws OlapDocsErrorException {
    try {
      addLabel(session.asNoSave(), path, name);
      session.commit();
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Here the path is an identifier, resolved with getExistingLabelNodeByUuid, not a label path;
   * null or empty means the root. The parent must be WRITE before the new directory named by
   * OlapPathEntry.create(name) is added.
   */
  public Node addLabel(OlapDocsSessionR session,OlapPath path,String name) throws OlapDocsErrorException {
    try {
      final Node parentLabelNode;
      if (path==null || path.isEmpty()) {
        parentLabelNode = session.getNodeRoot(false);
        assertLabelNodeWritable(session, parentLabelNode);
      }
      else {
        parentLabelNode = getExistingLabelNodeByUuid(session, path);
        assertLabelNodeWritable(session, parentLabelNode);
      }

      final OlapPathEntry labelNodeName = OlapPathEntry.create(name);
      final Node labelNode = parentLabelNode.addDirectory(labelNodeName.toPath());

      return labelNode;
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Does the work through the no-save view and then commits once.
   */
  public void insertLabel(OlapDocsSession session,@Nullable OlapDocsLabelPath parentLabelPath,OlapDocsLabel label) throws OlapDocsErrorException {
    try {
      insertLabel(session.asNoSave(),parentLabelPath,label);
      session.commit();
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Unlike addLabel, the parent comes from a label path. The caller's label object is filled in
   * from the new node: its UUID, the parent path exactly as passed (null for the root), and the
   * name and id URLs.
   */
  public Node insertLabel(OlapDocsSessionR session,@Nullable OlapDocsLabelPath parentLabelPath,OlapDocsLabel label) throws OlapDocsErrorException {
    try {
      final Node parentLabelNode;
      if (parentLabelPath==null || parentLabelPath.size()==0) {
        parentLabelNode = session.getNodeRoot(false);
        assertLabelNodeWritable(session, parentLabelNode);
      }
      else {
        parentLabelNode = getExistingLabelNode(session, parentLabelPath);
        assertLabelNodeWritable(session, parentLabelNode);
      }

      final OlapPathEntry labelNodeName = OlapPathEntry.create(label.getLabelCaption());
      final Node labelNode = parentLabelNode.addDirectory(labelNodeName.toPath());

      // These setters must come after addDirectory, because the identifier and URLs come from the
      // newly created node.
      label.setUuid(labelNode.getIdentifier().toUUID());
      label.setParentPath(parentLabelPath);
      label.setNameUrl(docs.setupDocNameUrl(session,labelNode));
      label.setIdUrl(docs.setupDocIdUrl(labelNode));

      return labelNode;
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * The only change applied is a rename when the caption's entry differs from the node name. That
   * needs WRITE on the label and on its parent (or the root), and moves the node to a sibling path
   * under the new name; for example, caption "Revenue" moves /a/Sales to /a/Revenue.
   */
  public void updateLabel(OlapDocsSession session,@Nullable OlapDocsLabelPath labelPath,OlapDocsLabel label) throws OlapDocsErrorException {
    try {
      final OlapDocsSessionR sessionR = session.asNoSave();

      final Node node = getExistingLabelNode(sessionR,labelPath);
      assertLabelNodeWritable(sessionR,node);

      final OlapPath updatedNodeP;
      if (!node.getName().equals(OlapPathEntry.create(label.getLabelCaption()))) {
        assertParentLabelNodeWritable(sessionR,node);

        Node parentNode = node.getParentX();
        if (parentNode==null) {
          parentNode = session.getNodeRoot(false);
        }
        updatedNodeP = parentNode.getPath().append(OlapPathEntry.create(label.getLabelCaption()));
        session.move(node.getPath(), updatedNodeP);
      }
      else {
        updatedNodeP = node.getPath();
      }

      // The node is then read again at updatedNodeP, because the Node held so far was fetched at
      // the path before the move.
      session.commit();

      final Node updatedNode = session.getNode(updatedNodeP);

      // Refreshes the caller's label from the node at its final path so that the parent path, UUID
      // and URLs match.
      label.setParentPath(getLabelParentPath(sessionR,updatedNode));
      label.setUuid(updatedNode.getIdentifier().toUUID());
      label.setIdUrl(docs.setupDocIdUrl(updatedNode));
      label.setNameUrl(docs.setupDocNameUrl(sessionR,updatedNode));
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * The entity may be a label (directory) or a document; documents use the document-specific write
   * check. WRITE is also required on the containing folder. An existing entry named nameTo fails
   * with REPORT_FOLDER_EXISTING.
   */
  public static boolean renameEntity(OlapDocsSession session,OlapPath absPath,String nameFrom,String nameTo) throws OlapDocsErrorException {
    try {
      final OlapDocsSessionR sessionR = session.asNoSave();
      final Node path = sessionR.getNode(absPath);
      assertLabelNodeWritable(sessionR,path);
      final Node fromNode = path.getNode(OlapPathEntry.create(nameFrom));
      if (fromNode.isDirectory()) {
        assertLabelNodeWritable(sessionR, fromNode);
      }
      else {
        OlapDocsDocHelper.assertDocNodeWritable(sessionR, fromNode);
      }
      if (path.hasNode(OlapPathEntry.create(nameTo))) {
        throw new OlapDocsErrorException(OlapDocsErrorCode.REPORT_FOLDER_EXISTING, nameTo, path.getPath().toSimplePath());
      }

      final OlapPath pathFrom = absPath.append(OlapPathEntry.create(nameFrom));
      final OlapPath pathTo   = absPath.append(OlapPathEntry.create(nameTo));

      session.move(pathFrom,pathTo);
      session.commit();

      // Reports whether the renamed entity was a folder, read from the node fetched before the
      // move.
      return fromNode.isDirectory();
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Returns null when source and destination are equal or when either one is not a directory, and
   * the destination path on success. An empty path on either side means the root.
   */
  @Nullable
  public static OlapPath moveEntities(OlapDocsSession session,OlapPath absPath,List<String> names,OlapPath absPathTO) throws OlapDocsErrorException {
    if (absPathTO.equals(absPath)) {
      return null;
    }

    try {
      final OlapDocsSessionR sessionR = session.asNoSave();

      final Node nodeTO = !absPathTO.isEmpty() ? session.getNode(absPathTO) : session.getNodeRoot(false);
      if (!nodeTO.isDirectory()) {
        return null;
      }
      assertLabelNodeWritable(sessionR,nodeTO);

      final Node nodeFROM = !absPath.isEmpty() ? session.getNode(absPath) : session.getNodeRoot(false);
      if (!nodeFROM.isDirectory()) {
        return null;
      }
      assertLabelNodeWritable(sessionR,nodeFROM);

      // All names are checked for clashes at the destination before anything moves, so a clash
      // anywhere stops the whole batch before any move is issued.
      for (String name : names) {
        if (nodeTO.hasNode(OlapPathEntry.create(name))) {
          throw new OlapDocsErrorException(OlapDocsErrorCode.REPORT_FOLDER_EXISTING, name, nodeTO.getPath().toSimplePath());
        }
      }

      // Each child is checked for write access (folder or document rule) just before it is moved
      // under the same name.
      for (String name : names) {
        final Node child = nodeFROM.getNode(OlapPathEntry.create(name));
        if (child.isDirectory()) {
          assertLabelNodeWritable(sessionR,child);
        }
        else {
          OlapDocsDocHelper.assertDocNodeWritable(sessionR,child);
        }
        session.move(child.getPath(), nodeTO.getPath().append(OlapPathEntry.create(name)));
      }

      session.commit();
      return nodeTO.getPath();
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * A null source does nothing and a null destination means the root. WRITE is needed on the
   * destination, the label and its current parent, and the label keeps its name.
   */
  public static void moveLabel(OlapDocsSession session,@Nullable OlapDocsLabelPath from,@Nullable OlapDocsLabelPath to) throws OlapDocsErrorException {
    if (from==null) {
      return;
    }
    try {
      final OlapDocsSessionR sessionR = session.asNoSave();

      final Node toNode = to==null ? session.getNodeRoot(false) : getExistingLabelNode(sessionR,to);
      assertLabelNodeWritable(sessionR,toNode);

      final Node fromNode = getExistingLabelNode(sessionR,from);
      assertLabelNodeWritable(sessionR,fromNode);
      assertParentLabelNodeWritable(sessionR,fromNode);

      session.move(fromNode.getPath(),toNode.getPath().append(fromNode.getName()));
      session.commit();
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Returns false without changes when the target is not a directory. Each named child must be
   * writable under its own rule before removal, and an empty name list still commits and returns
   * true.
   */
  public static boolean deleteEntities(OlapDocsSession session,OlapPath absPath,List<String> names) throws OlapDocsErrorException {
    try {
      final OlapDocsSessionR sessionR = session.asNoSave();
      final Node node = !absPath.isEmpty() ? session.getNode(absPath) : session.getNodeRoot(false);
      if (!node.isDirectory()) {
        return false;
      }
      assertLabelNodeWritable(sessionR,node);
      for (String name : names) {
        final Node child = node.getNode(OlapPathEntry.create(name));
        if (child.isDirectory()) {
          assertLabelNodeWritable(sessionR,child);
        }
        else {
          OlapDocsDocHelper.assertDocNodeWritable(sessionR,child);
        }
        session.removeItem(child.getPath());
      }

      session.commit();

      return true;
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * A null path does nothing. Removing needs WRITE on both the label and its parent.
   */
  public static void deleteLabel(OlapDocsSession session,@Nullable OlapDocsLabelPath labelPath) throws OlapDocsErrorException {
    if (labelPath==null) {
      return;
    }
    try {
      final OlapDocsSessionR sessionR = session.asNoSave();
      final Node node = getExistingLabelNode(sessionR,labelPath);

      assertLabelNodeWritable(sessionR,node);
      assertParentLabelNodeWritable(sessionR,node);

      session.removeItem(node.getPath());
      session.commit();
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Walks from the label itself up through its ancestors until getParentX returns null. Non-ghost
   * labels that have sharings are inserted at index 0, so the result runs from the root down; for
   * example, /a/b with sharings on both gives [a, b]. A null or empty path gives an empty list.
   */
  public List<OlapDocsLabel> getInheritedLabelSharings(OlapDocsSessionR session,@Nullable OlapDocsLabelPath labelPath) throws OlapDocsErrorException {
    try {
      final List<OlapDocsLabel> labels = new ArrayList<>();

      if (labelPath!=null && labelPath.size()>0) {
        Node pathNode = getExistingLabelNode(session, labelPath);
        while (pathNode!=null) {
          final OlapDocsLabel label = unmarshallLabel(session,pathNode,null);
          if (!label.isGhost() && !label.getSharings().isEmpty()) {
            labels.add(0,label);
          }
          pathNode = pathNode.getParentX();
        }
      }

      return labels;
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * A null labelPath makes getExistingLabelNode fail with LABEL_NOT_FOUND, so nothing is updated.
   * The label must be WRITE before its permissions are replaced by the given sharings.
   */
  public static void updateLabelSharings(OlapDocsSession session,@Nullable OlapDocsLabelPath labelPath,List<OlapDocsSharing> sharings) throws OlapDocsErrorException {
    try {
      final OlapDocsSessionR sessionR = session.asNoSave();

      final Node labelNode = getExistingLabelNode(sessionR,labelPath);
      assertLabelNodeWritable(sessionR,labelNode);
      labelNode.updatePermissions(sharings);

      session.commit();
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Does the work through the no-save view, so every label created along the path is committed
   * together.
   */
  public OlapDocsLabel getOrCreateLabel(OlapDocsSession session,@Nullable OlapPath anchorLabelUuid,OlapPath labelPathAsZipPath) throws OlapDocsErrorException {
    try {
      final OlapDocsLabel label = getOrCreateLabel(session.asNoSave(), anchorLabelUuid, labelPathAsZipPath);
      session.commit();
      return label;
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * The anchor is an identifier, with null meaning the root, and labelPathAsZipPath is resolved
   * relative to it. A missing anchor is reported as LABEL_NOT_FOUND with "?" and the anchor's
   * error path.
   */
  public OlapDocsLabel getOrCreateLabel(OlapDocsSessionR session,@Nullable OlapPath anchorLabelUuid,OlapPath labelPathAsZipPath) throws OlapDocsErrorException {
    try {
      final Node anchorLabelNode;
      if (anchorLabelUuid==null) {
        anchorLabelNode = session.getNodeRoot(false);
      }
      else {
        anchorLabelNode = getExistingLabelNodeByUuid(session,anchorLabelUuid);
      }

      final Node label = getOrCreateLabelNode(session,anchorLabelNode,labelPathAsZipPath);
      return unmarshallLabel(session,label,null);
    }
    catch (PathNotFoundException ex) {
      throw new OlapDocsErrorException(ex,OlapDocsErrorCode.LABEL_NOT_FOUND,"?",anchorLabelUuid.toErrorPath());
    }
  }

  /**
   * Resolves the relative path if it exists. Otherwise it first makes sure the parent path exists,
   * recursing or using the anchor when the path has no parent, and then creates the last segment.
   * For example, with only a present, a/b/c misses, a/b misses, a is found, then b and c are
   * created in that order.
   */
  private Node getOrCreateLabelNode(OlapDocsSessionR session,Node anchorLabelNode,OlapPath labelPathAsZipPath) throws OlapDocsErrorException {
    final OlapPath relPath = labelPathAsZipPath;
    try {
      final Node relPathNode = anchorLabelNode.getNode(relPath);
      return relPathNode;
    }
    catch (PathNotFoundException ex) {
      final Node parentLabelNode;

      final OlapPath parentLabelPathAsZipPath = labelPathAsZipPath.getParent();
      if (parentLabelPathAsZipPath==null) {
        parentLabelNode = anchorLabelNode;
      }
      else {
        parentLabelNode = getOrCreateLabelNode(session, anchorLabelNode, parentLabelPathAsZipPath);
      }

      // Each level created has its own parent checked for WRITE, including parents made earlier in
      // the same recursion.
      assertLabelNodeWritable(session,parentLabelNode);

      // The new label's caption is the last path segment, and insertLabel names the directory from
      // that caption.
      final OlapDocsLabel label = new OlapDocsLabel(docs.getType());
      label.setCaption(labelPathAsZipPath.getName().getName());

      // The parent is a directory, so this is its own label path, which insertLabel resolves back
      // to the same node through its UUID.
      final OlapDocsLabelPath labelPath = getLabelPath(session,parentLabelNode);
      try {
        insertLabel(session,labelPath,label);
      }
      catch (OlapDocsErrorException insertEx) {
        // the label may already exist (e.g. created concurrently): fall back to it
        try {
          final Node labelNode = parentLabelNode.getNode(OlapPathEntry.create(label.getLabelCaption()));
          return labelNode;
        }
        catch (RepositoryException ex2) {
          throw insertEx;
        }
      }

      try {
        // After a successful insert, the created child is fetched by the same caption-derived
        // entry that insertLabel used to name it.
        final Node labelNode = parentLabelNode.getNode(OlapPathEntry.create(label.getLabelCaption()));
        return labelNode;
      }
      catch (RepositoryException shitHappens) {
        throw new OlapDocsErrorException(shitHappens);
      }
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Callers must pass a report:Label node; any other type throws CdProgrammingException. The UUID,
   * parent path, caption and last-modified fields are always set. Null permissions, whether passed
   * in or looked up, make the label a ghost with no sharings or URLs; otherwise it is read-only
   * exactly when the permission is READ.
   */
  public OlapDocsLabel unmarshallLabel(OlapDocsSessionR session,Node node,@Nullable OlapDocsPermissions nodePermissions) throws OlapDocsErrorException {
    try {
      final NodeType primaryNodeType = node.getPrimaryNodeType();
      final String primaryNodeTypeName = primaryNodeType.getName();

      final boolean isLabel = primaryNodeType.isNodeType("report:Label");
      if (!isLabel) {
        throw new CdProgrammingException("internal error: unexpected label type : " + primaryNodeTypeName);
      }

      final OlapPath uuid = node.getIdentifier();
      // Null for top-level labels, as getLabelParentPath returns null when the parent path is
      // empty.
      final OlapDocsLabelPath path = getLabelParentPath(session,node);

      final OlapDocsLabel label = new OlapDocsLabel(docs.getType());
      label.setUuid(uuid.toUUID());
      label.setParentPath(path);
      label.setCaption(node.getName().getName());
      label.setLastModified(node.getLastModifiedX());

      final OlapDocsPermissions permissions = nodePermissions!=null? nodePermissions : getLabelNodePermissions(session,node);
      if (permissions == null) {
        label.setGhost(true);
      }
      else {
        label.setReadOnly(permissions == OlapDocsPermissions.READ);

        final List<OlapDocsSharing> sharings = OlapDocsHelper.unmarshallSharings(node);
        label.setSharings(sharings);

        label.setNameUrl(docs.setupDocNameUrl(session,node));
        label.setNameUrlX(docs.setupDocNameUrlX(session,node));
        label.setIdUrl(docs.setupDocIdUrl(node));
      }

      return label;
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }
}
