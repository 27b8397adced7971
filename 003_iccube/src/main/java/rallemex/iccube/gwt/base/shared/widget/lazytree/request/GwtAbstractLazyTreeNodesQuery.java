package rallemex.iccube.gwt.base.shared.widget.lazytree.request;

import rallemex.iccube.gwt.base.shared.comm.request.GwtAbstractQuery;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeModel;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeNodeIdentifier;

/**
 * Base common {@link GwtLazyTreeNodesQuery} implementation.
 *
 */
public abstract class GwtAbstractLazyTreeNodesQuery<TREE_MODEL extends GwtLazyTreeModel, NODE_IDENTIFIER extends GwtLazyTreeNodeIdentifier>
        extends GwtAbstractQuery<TREE_MODEL>
        implements GwtLazyTreeNodesQuery<TREE_MODEL, NODE_IDENTIFIER> {

    /**
     * The tree owning the nodes to work with.
     */
    private String          clientTreeUId;
    /**
     * The server identifier of the tree.
     */
    private String          serverTreeUId;
    /**
     * The identifier of the node owning the children to work with.
     */
    private NODE_IDENTIFIER parentNodeId;

    /**
     * No-argument constructor kept for serialization of the query.
     */
    protected GwtAbstractLazyTreeNodesQuery() {
    }

    protected GwtAbstractLazyTreeNodesQuery(String serverTreeUId, String clientTreeUId, NODE_IDENTIFIER parentNodeId) {
        // Fields are assigned by name; the parameters put the server id first, unlike the field
        // order.
        this.clientTreeUId = clientTreeUId;
        this.serverTreeUId = serverTreeUId;
        this.parentNodeId = parentNodeId;
    }

    @Override
    public String getClientTreeUId() {
        return clientTreeUId;
    }

    @Override
    public String getServerTreeUId() {
        return serverTreeUId;
    }

    @Override
    public NODE_IDENTIFIER getParentNodeId() {
        // Null asks for the root level of the tree.
        return parentNodeId;
    }
}
