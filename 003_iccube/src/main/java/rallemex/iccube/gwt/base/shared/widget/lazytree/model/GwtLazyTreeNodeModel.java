package rallemex.iccube.gwt.base.shared.widget.lazytree.model;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;

import java.util.List;

/**
 * Represents a {@link GwtInfo} providing the necessary tooling to navigation of a lazy tree structure.
 *
 */
public interface GwtLazyTreeNodeModel<T extends GwtLazyTreeNodeModel> extends GwtInfo {

    /**
     * Returns the node identifier.
     *
     * @return the node identifier
     */
    GwtLazyTreeNodeIdentifier getNodeId();

    /**
     * Determines if this node has children fetched from a lazy query or not.
     *
     * @return {@code true} if children are lazily loadable
     */
    boolean hasLazyChildren();

    /**
     * Returns the children of this node.
     *
     * @return {@link List} of child {@link GwtLazyTreeNodeModel}
     */
    List<T> getChildren();

    /**
     * Returns {@code true} if this {@link GwtLazyTreeNodeModel} represents an indication to navigate further.
     *
     * @return {@code true} if this {@link GwtLazyTreeNodeModel} is a navigation link to additional elements
     */
    boolean isMoreElement();
}
