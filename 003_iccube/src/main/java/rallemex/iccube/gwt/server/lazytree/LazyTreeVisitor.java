package rallemex.iccube.gwt.server.lazytree;

import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeNodeModel;

import org.jetbrains.annotations.Nullable;

/**
 * Core interface to visit a tree structure returning associated {@link GwtLazyTreeNodeIdentifier} children.
 *
 */
public interface LazyTreeVisitor<NODE extends GwtLazyTreeNodeModel> {

    /**
     * Default implementation which forward request to real implementation.
     *
     * @param parent the parent node of current node
     * @param child  the processed child node
     * @param pos    the position of the processed node within parent node collection
     *
     * @return {@code true} if computation on tree can continue
     */
    default boolean acceptNode(@Nullable NODE parent, NODE child, int pos) {
        // Without forceAccept, the walk stops descending once the requested node's children are
        // taken.
        return acceptNode(parent, child, pos, false);
    }

    /**
     * Called during computation on node recursively.
     *
     * @param parent
     *     the parent node of current node
     * @param child
     *     the processed child node
     * @param pos
     *     the position of the processed node within parent node collection
     * @param forceAccept
     *     flag set by casted upper if {@link #acceptNode(GwtLazyTreeNodeModel, GwtLazyTreeNodeModel, int)} should always be called whether a node is found or not
     *
     * @return {@code true} if computation on tree can continue
     */
    boolean acceptNode(@Nullable NODE parent, NODE child, int pos, boolean forceAccept);

    /**
     * Exposes to caller the state of children results.
     *
     * @return {@code true} if children serverQuery result is empty
     */
    boolean isEmpty();
}
