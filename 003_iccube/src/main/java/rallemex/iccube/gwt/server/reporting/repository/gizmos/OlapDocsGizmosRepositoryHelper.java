/*
 * Provides repository operations for one kind of gizmo, fixed at construction: listing, searching,
 * reading, saving, moving, renaming and deleting gizmo documents and their folders below the
 * session's gizmo root node. Callers pass paths relative to that root, and document paths omit the
 * type's extension. Each method appends the extension with addToLast before lookup, and
 * extractGizmoName strips it again when it builds names. Most operations first check with
 * assertNodeLocation that nodes lie under the shared or users subtree. Changes also need writable
 * nodes before session.move, removeItem or importDoc, followed by commit. Nodes whose permission
 * lookup gives null are treated as invisible.
 */
package rallemex.iccube.gwt.server.reporting.repository.gizmos;

import com.google.gson.GsonBuilder;

import rallemex.common.fs.CdVFileSystem;
import rallemex.common.io.CdStringWriter;
import rallemex.common.olap.OlapEntityType;
import rallemex.common.xml.CdXmlUtils;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;
import rallemex.iccube.gwt.server.reporting.audit.OlapDocsAuditManager;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorCode;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDoc;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDocFile;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsEntityRepositoryType;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsPermissions;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsPermsBypass;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsSession;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsSessionR;
import rallemex.iccube.gwt.server.reporting.repository.common.OlapDocsDocHelper;
import rallemex.iccube.gwt.server.reporting.repository.common.OlapDocsHelper;
import rallemex.iccube.gwt.server.reporting.repository.common.OlapDocsLabelHelper;
import rallemex.iccube.gwt.server.repository.MdxQueryRepository;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.repository.Node;
import rallemex.iccube.server.repository.NodeIterator;
import rallemex.iccube.server.repository.NodeType;
import rallemex.iccube.server.repository.PathNotFoundException;
import rallemex.iccube.server.repository.RepositoryException;

import jakarta.xml.bind.JAXBException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;

public class OlapDocsGizmosRepositoryHelper {

  /**
   * Repository used to reach the audit manager and to build OlapDocsDocHelper instances for
   * imports.
   */
  private final OlapDocsRepository docs_;
  /**
   * Selects the file extension, the root nodes asked of the session, and whether folder moves and
   * renames are refused, which happens for GADGET.
   */
  private final OlapDocsGizmoEntityType type;

  public OlapDocsGizmosRepositoryHelper(OlapDocsGizmoEntityType type, OlapDocsRepository docs) {
    this.type = type;
    docs_ = docs;
  }

