package rallemex.iccube.gwt.base.shared.widget.lazytree.request;

import rallemex.iccube.gwt.base.shared.comm.request.GwtQuery;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeModel;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeNodeIdentifier;

/**
 * Base API exposing a {@link GwtLazyTreeNodesQuery} to navigate into a tree.
 *
 */
public interface GwtLazyTreeNodesQuery<TREE_MODEL extends GwtLazyTreeModel, NODE_IDENTIFIER extends GwtLazyTreeNodeIdentifier>
        extends GwtQuery<TREE_MODEL> {
    /**
     * Returns the tree owning the nodes to work with.
     *
     * @return the tree identifier
     */
    String getClientTreeUId();

    /**
     * Returns the server identifier of the tree.
     *
     * @return the server tree identifier
     */
    String getServerTreeUId();

    /**
     * Returns the identifier of the node owning the children to work with.
     *
     * @return the node identifier
     */
    NODE_IDENTIFIER getParentNodeId();
}
