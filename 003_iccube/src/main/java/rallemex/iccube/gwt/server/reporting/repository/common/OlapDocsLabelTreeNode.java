/*
 * Represents one node of a label tree: an OlapDocsLabel, a mutable list of children, and a link to
 * the parent that is null for roots. Parent links are set only by the constructors; addChild just
 * appends, so callers such as the tree pass the parent when they build the child.
 */
package rallemex.iccube.gwt.server.reporting.repository.common;

import rallemex.iccube.gwt.server.reporting.model.OlapDocsLabel;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OlapDocsLabelTreeNode {
    @Nullable
    private OlapDocsLabelTreeNode parent;
    private final OlapDocsLabel label;
    private final List<OlapDocsLabelTreeNode> children = new ArrayList<OlapDocsLabelTreeNode>();

    public OlapDocsLabelTreeNode(@Nullable OlapDocsLabelTreeNode parent,
                                 OlapDocsLabel label) {
        this.parent = parent;
        this.label = label;
    }

    /**
     * Builds a root over existing nodes, copying them into its own list and re-pointing each one's
     * parent link to this node.
     */
    public OlapDocsLabelTreeNode(OlapDocsLabel label,
                                 List<OlapDocsLabelTreeNode> children) {
        this.parent = null;
        this.label = label;
        this.children.addAll(children);
        for (OlapDocsLabelTreeNode child : children) {
            child.parent = this;
        }
    }

    @Nullable
    public OlapDocsLabelTreeNode getParent() {
        return this.parent;
    }

    public OlapDocsLabel getLabel() {
        return this.label;
    }

    /**
     * The live list is returned, so changes made through it alter the tree directly.
     */
    public List<OlapDocsLabelTreeNode> getChildren() {
        return this.children;
    }

    public OlapDocsLabelTreeNode addChild(OlapDocsLabelTreeNode child) {
        this.children.add(child);
        return child;
    }

    public boolean removeChild(OlapDocsLabelTreeNode child) {
        return this.children.remove(child);
    }

    @Override
    public String toString() {
        return this.label.toString();
    }
}
