/*
 * Static utilities for repository nodes: the path relative to the repository root, ancestry tests,
 * recognising the everybody sharing role, and reading permissions. Repository failures are wrapped
 * in OlapDocsErrorException.
 */
package rallemex.iccube.gwt.server.reporting.repository.common;

import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsSharing;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsSessionR;
import rallemex.iccube.server.repository.Node;
import rallemex.iccube.server.repository.RepositoryException;

import java.util.List;

public abstract class OlapDocsHelper {

    private OlapDocsHelper() {
    }

    /**
     * Relative to the root node the session returns for getNodeRoot(false). The exceptions are
     * declared rather than wrapped.
     */
    public static OlapPath relativePathToRoot(OlapDocsSessionR session, Node node) throws RepositoryException, OlapDocsErrorException {
        OlapPath nodePath = node.getPath();
        Node rootNode = session.getNodeRoot(false);
        OlapPath rootNodePath = rootNode.getPath();
        OlapPath relPath = nodePath.relativeTo(rootNodePath);
        return relPath;
    }

    /**
     * The same node does not count as its own child. Every other case is decided by isChildOf.
     */
    public static boolean isStrictlyChildOf(Node target, Node node) throws OlapDocsErrorException {
        if(target.equals(node)) {
            return false;
        }
        return isChildOf(target, node);
    }

    /**
     * The first parameter is the candidate ancestor: the check asks whether node is below target.
     */
    public static boolean isChildOf(Node target, Node node) throws OlapDocsErrorException {
        try {
            return node.isChildOf(target);
        } catch(RepositoryException ex) {
            throw new OlapDocsErrorException(ex);
        }
    }

    /**
     * Compares the role name with the literal "<everybody>". The constant is the receiver, so a
     * null role name simply yields false.
     */
    public static boolean isSharingEverybody(OlapDocsSharing sharing) {
        return "<everybody>".equals(sharing.getRoleName());
    }

    /**
     * Reports whether the node carries its own permission entries, with repository failures
     * wrapped.
     */
    public static boolean hasSharings(Node node) throws OlapDocsErrorException {
        try {
            boolean hasPermissions = node.hasPermissions();
            return hasPermissions;
        } catch(RepositoryException ex) {
            throw new OlapDocsErrorException(ex);
        }
    }

    public static List<OlapDocsSharing> unmarshallSharings(Node node) throws OlapDocsErrorException {
        try {
            List<OlapDocsSharing> sharings = node.unmarshallPermissions();
            return sharings;
        } catch(RepositoryException ex) {
            throw new OlapDocsErrorException(ex);
        }
    }
}
