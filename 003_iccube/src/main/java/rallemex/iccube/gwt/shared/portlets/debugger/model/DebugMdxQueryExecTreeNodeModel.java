/*
 * Client-server model of one node in the MDX query debug execution tree, filled through setters
 * and exposed through GwtLazyTreeNodeModel. Besides its id and title it records whether children
 * still have to be fetched lazily, holds any children already loaded, marks whether it is a "more"
 * entry, and carries axes and cells flags.
 */
package rallemex.iccube.gwt.shared.portlets.debugger.model;

import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeNodeModel;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreePathTreeNodeIdentifier;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Model of one debug MDX query execution tree node.
 */
public class DebugMdxQueryExecTreeNodeModel implements GwtLazyTreeNodeModel<DebugMdxQueryExecTreeNodeModel> {
    private static final long serialVersionUID = 5152312179471747436L;

    private GwtLazyTreePathTreeNodeIdentifier nodeId;
    private String title;
    @Nullable
    private List<DebugMdxQueryExecTreeNodeModel> children;
    /**
     * Returned by hasLazyChildren and set apart from the children list, so a node can report lazy
     * children while children is still null.
     */
    private boolean hasLazyChildren;
    private boolean more;
    private boolean axes;
    private boolean cells;

    @Override
    public GwtLazyTreePathTreeNodeIdentifier getNodeId() {
        return this.nodeId;
    }

    public void setNodeId(GwtLazyTreePathTreeNodeIdentifier nodeId) {
        this.nodeId = nodeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean hasLazyChildren() {
        return hasLazyChildren;
    }

    public void setHasLazyChildren(boolean hasLazyChildren) {
        this.hasLazyChildren = hasLazyChildren;
    }

    public void addChildren(List<DebugMdxQueryExecTreeNodeModel> children) {
        // Replaces any earlier list instead of appending to it, and keeps the given list itself,
        // so later changes to that list show through.
        this.children = children;
    }

    @Override
    public List<DebugMdxQueryExecTreeNodeModel> getChildren() {
        // Unset children come back as an immutable empty list, so callers need no null check but
        // must not add to the result.
        return this.children != null ? this.children : Collections.<DebugMdxQueryExecTreeNodeModel>emptyList();
    }

    @Override
    public boolean isMoreElement() {
        return this.more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public boolean isAxes() {
        return axes;
    }

    public void setAxes(boolean axes) {
        this.axes = axes;
    }

    public boolean isCells() {
        return cells;
    }

    public void setCells(boolean cells) {
        this.cells = cells;
    }
}
