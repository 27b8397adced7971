/*
 * Holds a forest of label nodes, each wrapping an OlapDocsLabel, and resolves label paths against
 * it by matching UUIDs one level at a time. Nodes are added and removed through the tree. Root
 * nodes live in the tree's own list, while deeper nodes live in their parent's child list, and the
 * parent link stored in each node decides which list remove works on. Path lookups return every
 * node from the root down to the target, and getLabels flattens the whole forest depth first.
 */
package rallemex.iccube.gwt.server.reporting.repository.common;

import rallemex.iccube.gwt.server.reporting.model.OlapDocsLabel;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsLabelPath;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OlapDocsLabelTree {
    /**
     * Nodes added with no parent go here, and remove looks here for any node whose parent is null.
     */
    private final List<OlapDocsLabelTreeNode> roots;

    public OlapDocsLabelTree() {
        this(new ArrayList<OlapDocsLabelTreeNode>());
    }

    /**
     * The given list is kept, not copied, so later changes to it show in the tree and the reverse.
     */
    public OlapDocsLabelTree(List<OlapDocsLabelTreeNode> roots) {
        this.roots = roots;
    }

    public boolean isEmpty() {
        return roots.isEmpty();
    }

    public List<OlapDocsLabelTreeNode> getRoots() {
        return roots;
    }

    /**
     * A null parent makes the new node a root; otherwise the node is created with its parent link
     * set and appended to the parent's children. The new node is returned, not the parent.
     */
    public OlapDocsLabelTreeNode addNode(@Nullable OlapDocsLabelTreeNode parentNode,
                                         OlapDocsLabel value) {
        if (parentNode == null) {
            return addRoot(new OlapDocsLabelTreeNode(null, value));
        }

        return parentNode.addChild(new OlapDocsLabelTreeNode(parentNode, value));
    }

    private OlapDocsLabelTreeNode addRoot(OlapDocsLabelTreeNode root) {
        this.roots.add(root);
        return root;
    }

    /**
     * Returns false when the node is not in the list its parent link points to, for example a node
     * that was never added to this tree.
     */
    public boolean remove(OlapDocsLabelTreeNode node) {
        OlapDocsLabelTreeNode parentNode = node.getParent();

        if (parentNode == null) {
            return this.roots.remove(node);
        }

        return parentNode.removeChild(node);
    }

    @Nullable
    public OlapDocsLabelTreeNode getNode(@Nullable OlapDocsLabelPath labelPath) {
        List<OlapDocsLabelTreeNode> nodes = getNodes(labelPath);

        // The last entry of the chain is the node the whole path names; an empty chain, from a
        // null, empty or unmatched path, gives null.
        return !nodes.isEmpty() ? nodes.get(nodes.size() - 1) : null;
    }

    public List<OlapDocsLabelTreeNode> getNodes(@Nullable OlapDocsLabelPath labelPath) {
        List<OlapDocsLabelTreeNode> nodes = new ArrayList<OlapDocsLabelTreeNode>();

        if (labelPath == null || labelPath.size() == 0) {
            return nodes;
        }

        OlapDocsLabelPath.Entry entry = labelPath.getEntry(0);

        // Only the first root whose label UUID equals the first path entry is followed; a later
        // root with the same UUID is never tried.
        for (OlapDocsLabelTreeNode root : this.roots) {
            OlapDocsLabel label = root.getLabel();

            if (label.getUuid().equals(entry.getUuid())) {
                nodes.add(root);

                if (labelPath.size() == 1) {
                    return nodes;
                }

                return getNodes(nodes, labelPath, 1, root);
            }
        }

        // No root matched the first path entry, so the result is empty.
        nodes.clear();
        return nodes;
    }

    /**
     * Extends the chain by one level per call, where pos indexes the path entry to match among
     * node's children. For a three-entry path A/B/C, the public method matches A, this call
     * matches B at pos 1, and a recursive call matches C at pos 2 and returns [A, B, C].
     */
    private List<OlapDocsLabelTreeNode> getNodes(List<OlapDocsLabelTreeNode> nodes,
                                                 OlapDocsLabelPath path,
                                                 int pos,
                                                 OlapDocsLabelTreeNode node) {
        OlapDocsLabelPath.Entry entry = path.getEntry(pos);

        for (OlapDocsLabelTreeNode child : node.getChildren()) {
            OlapDocsLabel label = child.getLabel();

            if (label.getUuid().equals(entry.getUuid())) {
                nodes.add(child);

                if (path.size() == pos + 1) {
                    return nodes;
                }

                return getNodes(nodes, path, pos + 1, child);
            }
        }

        // A missing level discards the nodes matched so far, so a path that matches only partly
        // yields an empty list rather than a prefix.
        nodes.clear();
        return nodes;
    }

    public List<OlapDocsLabel> getLabels() {
        List<OlapDocsLabel> nodes = new ArrayList<OlapDocsLabel>();
        for (OlapDocsLabelTreeNode root : this.roots) {
            getLabels(nodes, root);
        }
        return nodes;
    }

    /**
     * Pre-order walk: a label is added before its children's labels, so each parent comes before
     * its descendants in the result.
     */
    private void getLabels(List<OlapDocsLabel> nodes, OlapDocsLabelTreeNode node) {
        nodes.add(node.getLabel());
        for (OlapDocsLabelTreeNode child : node.getChildren()) {
            getLabels(nodes, child);
        }
    }
}
