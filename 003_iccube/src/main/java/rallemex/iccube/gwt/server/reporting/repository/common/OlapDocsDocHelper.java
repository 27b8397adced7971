/*
 * Creates, imports, updates, moves, deletes and lists document nodes in the repository tree, and
 * converts those nodes into OlapDocsDoc models. Each write operation works through the session's
 * no-save view. It checks write permission on the document node, and also on the label it leaves
 * or enters when the name or location changes. It then applies the change and calls commit on the
 * full session. Permissions are resolved per node by the session. A null result means the node is
 * not visible to the caller, so listings drop such nodes and unmarshalling turns them into ghost
 * docs. A path-not-found failure is mapped to a specific error code, and other repository failures
 * are wrapped unchanged in OlapDocsErrorException.
 */
package rallemex.iccube.gwt.server.reporting.repository.common;

import rallemex.common.exception.programming.CdProgrammingException;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorCode;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDoc;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OlapDocsDocHelper {

    /**
     * Supplies the document type, mime-type lookup by extension and the name and id URL builders
     * used to fill in models.
     */
    private final OlapDocsRepository docs;

    public OlapDocsDocHelper(OlapDocsRepository docs) {
        this.docs = docs;
    }

    /**
     * Only WRITE passes. READ, or null for a node the session cannot see, throws
     * DOC_NOT_WRITE_ACCESS with the node's name as the error path.
     */
    public static void assertDocNodeWritable(OlapDocsSessionR session, Node node) throws OlapDocsErrorException {
        OlapDocsPermissions permissions = getDocNodePermissions(session, node);
        if(permissions == null || permissions != OlapDocsPermissions.WRITE) {
            throw new OlapDocsErrorException(OlapDocsErrorCode.DOC_NOT_WRITE_ACCESS, node.getName().toErrorPath());
        }
    }

    @Nullable
    public static OlapDocsPermissions getDocNodePermissions(OlapDocsSessionR session, Node node) throws OlapDocsErrorException {
        OlapDocsPermissions perms = getDocNodePermissions(session, node, null);
        return perms;
    }

    /**
     * The bypass is passed to the session as is. The two-argument overload passes null, so no
     * bypass is applied there.
     */
    @Nullable
    public static OlapDocsPermissions getDocNodePermissions(OlapDocsSessionR session, Node node, OlapDocsPermsBypass reportApp) throws OlapDocsErrorException {
        OlapDocsPermissions perms = session.getDocNodePermissions(node, reportApp);
        return perms;
    }

    /**
     * Builds a model without touching the repository. The mime type comes from the extension of
     * the entry name, the editable flag follows that mime type, and inherited permissions are
     * switched on by default.
     */
    public static OlapDocsDoc createDoc(OlapDocsRepository repository, OlapPathEntry docName) {
        OlapDocsDoc doc = new OlapDocsDoc(repository.getType());
        doc.setDocCaption(docName.getName());
        doc.setApplyInheritedPermissions(true);
        String mimeType = repository.getMimeTypeByExtension(docName.getName());
        boolean editable = repository.isEditableMimeType(mimeType);
        doc.setMimeType(mimeType);
        doc.setFileEditable(editable);
        return doc;
    }

    /**
     * Runs the no-save import and then commits. If the import throws, commit is never reached and
     * nothing is saved. A failure inside commit is wrapped as well.
     */
    public Node importDoc(OlapDocsSession session, @Nullable OlapDocsPermsBypass bypass, boolean overwrite, OlapPath labelUuid, OlapDocsDoc doc, InputStream uploadedFile) throws OlapDocsErrorException {
        try {
            Node importedDoc = importDoc(session.asNoSave(), bypass, overwrite, labelUuid, doc, uploadedFile);
            session.commit();
            return importedDoc;
        } catch(RepositoryException ex) {
            throw new OlapDocsErrorException(ex);
        }
    }

    public Node importDoc(OlapDocsSessionR session, @Nullable OlapDocsPermsBypass bypass, boolean overwrite, OlapPath labelUuid, OlapDocsDoc doc, InputStream uploadedFile) throws OlapDocsErrorException {
        // Only the WRITE bypass skips the label and document write checks. Any other bypass value,
        // or null, still checks both.
        boolean checkPerms = bypass != OlapDocsPermsBypass.WRITE;
        try {
            Node labelNode = OlapDocsLabelHelper.getExistingLabelNodeByUuid(session, labelUuid);
            if(checkPerms) {
                OlapDocsLabelHelper.assertLabelNodeWritable(session, labelNode);
            }
            Node docNode = null;
            // With overwrite set, a child of the label whose name equals the caption is reused.
            // When no such child exists, docNode stays null and a new file is added below.
            if(overwrite) {
                try {
                    docNode = labelNode.getNode(OlapPathEntry.create(doc.getDocCaption()));
                } catch(PathNotFoundException ignored) {
                    // no existing node with the same name
                }
            }
            if(docNode != null) {
                if(checkPerms) {
                    assertDocNodeWritable(session, docNode);
                }
                // Overwrite replaces the content of the existing node in place, so its identifier
                // and position stay the same.
                docNode.marshallDoc(uploadedFile);
            } else {
                OlapPathEntry docNodeName = OlapPathEntry.create(doc.getDocCaption());
                // This branch is reached when overwrite is false or no same-named child was found.
                // The inherited-permissions flag from the model is passed to the new file node.
                docNode = labelNode.addFile(docNodeName.toPath(), doc.isApplyInheritedPermissions(), uploadedFile);
            }
            // The caller's model is filled with the resulting identifier, parent label path and
            // URLs, so it describes the stored node.
            doc.setDocUuid(docNode.getIdentifier().toUUID());
            doc.setParentPath(OlapDocsLabelHelper.getLabelParentPath(session, docNode));
            doc.setNameUrl(docs.setupDocNameUrl(session, docNode));
            doc.setIdUrl(docs.setupDocIdUrl(docNode));
            return docNode;
        } catch(PathNotFoundException ex) {
            throw new OlapDocsErrorException(ex, OlapDocsErrorCode.LABEL_NOT_FOUND, "?", labelUuid.toErrorPath());
        } catch(RepositoryException ex) {
            throw new OlapDocsErrorException(ex);
        }
    }

    /**
     * The node is located by the model's uuid. Sharings and the inherit flag are written first.
     * The node is then renamed when the caption differs from the stored name, and finally the
     * model is refreshed from the committed node.
     */
    public void updateDoc(OlapDocsSession session, @Nullable OlapDocsLabelPath labelPath, OlapDocsDoc doc) throws OlapDocsErrorException {
        try {
            OlapDocsSessionR sessionR = session.asNoSave();
            Node node = session.getNodeByIdentifier(OlapPath.createFromUUID(doc.getUuid()));
            assertDocNodeWritable(sessionR, node);

            node.updatePermissions(doc.isApplyInheritedPermissions(), doc.getSharings());

            OlapPath updatedNodeP;
            OlapPathEntry nodeName = node.getName();
            OlapPathEntry docCaption = OlapPathEntry.create(doc.getDocCaption());
            // A rename changes the parent label's children, so write access on that parent is
            // required in addition to the document check.
            if(!nodeName.equals(docCaption)) {
                OlapDocsLabelHelper.assertParentLabelNodeWritable(sessionR, node);

                OlapPath nodePath = node.getPath();
                OlapPath parentNodePath = nodePath.getParent();
                // A node without a parent path lies at the top, and the repository root's path is
                // used as the parent instead.
                if(parentNodePath == null) {
                    Node root = sessionR.getNodeRoot(false);
                    parentNodePath = root.getPath();
                }
                updatedNodeP = parentNodePath.append(docCaption);
                session.move(node.getPath(), updatedNodeP);
            } else {
                updatedNodeP = node.getPath();
            }
            // The commit comes before the re-read, so the node is fetched again at its new path
            // after a move.
            session.commit();

            Node updatedNode = session.getNode(updatedNodeP);
            // The mime type and editable flag are recomputed from the caption. A rename from
            // "a.txt" to "a.csv", for example, changes the extension used for the lookup.
            String mimeType = docs.getMimeTypeByExtension(doc.getCaption());
            boolean editable = docs.isEditableMimeType(mimeType);
            doc.setMimeType(mimeType);
            doc.setFileEditable(editable);
            doc.setParentPath(OlapDocsLabelHelper.getLabelParentPath(sessionR, updatedNode));
            doc.setUuid(updatedNode.getIdentifier().toUUID());
            doc.setIdUrl(docs.setupDocIdUrl(updatedNode));
            doc.setNameUrl(docs.setupDocNameUrl(sessionR, updatedNode));
        } catch(PathNotFoundException ex) {
            throw new OlapDocsErrorException(ex, OlapDocsErrorCode.DOC_NOT_FOUND, toErrorPath(labelPath), doc.getDocCaption(), doc.getDocUuid());
        } catch(RepositoryException ex) {
            throw new OlapDocsErrorException(ex);
        }
    }

    /**
     * Replaces the content of the document at a path after a write check, then commits.
     */
    public void updateFileContent(OlapDocsSession session, OlapPath path, String content) throws OlapDocsErrorException {
        try {
            OlapDocsSessionR sessionR = session.asNoSave();
            Node node = session.getNode(path);
            assertDocNodeWritable(sessionR, node);
            node.marshallDoc(content);
            session.commit();
        } catch(PathNotFoundException ex) {
            throw new OlapDocsErrorException(ex, OlapDocsErrorCode.DOC_NOT_FOUND_X, path.toErrorPath());
        } catch(RepositoryException ex) {
            throw new OlapDocsErrorException(ex);
        }
    }

    /**
     * Same as updateFileContent, but the document is located by identifier. docName and labelPath
     * are used only in the not-found error.
     */
    public String updateDocFile(OlapDocsSession session, @Nullable OlapDocsLabelPath labelPath, String docName, OlapPath uuid, String content) throws OlapDocsErrorException {
        try {
            OlapDocsSessionR sessionR = session.asNoSave();
            Node node = session.getNodeByIdentifier(uuid);
            assertDocNodeWritable(sessionR, node);
            node.marshallDoc(content);
            session.commit();
            // Returns the stored node name, which can differ from the docName argument.
            return node.getName().getName();
        } catch(PathNotFoundException ex) {
            throw new OlapDocsErrorException(ex, OlapDocsErrorCode.DOC_NOT_FOUND, toErrorPath(labelPath), docName, uuid.toErrorPath());
        } catch(RepositoryException ex) {
            throw new OlapDocsErrorException(ex);
        }
    }

    /**
     * Needs three permissions: write on the target label, on the document, and on its current
     * parent label. The document keeps its name: the destination is the target label path plus the
     * current node name.
     */
    public void moveDoc(OlapDocsSession session, @Nullable OlapDocsLabelPath docLabelPath, String docName, OlapPath uuid, @Nullable OlapDocsLabelPath to) throws OlapDocsErrorException {
        try {
            OlapDocsSessionR sessionR = session.asNoSave();
            Node toNode = OlapDocsLabelHelper.getExistingLabelNode(sessionR, to);
            OlapDocsLabelHelper.assertLabelNodeWritable(sessionR, toNode);
            Node docNode = session.getNodeByIdentifier(uuid);
            assertDocNodeWritable(sessionR, docNode);
            OlapDocsLabelHelper.assertParentLabelNodeWritable(sessionR, docNode);
            session.move(docNode.getPath(), toNode.getPath().append(docNode.getName()));
            session.commit();
        } catch(PathNotFoundException ex) {
            throw new OlapDocsErrorException(ex, OlapDocsErrorCode.DOC_NOT_FOUND, toErrorPath(docLabelPath), docName, uuid.toErrorPath());
        } catch(RepositoryException ex) {
            throw new OlapDocsErrorException(ex);
        }
    }

    /**
     * Both the document and its parent label must be writable. Removal goes by identifier, and
     * commit makes it persistent.
     */
    public void deleteDoc(OlapDocsSession session, @Nullable OlapDocsLabelPath labelPath, String docName, OlapPath uuid) throws OlapDocsErrorException {
        try {
            OlapDocsSessionR sessionR = session.asNoSave();
            Node node = session.getNodeByIdentifier(uuid);
            assertDocNodeWritable(sessionR, node);
            OlapDocsLabelHelper.assertParentLabelNodeWritable(sessionR, node);
            session.removeItem(uuid);
            session.commit();
        } catch(PathNotFoundException ex) {
            throw new OlapDocsErrorException(ex, OlapDocsErrorCode.DOC_NOT_FOUND, toErrorPath(labelPath), docName, uuid.toErrorPath());
        } catch(RepositoryException ex) {
            throw new OlapDocsErrorException(ex);
        }
    }

    /**
     * A null label path lists the documents directly under the repository root. Only visible
     * documents are returned. They are converted without file data, and permissions are looked up
     * again during conversion because null is passed.
     */
    public List<OlapDocsDoc> getDocs(OlapDocsSessionR session, @Nullable OlapDocsLabelPath labelPath) throws OlapDocsErrorException {
        List<OlapDocsDoc> docs = new ArrayList<>();
        Node labelNode;
        if(labelPath == null) {
            labelNode = session.getNodeRoot(false);
        } else {
            labelNode = OlapDocsLabelHelper.getExistingLabelNode(session, labelPath);
        }
        List<Node> docNodes = getDocNodes(session, labelNode);
        for(Node docNode : docNodes) {
            docs.add(unmarshallDoc(session, docNode, null, labelPath, false));
        }
        return docs;
    }

    /**
     * Walks the direct children of the label. Nodes of type report:Doc that the session can see
     * are kept, and all other children are skipped. The iterator is closed by try-with-resources,
     * and an IOException from closing it is wrapped like a repository failure.
     */
    public static List<Node> getDocNodes(OlapDocsSessionR session, Node labelNode) throws OlapDocsErrorException {
        try(NodeIterator childNodes = labelNode.getNodes()) {
            List<Node> docs = new ArrayList<>();
            while(childNodes.hasNext()) {
                Node childNode = childNodes.nextNode();
                NodeType childNodeType = childNode.getPrimaryNodeType();
                if(childNodeType.isNodeType("report:Doc")) {
                    OlapDocsPermissions permissions = getDocNodePermissions(session, childNode);
                    if(permissions == null) {
                        continue;
                    }
                    docs.add(childNode);
                }
            }
            return docs;
        } catch(RepositoryException ex) {
            throw new OlapDocsErrorException(ex);
        } catch(IOException ex) {
            throw new OlapDocsErrorException(ex);
        }
    }

    public OlapDocsDoc unmarshallDoc(OlapDocsSessionR session, Node node, OlapDocsPermissions nodePermissions, @Nullable OlapDocsLabelPath labelPath, boolean withFileData) throws OlapDocsErrorException {
        return unmarshallDoc(session, null, node, nodePermissions, labelPath, withFileData);
    }

    /**
     * A non-doc node is a programming error and is not reported to the user. A null labelPath
     * makes the parent label path be computed from the node. A null nodePermissions makes the
     * permission be looked up through the session.
     */
    public OlapDocsDoc unmarshallDoc(OlapDocsSessionR session, @Nullable Node parentNode, Node node, OlapDocsPermissions nodePermissions, @Nullable OlapDocsLabelPath labelPath, boolean withFileData) throws OlapDocsErrorException {
        try {
            NodeType primaryNodeType = node.getPrimaryNodeType();
            if(!primaryNodeType.isNodeType("report:Doc")) {
                throw new CdProgrammingException("internal error: unexpected doc. type : " + primaryNodeType.getName());
            }
            OlapPath uuid = node.getIdentifier();
            OlapDocsLabelPath parentLabelPath;
            if(labelPath == null) {
                parentLabelPath = OlapDocsLabelHelper.getLabelParentPath(session, node);
            } else {
                parentLabelPath = labelPath;
            }
            OlapDocsDoc doc = new OlapDocsDoc(docs.getType());
            doc.setUuid(uuid.toUUID());
            doc.setParentPath(parentLabelPath);
            doc.setCaption(node.getName().getName());
            doc.setLastModified(node.getLastModified());

            OlapDocsPermissions permissions = nodePermissions != null ? nodePermissions : getDocNodePermissions(session, node);
            // An invisible node becomes a ghost carrying only its uuid, parent path, caption and
            // last-modified date. Sharings, content and URLs are left unset.
            if(permissions == null) {
                doc.setGhost(true);
            } else {
                // The READ permission marks the doc read-only. WRITE leaves it editable.
                doc.setReadOnly(permissions == OlapDocsPermissions.READ);
                boolean applyInheritedPermissions = node.isApplyInheritedPermissions();
                doc.setApplyInheritedPermissions(applyInheritedPermissions);
                List<OlapDocsSharing> sharings = OlapDocsHelper.unmarshallSharings(node);
                doc.setSharings(sharings);
                node.unmarshallDoc(doc, withFileData);
                doc.setNameUrl(docs.setupDocNameUrl(session, node));
                doc.setNameUrlX(docs.setupDocNameUrlX(session, node));
                doc.setIdUrl(docs.setupDocIdUrl(node));
            }
            return doc;
        } catch(RepositoryException ex) {
            throw new OlapDocsErrorException(ex);
        }
    }

    /**
     * Error messages need a printable label path, so "n/a" stands in when none was given.
     */
    private static String toErrorPath(@Nullable OlapDocsLabelPath labelPath) {
        return labelPath != null ? labelPath.toErrorPath() : "n/a";
    }
}
