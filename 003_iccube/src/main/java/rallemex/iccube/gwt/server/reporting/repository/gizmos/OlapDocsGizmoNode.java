/*
 * Captures, from a repository node and its root, the two paths and the node's plain name.
 */
package rallemex.iccube.gwt.server.reporting.repository.gizmos;

import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;
import rallemex.iccube.server.repository.Node;

public class OlapDocsGizmoNode {
    public final OlapPath root;
    public final OlapPath path;
    public final String name;

    private OlapDocsGizmoNode(OlapPath root, OlapPath path, OlapPathEntry name) {
        this.root = root;
        this.path = path;
        this.name = name.getName();
    }

    /**
     * Builds the value from a root node and a target node, keeping only the target node's name, as
     * a string.
     */
    public static OlapDocsGizmoNode fromNode(Node root, Node node) {
        return new OlapDocsGizmoNode(root.getPath(), node.getPath(), node.getName());
    }
}