  /**
   * A null path gives an empty list. The search walks the tree below path and stops as soon as max
   * entries have been collected, so the result may be a prefix of all matches.
   */
  public List<OlapDocsGizmoName> searchGizmoNames(OlapDocsSessionR session, @Nullable OlapPath path, String pattern, boolean folderOnly, int max, boolean withImage) throws OlapDocsErrorException {
    if (path == null) {
      return new ArrayList<>();
    }

    try {
      List<OlapDocsGizmoName> names = new ArrayList<>();

      Node<?> gizmosRoot = gizmosRoot(session);
      if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) OlapLoggers.DOC_REPOSITORY.debug("[docs] search gizmo names (" + gizmosRoot.getPath() + ") (path:" + path + ")");

      Node<?> root;
      try {
        root = gizmosRoot.getNode(path);
      }
      catch (PathNotFoundException ex) {
        // a missing home folder of the current user is not an error
        if (path.endsWith(OlapPath.create(OlapDocsRepository.NODE_IC3_REPORT_DATA_USERS_NAME, OlapPathEntry.create(session.getUserName())))) {
          return Collections.emptyList();
        }
        throw new OlapDocsErrorException(ex);
      }

      // Containers such as search and list roots and save targets are checked with strict=false.
      // The documents or folders that are read or changed themselves are checked with strict=true.
      assertNodeLocation(session, root, false);

      doSearchGizmoNames(session, names, root, pattern, folderOnly, max, withImage);

      return names;
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Returns a synthetic folder entry named root with path "/", filled with the children found at
   * path. With all=true it holds the whole subtree. With a null path the root carries neither
   * permissions nor children.
   */
  public OlapDocsGizmoName listGizmoNames(OlapDocsSessionR session, boolean all, @Nullable OlapPath path, boolean withImage) throws OlapDocsErrorException {
    String kind = OlapEntityType.REPORT_FOLDER.getShortName();

    if (path == null) {
      return new OlapDocsGizmoName(kind, "root", null, "/", null, 0, null, null);
    }

    OlapDocsPermissions perms = null;
    try {
      // Only used to borrow the permissions of the folder at path for the synthetic root. Any
      // failure, including a missing or invisible node, is swallowed and leaves perms null.
      // doListGizmoNames then reports real errors itself.
      OlapDocsGizmoName name = doListGizmoNamesInit(session, path);
      if (name != null) {
        perms = name.perms;
      }
    }
    catch (Exception ignored) {}

    OlapDocsGizmoName root = new OlapDocsGizmoName(kind, "root", null, "/", null, 0, perms, null);
    doListGizmoNames(session, root, all, path, withImage);

    return root;
  }

  private OlapDocsGizmoName doListGizmoNamesInit(OlapDocsSessionR session, OlapPath path) throws OlapDocsErrorException, RepositoryException {
    Node<?> gizmosRoot = gizmosRoot(session);

    Node<?> root = gizmosRoot.getNode(path);

    return extractGizmoName(session, root, false, false);
  }

  /**
   * Adds each visible child of the node at path to container. Children for which extractGizmoName
   * gives null (unreadable, temporary or foreign-typed) are skipped without error.
   */
  private void doListGizmoNames(OlapDocsSessionR session, OlapDocsGizmoName container, boolean all, OlapPath path, boolean withImage) throws OlapDocsErrorException {
    try {
      Node<?> gizmosRoot = gizmosRoot(session);
      if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) OlapLoggers.DOC_REPOSITORY.debug("[docs] list gizmo names (" + gizmosRoot.getPath() + ") (path:" + path + ")");

      Node<?> root;
      try {
        root = gizmosRoot.getNode(path);
      }
      catch (PathNotFoundException ex) {
        // a missing home folder of the current user is not an error
        if (path.endsWith(OlapPath.create(OlapDocsRepository.NODE_IC3_REPORT_DATA_USERS_NAME, OlapPathEntry.create(session.getUserName())))) {
          // Returns with no children added, so the caller gets an empty container rather than a
          // failure.
          return;
        }
        throw new OlapDocsErrorException(ex);
      }

      assertNodeLocation(session, root, false);

      try (NodeIterator<?> childNodes = root.getNodes()) {
        while (childNodes.hasNext()) {
          Node<?> childNode = childNodes.nextNode();

          OlapDocsGizmoName name = extractGizmoName(session, childNode, true, withImage);
          if (name != null) {
            container.add(name);

            // getNode on gizmosRoot takes relative paths, so the child's absolute path is made
            // relative first. For example, if the root is /r and the child is /r/shared/x, the
            // recursion uses shared/x.
            if (all && name.isFolder()) {
              OlapPath rootP = gizmosRoot.getPath();
              OlapPath fPath = childNode.getPath();
              OlapPath fPathR = fPath.relativeTo(rootP);

              doListGizmoNames(session, name, true, fPathR, withImage);
            }
          }
        }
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
   * toPath must name a folder (report:Label) that the session can see and write. The last entry of
   * name is added there as a directory and committed. The new folder is returned as a node
   * relative to the gizmo root.
   */
  public OlapDocsGizmoNode createGizmoFolder(OlapDocsSession session, OlapPath toPath, String nameForError, OlapPath name) throws OlapDocsErrorException {
    try {
      OlapDocsSessionR sessionR = session.asNoSave();

      Node<?> gizmosRoot = gizmosRoot(sessionR);

      Node<?> toNode = gizmosRoot.getNode(toPath);
      NodeType toNodeType = toNode.getPrimaryNodeType();

      // A label without permissions for this session is reported exactly like a missing or
      // non-label node, so invisible folders cannot be told apart from absent ones.
      if (!toNodeType.isNodeType("report:Label") ||
          OlapDocsLabelHelper.getLabelNodePermissions(sessionR, toNode) == null) {

        throw new OlapDocsErrorException(OlapDocsErrorCode.LABEL_NOT_FOUND, nameForError + " (" + toPath.toSimplePath() + ")");
      }

      assertNodeLocation(sessionR, toNode, false);
      assertNodeWritable(sessionR, toNode);

      // The check before creating gives a clean error in the common case. The check again in the
      // catch below covers a folder that appeared between this check and addDirectory or commit,
      // turning that failure into the same REPORT_FOLDER_EXISTING error.
      if (toNode.hasNode(name)) {
        throw new OlapDocsErrorException(OlapDocsErrorCode.REPORT_FOLDER_EXISTING, name.toErrorPath());
      }

      Node<?> folderNode;
      try {
        folderNode = toNode.addDirectory(name);

        session.commit();
      }
      catch (RepositoryException ex) {
        if (toNode.hasNode(name)) {
          throw new OlapDocsErrorException(OlapDocsErrorCode.REPORT_FOLDER_EXISTING, name.toErrorPath());
        }
        throw ex;
      }

      return OlapDocsGizmoNode.fromNode(gizmosRoot, folderNode);
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Renames a folder within its current parent to the last entry of name. Both the folder and its
   * parent must be writable. When the name is unchanged, nothing is moved and the original node is
   * returned.
   */
  public OlapDocsGizmoNode renameGizmoFolder(OlapDocsSession session, OlapPath fromPath, String fromNameError, OlapPath name) throws OlapDocsErrorException {
    if (type == OlapDocsGizmoEntityType.GADGET) {
      throw new OlapDocsErrorException(OlapDocsErrorCode.GADGET_RENAMED_ERROR);
    }

    try {
      OlapDocsSessionR sessionR = session.asNoSave();

      Node<?> gizmosRoot = gizmosRoot(sessionR);

      Node<?> fromNode = gizmosRoot.getNode(fromPath);
      NodeType fromNodeType = fromNode.getPrimaryNodeType();

      if (!fromNodeType.isNodeType("report:Label") ||
          OlapDocsLabelHelper.getLabelNodePermissions(sessionR, fromNode) == null) {

        throw new OlapDocsErrorException(OlapDocsErrorCode.LABEL_NOT_FOUND, fromNameError + " (" + fromPath.toSimplePath() + ")");
      }

      Node fromNodeParent = fromNode.getParent();

      assertNodeLocation(sessionR, fromNode, true);
      assertNodeWritable(sessionR, fromNode);
      assertNodeWritable(sessionR, fromNodeParent);

      OlapPathEntry fromNodeName = fromNode.getName();
      OlapPathEntry toNodeName = name.getName();

      Node movedNode;

      if (!fromNodeName.equals(toNodeName)) {
        if (fromNodeParent.hasNode(toNodeName)) {
          throw new OlapDocsErrorException(OlapDocsErrorCode.REPORT_FOLDER_EXISTING, name.toErrorPath());
        }

        OlapPath from = fromNode.getPath();
        // The target keeps the parent and swaps only the last entry. For example, parent
        // /r/shared/a with folder b renamed to c gives /r/shared/a/c.
        OlapPath to = fromNodeParent.getPath().append(toNodeName);

        session.move(from, to);
        session.commit();

        // The node is read again at its new path rather than reusing fromNode, so the returned
        // node describes the location after the move.
        movedNode = session.getNode(to);
      }
      else {
        movedNode = fromNode;
      }

      return OlapDocsGizmoNode.fromNode(gizmosRoot, movedNode);
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Moves the folder at fromPath into the folder at toPath, keeping its own name. Both folders
   * must be visible labels in an allowed location. The target folder, the moved folder and its old
   * parent must be writable.
   */
  public OlapDocsGizmoNode moveGizmoFolder(OlapDocsSession session, OlapPath toPath, String toNameError, OlapPath fromPath, String fromNameError) throws OlapDocsErrorException {
    if (type == OlapDocsGizmoEntityType.GADGET) {
      throw new OlapDocsErrorException(OlapDocsErrorCode.GADGET_RENAMED_ERROR);
    }

    try {
      OlapDocsSessionR sessionR = session.asNoSave();

      Node gizmosRoot = gizmosRoot(sessionR);

      Node toNode = gizmosRoot.getNode(toPath);
      NodeType toNodeType = toNode.getPrimaryNodeType();

      if (!toNodeType.isNodeType("report:Label") ||
          OlapDocsLabelHelper.getLabelNodePermissions(sessionR, toNode) == null) {

        throw new OlapDocsErrorException(OlapDocsErrorCode.LABEL_NOT_FOUND, toNameError + " (" + toPath.toSimplePath() + ")");
      }

      assertNodeLocation(sessionR, toNode, true);
      assertNodeWritable(sessionR, toNode);

      Node fromNode = gizmosRoot.getNode(fromPath);
      NodeType fromNodeType = fromNode.getPrimaryNodeType();

      if (!fromNodeType.isNodeType("report:Label") ||
          OlapDocsLabelHelper.getLabelNodePermissions(sessionR, fromNode) == null) {

        throw new OlapDocsErrorException(OlapDocsErrorCode.LABEL_NOT_FOUND, fromNameError + " (" + fromPath.toSimplePath() + ")");
      }

      assertNodeLocation(sessionR, fromNode, true);
      assertNodeWritable(sessionR, fromNode);
      assertNodeWritable(sessionR, fromNode.getParent());

      OlapPathEntry fromNodeName = fromNode.getName();

      OlapPath fromP = fromNode.getPath();
      // For example, target /r/shared/x and folder /r/shared/y/z give /r/shared/x/z. If the folder
      // already sits in the target, fromP equals toP and no move or commit happens.
      OlapPath toP = toNode.getPath().append(fromNodeName);

      Node movedNode;

      if (!fromP.equals(toP)) {
        if (toNode.hasNode(fromNodeName)) {
          throw new OlapDocsErrorException(OlapDocsErrorCode.REPORT_FOLDER_EXISTING, fromNode.getName().toErrorPath());
        }

        session.move(fromP, toP);
        session.commit();

        movedNode = session.getNode(toP);
      }
      else {
        movedNode = fromNode;
      }

      return OlapDocsGizmoNode.fromNode(gizmosRoot, movedNode);
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Removes the folder at path when it is a report:Label in an allowed, writable location. A
   * missing path is silently ignored, and non-label nodes are left untouched without any error.
   */
  public void deleteGizmoFolder(OlapDocsSession session, OlapPath path) throws OlapDocsErrorException {
    try {
      OlapDocsSessionR sessionR = session.asNoSave();
      Node gizmosRoot = gizmosRoot(sessionR);

      Node node = gizmosRoot.getNode(path);
      NodeType nodeType = node.getPrimaryNodeType();

      if (nodeType.isNodeType("report:Label")) {
        assertNodeLocation(sessionR, node, true);
        assertNodeWritable(sessionR, node);
        assertNodeWritable(sessionR, node.getParent());

        session.removeItem(node.getPath());
        session.commit();
      }
    }
    catch (PathNotFoundException ignored) {}
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Reads the document at path plus the type extension and returns its name entry with its content
   * as a string. Non-Doc nodes and entries that extractGizmoName rejects are turned into
   * PathNotFoundException. That makes every not-found case share the type-specific error mapping
   * below.
   */
  public OlapDocsGizmoDefinition getGizmo(OlapDocsSessionR session, OlapPath path) throws OlapDocsErrorException {
    try {
      Node gizmosRoot = gizmosRoot(session);
      if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) OlapLoggers.DOC_REPOSITORY.debug("[docs] get " + type + " (" + gizmosRoot.getPath() + ") " + path);
      if (type == OlapDocsGizmoEntityType.DASHBOARD) {
        OlapLoggers.CHECKPOINTS.info("[ic3] open dashboard [%s]".formatted(path));
      }

      // addToLast extends the final entry only. For example, a/b becomes a/b with type.extension
      // appended to b, not a new child entry.
      Node node = gizmosRoot.getNode(path.addToLast(type.extension));
      NodeType nodeType = node.getPrimaryNodeType();

      if (nodeType.isNodeType("report:Doc")) {
        assertNodeLocation(session, node, true);

        OlapDocsGizmoName name = extractGizmoName(session, node, false, false);
        if (name != null) {
          OlapDocsDoc doc = new OlapDocsDoc(session.getDocsType());
          doc.setDocCaption(name.name);

          node.unmarshallDoc(doc, true);

          OlapDocsDocFile file = doc.getDocFile();
          CdStringWriter content = file.getContentAsString(Integer.MAX_VALUE);

          String json = content.toString();
          // Query gizmos stored as XML, recognised by a leading "<?xml", are converted to JSON on
          // each read. The stored document itself is not rewritten here.
          if (type == OlapDocsGizmoEntityType.QUERY && json.startsWith("<?xml")) {
            json = migrateQueryToJson(json);
          }

          // The audit only runs after content has been read successfully, so failed opens are
          // never reported.
          auditGizmo(session, name);

          return new OlapDocsGizmoDefinition(name, json);
        }
      }

      // Also reached for nodes that are Docs but invisible, temporary or lacking the extension,
      // since extractGizmoName returned null for them.
      throw new PathNotFoundException();
    }
    catch (PathNotFoundException ex) {
      // The default branch passes type as an extra argument because its error code is shared by
      // all remaining gizmo kinds.
      switch (type) {
        case APPLICATION:
          throw new OlapDocsErrorException(ex, OlapDocsErrorCode.REPORT_APP_OPEN_NON_EXISTING, path.toErrorPath());

        case DASHBOARD:
          throw new OlapDocsErrorException(ex, OlapDocsErrorCode.REPORT_OPEN_NON_EXISTING, path.toErrorPath());

        case GADGET:
          throw new OlapDocsErrorException(ex, OlapDocsErrorCode.REPORT_GADGET_OPEN_NON_EXISTING, path.toErrorPath());

        default:
          throw new OlapDocsErrorException(ex, OlapDocsErrorCode.REPORT_GIZMO_OPEN_NON_EXISTING, path.toErrorPath(), type);
      }
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Never throws. Any failure, including a location check or a missing node, logs a warning marked
   * (3) and returns false. A non-Doc node is marked (2), and an invisible or invalid entry is
   * marked (1).
   */
  public boolean hasGizmoForAppValidation(OlapDocsSessionR session, OlapPath path) {
    OlapDocsGizmoName name;
    try {
      Node gizmosRoot = gizmosRoot(session);
      if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) OlapLoggers.DOC_REPOSITORY.debug("[docs] APPLICATION gizmos-validation has " + type + " (" + gizmosRoot.getPath() + ") " + path);

      Node node = gizmosRoot.getNode(path.addToLast(type.extension));
      NodeType nodeType = node.getPrimaryNodeType();

      if (!nodeType.isNodeType("report:Doc")) {
        OlapLoggers.DOC_REPOSITORY.warn("[docs] APPLICATION gizmos-validation has false(2) " + type + " " + path);
        return false;
      }

      assertNodeLocation(session, node, true);

      name = extractGizmoName(session, node, false, false);
      if (name == null) {
        OlapLoggers.DOC_REPOSITORY.info("[docs] APPLICATION gizmos-validation has false(1) " + type + " " + path);
      }
    }
    catch (Exception ex) {
      OlapLoggers.DOC_REPOSITORY.warn("[docs] APPLICATION gizmos-validation has false(3) " + type + " " + path, ex);
      return false;
    }

    return name != null;
  }

  /**
   * Unmarshals the legacy XML query with JAXB and emits a JSON object with schemaName and then
   * mdx, in insertion order thanks to LinkedHashMap. Null fields are omitted. A bean of null or a
   * JAXB failure gives "{}". For example, schema Sales with mdx "SELECT x" gives
   * {"schemaName":"Sales","mdx":"SELECT x"}.
   */
  private String migrateQueryToJson(String xml) {
    try {
      MdxQueryRepository.Query bean = (MdxQueryRepository.Query) CdXmlUtils.unmarshall(xml, MdxQueryRepository.Query.class);
      if (bean == null) {
        return "{}";
      }

      String mdx = bean.getMdx();
      String schemaName = bean.getSchemaName();

      Map<String, String> query = new LinkedHashMap<>();
      if (schemaName != null) {
        query.put("schemaName", schemaName);
      }
      if (mdx != null) {
        query.put("mdx", mdx);
      }

      String json = new GsonBuilder().create().toJson(query);

      return json;
    }
    catch (JAXBException ex) {
      OlapLoggers.DOC_REPOSITORY.error("[docs] could not migrate the MDX query", ex);
      return "{}";
    }
  }

  /**
   * Reports dashboard opens only. It returns early when there is no audit manager or nobody
   * listens, so the principal is not looked up in those cases.
   */
  private void auditGizmo(OlapDocsSessionR session, OlapDocsGizmoName gizmo) {
    if (type != OlapDocsGizmoEntityType.DASHBOARD) {
      return;
    }

    OlapDocsAuditManager auditManager = docs_.getAuditManager();
    if (auditManager == null || !auditManager.hasListeners()) {
      return;
    }

    String name = gizmo.name;
    // parentPath is relative to the gizmo root with the extension trimmed. It is null when the
    // node has no parent.
    String path = gizmo.parentPath;

    IOlapDocsRequestContext requestContext = session.requestContext();
    OlapPrincipal principal = requestContext.getUser();

    String tenant = principal.getTenantName();
    String user = principal.getName();

    auditManager.onReportOpen(tenant, user, path, name);
  }

  /**
   * In saveAs mode, path is the target folder and name the new gizmo name. In save mode, path is
   * the existing gizmo without extension, and name is unused. Rename mode delegates to renameGizmo
   * with name as the new name. Renaming a gadget is refused up front.
   */
  public OlapDocsGizmoNode saveGizmo(OlapDocsSession session, OlapDocsGizmoSaveMode mode, boolean overwrite, OlapPath path, @Nullable String name, String content) throws OlapDocsErrorException {
    if (mode == OlapDocsGizmoSaveMode.rename && type == OlapDocsGizmoEntityType.GADGET) {
      throw new OlapDocsErrorException(OlapDocsErrorCode.GADGET_RENAMED_ERROR);
    }

    try {
      OlapDocsSessionR sessionR = session.asNoSave();

      Node<?> gizmosRoot = gizmosRoot(sessionR);
      if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) OlapLoggers.DOC_REPOSITORY.debug("[docs] save " + type + " (" + gizmosRoot.getPath() + ") " + path + " [mode:" + mode + "] [overwrite:" + overwrite + "] [name:" + name + "]");

      if (mode == OlapDocsGizmoSaveMode.saveAs) {
        Node<?> whereNode;
        try {
          whereNode = gizmosRoot.getNode(path);
        }
        catch (PathNotFoundException ex) {
          // the home folder of the current user is created on demand
          if (path.endsWith(OlapPath.create(OlapDocsRepository.NODE_IC3_REPORT_DATA_USERS_NAME, OlapPathEntry.create(session.getUserName())))) {
            // Creates the current user's home folder on the first save into it. A null result is
            // reported as the original not-found error.
            whereNode = session.setupUserHomeFolder(type);
            if (whereNode == null) {
              throw new OlapDocsErrorException(ex);
            }
          }
          else {
            throw new OlapDocsErrorException(ex);
          }
        }

        assertNodeLocation(sessionR, whereNode, false);
        assertNodeWritable(sessionR, whereNode);

        // An entry called name plus the extension in the target folder blocks the save unless
        // overwrite is set. In that case the existing document must itself pass the strict
        // location check and be writable.
        if (whereNode.hasNode(OlapPath.create(OlapPathEntry.create(name)).addToLast(type.extension))) {
          if (!overwrite) {
            throw new OlapDocsErrorException(OlapDocsErrorCode.REPORT_APP_LOCAL_ENTITY_EXISTING, name);
          }

          Node toNode = whereNode.getNode(OlapPath.create(OlapPathEntry.create(name)).addToLast(type.extension));

          assertNodeLocation(sessionR, toNode, true);
          assertNodeWritable(sessionR, toNode);
        }

        OlapDocsDocHelper helper = new OlapDocsDocHelper(docs_);

        // The document is named name followed by the extension. The content string is encoded as
        // UTF-8 bytes for the import.
        OlapDocsDoc doc = OlapDocsDocHelper.createDoc(docs_, OlapPathEntry.create(name + type.extension));

        // saveAs passes null as the bypass argument, whereas save mode passes
        // OlapDocsPermsBypass.WRITE after checking the node's writability itself.
        Node saved = helper.importDoc(session, null, overwrite, whereNode.getPath(), doc, new BufferedInputStream(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8))));

        return OlapDocsGizmoNode.fromNode(gizmosRoot, saved);
      }
      else if (mode == OlapDocsGizmoSaveMode.save) {
        Node node = gizmosRoot.getNode(path.addToLast(type.extension));

        assertNodeLocation(sessionR, node, true);
        assertNodeWritable(sessionR, node);

        OlapDocsDocHelper helper = new OlapDocsDocHelper(docs_);

        // Reuses the existing node name, which already carries the extension, and imports into the
        // node's parent folder so the same entry is replaced.
        OlapDocsDoc doc = OlapDocsDocHelper.createDoc(docs_, node.getName());

        Node saved = helper.importDoc(session, OlapDocsPermsBypass.WRITE, overwrite, node.getPath().getParent(), doc, new BufferedInputStream(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8))));

        return OlapDocsGizmoNode.fromNode(gizmosRoot, saved);
      }
      else if (mode == OlapDocsGizmoSaveMode.rename) {
        return renameGizmo(session, overwrite, path, name);
      }
      else {
        throw new RuntimeException("internal error: unknown save mode [" + mode + "]");
      }
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Moves the document at path plus the extension into the folder at pathTo, keeping its name. A
   * same-named document in the target needs overwrite and must be writable. When source and target
   * paths match, nothing is moved.
   */
  public OlapDocsGizmoNode moveGizmo(OlapDocsSession session, boolean overwrite, OlapPath path, OlapPath pathTo) throws OlapDocsErrorException {
    if (type == OlapDocsGizmoEntityType.GADGET) {
      throw new OlapDocsErrorException(OlapDocsErrorCode.GADGET_RENAMED_ERROR);
    }

    try {
      OlapDocsSessionR sessionR = session.asNoSave();

      Node gizmosRoot = gizmosRoot(sessionR);

      Node fromNode = gizmosRoot.getNode(path.addToLast(type.extension));

      assertNodeLocation(sessionR, fromNode, true);
      assertNodeWritable(sessionR, fromNode);
      assertNodeWritable(sessionR, fromNode.getParent());

      Node toNode = gizmosRoot.getNode(pathTo);

      assertNodeLocation(sessionR, toNode, true);
      assertNodeWritable(sessionR, toNode);

      // path.addToLast(ext).getName() is the last entry with the extension. For example, a/b gives
      // b followed by type.extension, which is looked up inside the target folder.
      if (toNode.hasNode(path.addToLast(type.extension).getName())) {
        if (!overwrite) {
          throw new OlapDocsErrorException(OlapDocsErrorCode.REPORT_APP_LOCAL_ENTITY_EXISTING, path.getName().getName());
        }
        Node existingNode = toNode.getNode(OlapPath.create(path.addToLast(type.extension).getName()));

        assertNodeLocation(sessionR, existingNode, true);
        assertNodeWritable(sessionR, existingNode);
      }

      OlapPath fromP = fromNode.getPath();
      // For example, pathTo shared/x and path a/b give <root>/shared/x/b followed by the
      // extension, with the extension added after appending the name.
      OlapPath toP = toNode.getPath().append(path.getName()).addToLast(type.extension);

      Node movedNode;

      if (!fromP.equals(toP)) {
        session.move(fromP, toP);
        session.commit();

        movedNode = session.getNode(toP);
      }
      else {
        movedNode = fromNode;
      }

      return OlapDocsGizmoNode.fromNode(gizmosRoot, movedNode);
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Renames a document within its folder. toPath is relative to the gizmo root for the existence
   * check, and toP is the same target built from the absolute path for the move. For example, path
   * reports/a with name b targets reports/b followed by the extension.
   */
  public OlapDocsGizmoNode renameGizmo(OlapDocsSession session, boolean overwrite, OlapPath path, String name) throws OlapDocsErrorException {
    if (type == OlapDocsGizmoEntityType.GADGET) {
      throw new OlapDocsErrorException(OlapDocsErrorCode.GADGET_RENAMED_ERROR);
    }

    try {
      OlapDocsSessionR sessionR = session.asNoSave();

      Node gizmosRoot = gizmosRoot(sessionR);

      Node fromNode = gizmosRoot.getNode(path.addToLast(type.extension));

      assertNodeLocation(sessionR, fromNode, true);
      assertNodeWritable(sessionR, fromNode);
      assertNodeWritable(sessionR, fromNode.getParent());

      OlapPath toPath = path.removeLast().append(OlapPathEntry.create(name)).addToLast(type.extension);
      if (gizmosRoot.hasNode(toPath)) {
        if (!overwrite) {
          throw new OlapDocsErrorException(OlapDocsErrorCode.REPORT_APP_LOCAL_ENTITY_EXISTING, name);
        }
        Node toNode = gizmosRoot.getNode(toPath);

        assertNodeLocation(sessionR, toNode, true);
        assertNodeWritable(sessionR, toNode);
      }

      OlapPath fromP = fromNode.getPath();
      OlapPath toP = fromNode.getPath().removeLast().append(OlapPathEntry.create(name)).addToLast(type.extension);

      Node movedNode;

      if (!fromP.equals(toP)) {
        session.move(fromP, toP);
        session.commit();

        movedNode = session.getNode(toP);
      }
      else {
        movedNode = fromNode;
      }

      return OlapDocsGizmoNode.fromNode(gizmosRoot, movedNode);
    }
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Removes the document only when extractGizmoName can see it and it is a file. A missing path,
   * an invisible document or a non-file entry ends silently without any error.
   */
  public void deleteGizmo(OlapDocsSession session, OlapPath path) throws OlapDocsErrorException {
    try {
      OlapDocsSessionR sessionR = session.asNoSave();
      Node gizmosRoot = gizmosRoot(sessionR);

      Node node = gizmosRoot.getNode(path.addToLast(type.extension));

      assertNodeLocation(sessionR, node, true);
      assertNodeWritable(sessionR, node);
      assertNodeWritable(sessionR, node.getParent());

      OlapDocsGizmoName name = extractGizmoName(sessionR, node, false, false);
      if (name != null) {
        if (name.isFile()) {
          session.removeItem(node.getPath());
          session.commit();
        }
      }
    }
    catch (PathNotFoundException ignored) {}
    catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Visits one folder level and returns false once max entries are collected, which unwinds the
   * whole walk. Matching documents come first in iteration order, then the subfolders themselves,
   * then each subfolder's contents depth-first. With max=2 and a folder holding doc d and
   * subfolder f, the result is d, f.
   */
  private boolean doSearchGizmoNames(OlapDocsSessionR session, List<OlapDocsGizmoName> names, Node root, String pattern, boolean folderOnly, int max, boolean withImage) throws OlapDocsErrorException, RepositoryException {
    if (names.size() >= max) {
      return false;
    }

    // Subfolders are collected while iterating and handled only after the iterator is closed. This
    // keeps documents of a level ahead of its folders and avoids nesting open iterators.
    List<Node> folders = new ArrayList<>();

    try (NodeIterator childNodes = root.getNodes()) {
      while (childNodes.hasNext()) {
        Node childNode = childNodes.nextNode();
        NodeType primaryChildNodeType = childNode.getPrimaryNodeType();

        if (primaryChildNodeType.isNodeType("report:Doc")) {
          if (!doSearchGizmoName(session, names, childNode, pattern, folderOnly, max, withImage)) {
            return false;
          }
        }
        else if (primaryChildNodeType.isNodeType("report:Label")) {
          folders.add(childNode);
        }
      }
    }
    catch (IOException ex) {
      throw new OlapDocsErrorException(ex);
    }

    for (Node folder : folders) {
      if (!doSearchGizmoName(session, names, folder, pattern, folderOnly, max, withImage)) {
        return false;
      }
    }

    for (Node folder : folders) {
      if (!doSearchGizmoNames(session, names, folder, pattern, folderOnly, max, withImage)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Adds the entry when it is visible, matches pattern, and is a folder or folderOnly is false.
   * Returns whether room is left, so skipped nodes still stop the walk if the list is already
   * full.
   */
  private boolean doSearchGizmoName(OlapDocsSessionR session, List<OlapDocsGizmoName> names, Node node, String pattern, boolean folderOnly, int max, boolean withImage) throws OlapDocsErrorException, RepositoryException {
    OlapDocsGizmoName name = extractGizmoName(session, node, true, withImage);
    if (name != null) {
      if (name.isAccepting(pattern)) {
        if (name.isFolder() || !folderOnly) {
          names.add(name);
        }
      }
    }

    return names.size() < max;
  }

  /**
   * Builds the listing entry for one node, or null when the node is hidden. A node is hidden when
   * its label or doc permissions are null or its trimmed path ends with the temporary extension.
   * It is also hidden when it is a Doc without this type's extension or is of another node type.
   * Labels become folder entries without meta, and Docs become report entries.
   */
  @Nullable
  private OlapDocsGizmoName extractGizmoName(OlapDocsSessionR session, Node node, boolean withMeta, boolean withImage) throws OlapDocsErrorException, RepositoryException {
    OlapDocsPermissions perms = null;

    NodeType nodeType = node.getPrimaryNodeType();

    if (nodeType.isNodeType("report:Label")) {
      perms = OlapDocsLabelHelper.getLabelNodePermissions(session, node);
      if (perms == null) {
        return null;
      }
    }

    if (nodeType.isNodeType("report:Doc")) {
      perms = OlapDocsDocHelper.getDocNodePermissions(session, node);
      if (perms == null) {
        return null;
      }
    }

    String name = gizmoName(node);
    String path = gizmoPath(session, node);
    String parentPath = gizmoParentPath(session, node);

    // The check uses the path after trimming the gizmo extension, so a temporary file such as x
    // followed by the extension and then TMP_EXTENSION still ends with TMP_EXTENSION.
    if (path.endsWith(CdVFileSystem.TMP_EXTENSION)) {
      return null;
    }

    String lastModified = toDate(node.getLastModified());
    long lastModifiedTS = node.getLastModifiedTS();

    if (nodeType.isNodeType("report:Doc")) {
      if (isValidGizmoFile(node)) {
        String kind = OlapEntityType.REPORT.getShortName();

        // Metadata is read only when the caller asked for it, and extractGizmoMeta further limits
        // this to gadgets, so listings of other types never open document content.
        OlapDocsGizmoMeta meta = withMeta ? extractGizmoMeta(node, withImage) : null;

        return new OlapDocsGizmoName(kind, name, parentPath, path, lastModified, lastModifiedTS, perms, meta);
      }
    }
    else if (nodeType.isNodeType("report:Label")) {
      String kind = OlapEntityType.REPORT_FOLDER.getShortName();

      return new OlapDocsGizmoName(kind, name, parentPath, path, lastModified, lastModifiedTS, perms, null);
    }

    return null;
  }

  /**
   * Only gadgets carry metadata. The document JSON must hold a gadget object containing a guts
   * object with string fields. A missing key or wrong type raises a RuntimeException, which is
   * logged and gives null. The image is dropped unless withImage is set.
   */
  @Nullable
  private OlapDocsGizmoMeta extractGizmoMeta(Node node, boolean withImage) {
    if (type != OlapDocsGizmoEntityType.GADGET) {
      return null;
    }

    try {
      OlapDocsDoc doc = new OlapDocsDoc(OlapDocsEntityRepositoryType.WEB_DOCS);
      node.unmarshallDoc(doc, true);

      OlapDocsDocFile file = doc.getDocFile();
      InputStream in = file.getInputStream();
      try {
        Map json = new GsonBuilder().create().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
        Map gadget = (Map) json.get("gadget");
        Map guts = (Map) gadget.get("guts");

        String synopsis = (String) guts.get("synopsis");
        String schema = (String) guts.get("schemaName");
        String theme = (String) guts.get("themeUid");
        String image = (String) guts.get("image");

        return new OlapDocsGizmoGadgetMeta(synopsis, schema, theme, withImage ? image : null);
      }
      finally {
        // Closes the content stream whether parsing succeeded or threw.
        IOUtils.closeQuietly(in);
      }
    }
    catch (OlapDocsErrorException | RepositoryException | RuntimeException ignored) {
      OlapLoggers.DOC_REPOSITORY.warn("[docs] could not retrieve [" + type + "] meta", ignored);
    }

    return null;
  }

  /**
   * Returns the type extension when name ends with it, else null. isValidGizmoFile therefore
   * accepts exactly the names ending with the extension.
   */
  @Nullable
  private String gizmoExtension(String name) {
    if (name.endsWith(type.extension)) {
      return type.extension;
    }

    return null;
  }

  /**
   * Strips one trailing extension. For example, sales followed by the extension gives sales, and
   * names without it are returned unchanged.
   */
  private String trimGizmoExtension(String name) {
    if (name.endsWith(type.extension)) {
      return name.substring(0, name.length() - type.extension.length());
    }

    return name;
  }

  private boolean isValidGizmoFile(Node node) {
    String name = node.getName().getName();

    String ext = gizmoExtension(name);
    return type.extension.equals(ext);
  }

  private String gizmoName(Node node) {
    String name = node.getName().getName();

    return trimGizmoExtension(name);
  }

  /**
   * Returns the node's path relative to the gizmo root in simple form, with the extension removed.
   * This matches the path form callers pass back into getGizmo or saveGizmo.
   */
  private String gizmoPath(OlapDocsSessionR session, Node node) throws OlapDocsErrorException {
    OlapPath rootP = gizmosRoot(session).getPath();
    OlapPath path = node.getPath();
    OlapPath rPath = path.relativeTo(rootP);
    String sPath = rPath.toSimplePath();

    return trimGizmoExtension(sPath);
  }

  /**
   * Same form as gizmoPath, but for the parent folder. It is null when the node has no parent.
   */
  @Nullable
  private String gizmoParentPath(OlapDocsSessionR session, Node node) throws OlapDocsErrorException {
    OlapPath rootP = gizmosRoot(session).getPath();
    OlapPath path = node.getPath().getParent();

    if (path != null) {
      OlapPath rPath = path.relativeTo(rootP);
      String sPath = rPath.toSimplePath();

      return trimGizmoExtension(sPath);
    }

    return null;
  }

  /**
   * Base node for every relative path handled by this class.
   */
  public Node gizmosRoot(OlapDocsSessionR session) throws OlapDocsErrorException {
    return session.getNodeRootReportGizmosEntity(type);
  }

  /**
   * Shared subtree root, one of the two locations accepted by assertNodeLocation.
   */
  public Node gizmosRootShared(OlapDocsSessionR session) throws OlapDocsErrorException {
    return session.getNodeRootReportGizmosEntityShared(type);
  }

  /**
   * Per-user subtree root, the other location accepted by assertNodeLocation.
   */
  public Node gizmosRootUsers(OlapDocsSessionR session) throws OlapDocsErrorException {
    return session.getNodeRootReportGizmosEntityUsers(type);
  }

  /**
   * Delegates by node type to the label or doc writability checks. Nodes of any other type pass
   * without a check.
   */
  public void assertNodeWritable(OlapDocsSessionR session, Node node) throws OlapDocsErrorException, RepositoryException {
    NodeType nodeType = node.getPrimaryNodeType();

    if (nodeType.isNodeType("report:Label")) {
      OlapDocsLabelHelper.assertLabelNodeWritable(session, node);
    }
    else if (nodeType.isNodeType("report:Doc")) {
      OlapDocsDocHelper.assertDocNodeWritable(session, node);
    }
  }

  /**
   * Accepts the node if it is under the shared root or the users root, using isStrictlyChildOf
   * when strict is set and isChildOf otherwise. Anything else fails with REPORT_PATH_INVALID. The
   * node's path is shown in the error, or the placeholder n/a if reading it throws.
   */
  private void assertNodeLocation(OlapDocsSessionR session, Node node, boolean strict) throws OlapDocsErrorException {
    Node shared = gizmosRootShared(session);
    if (strict) {
      if (OlapDocsHelper.isStrictlyChildOf(shared, node)) {
        return;
      }
    }
    else {
      if (OlapDocsHelper.isChildOf(shared, node)) {
        return;
      }
    }

    Node users = gizmosRootUsers(session);
    if (strict) {
      if (OlapDocsHelper.isStrictlyChildOf(users, node)) {
        return;
      }
    }
    else {
      if (OlapDocsHelper.isChildOf(users, node)) {
        return;
      }
    }

    OlapPath path = OlapPath.create(OlapPathEntry.create("n/a"));

    try { path = node.getPath(); } catch (RuntimeException ignored) { OlapLoggers.DOC_REPOSITORY.error("[docs] assertReportLocation path error", ignored); }

    throw new OlapDocsErrorException(OlapDocsErrorCode.REPORT_PATH_INVALID, path.toErrorPath());
  }

  /**
   * Formats to minute precision with a numeric zone offset such as +0100, in the JVM's default
   * time zone. A new SimpleDateFormat is made per call because instances are not thread-safe to
   * share. A null date gives null.
   */
  @Nullable
  private String toDate(@Nullable Date date) {
    if (date != null) {
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
      return df.format(date);
    }

    return null;
  }

}
