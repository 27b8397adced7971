package rallemex.iccube.gwt.server.lazytree;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeModel;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeNodeIdentifier;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeNodeModel;
import rallemex.iccube.gwt.base.shared.widget.lazytree.request.GwtLazyTreeNodesQuery;

/**
 * Abstract Lazy tree command handling the abstraction over all lazy tree nodes requests.
 * <p/>
 * Tree building differs on className and such to support out of box and advanced situations. To support all cases we need to expose common tri to build a query result up.
 *
 */
public abstract class AbstractLazyTreeCommand<TREENODE extends GwtLazyTreeNodeModel> {

    /**
     * Reference to the server's babylon api.
     */
    protected final OlapBabylonService    babylon;
    /**
     * The navigation query wanting the results.
     */
    protected final GwtLazyTreeNodesQuery serverQuery;

    public AbstractLazyTreeCommand(OlapBabylonService babylon, GwtLazyTreeNodesQuery serverQuery) {
        this.babylon = babylon;
        this.serverQuery = serverQuery;
    }

    /**
     * Triggers the command for request resolution.
     *
     * @return the requested elements
     */
    public final GwtLazyTreeModel call() {
        // A query with no server id skips this check, so only an explicit mismatch with this
        // tree's current id counts as out of sync.
        if (serverQuery.getServerTreeUId() != null && !getServerTreeUId().equals(serverQuery.getServerTreeUId())) {
            return onTreeOutOfSync(serverQuery.getClientTreeUId());
        }

        GwtLazyTreeNodeIdentifier lookupNodeId = serverQuery.getParentNodeId();
        if (lookupNodeId == null) {
            // No parent id means the root level is requested, so no visit is made.
            return newRootTreeRequest();
        } else {
            LazyTreeChildrenStruct<TREENODE> children = getChildren(lookupNodeId);
            // Children may be empty and the node null when the lookup finds nothing; newRequest
            // must handle that case.
            return newRequest(children);
        }
    }

    /**
     * Returns the identifier of the tree.
     *
     * @return the tree identifier
     */
    protected abstract String getServerTreeUId();

    /**
     * Visits the tree according to the given {@link LazyTreeVisitor} implementation and expose the children of the given node identifier.
     *
     * @param visitor
     *          the {@link LazyTreeVisitor} to use
     */
    protected abstract void visitTree(LazyTreeVisitor<TREENODE> visitor);

    /**
     * Callback to implement for handling cases where server's side and requested tree don't match.
     *
     * @param clientTreeUId
     *          the client's side tree identifier
     *
     * @return {@link GwtLazyTreeModel} representing an out of sync state of the client's side
     */
    protected abstract GwtLazyTreeModel onTreeOutOfSync(String clientTreeUId);

    /**
     * Callback to implement for building the response when no parent node is requested.
     *
     * @return {@link GwtLazyTreeModel} representing the root nodes
     */
    protected abstract GwtLazyTreeModel newRootTreeRequest();

    /**
     * Callback to implement for handling final response creation.
     *
     * @param children
     *          the child nodes to wrap into the {@link GwtLazyTreeModel}
     *
     * @return {@link GwtLazyTreeModel} representing nodes children based on parent node id
     */
    protected abstract GwtLazyTreeModel newRequest(LazyTreeChildrenStruct<TREENODE> children);

    /**
     * Convenience method, pooling the final result out of the result of {@link #visitTree(LazyTreeVisitor)} call.
     *
     * @param lookupNodeId
     *          the identifier of the parent node to explore
     *
     * @return {@link LazyTreeChildrenStruct} containing the requested node children
     */
    protected LazyTreeChildrenStruct<TREENODE> getChildren(GwtLazyTreeNodeIdentifier lookupNodeId) {
        // A fresh result per call, which the visitor fills in place while the tree is walked.
        final LazyTreeChildrenStruct<TREENODE> lookupRes = new LazyTreeChildrenStruct<TREENODE>();
        visitTree(createVisitor(lookupNodeId, lookupRes));
        return lookupRes;
    }

    /**
     * Creates a specialized request visitor.
     *
     * @param lookupNodeId
     *          the identifier to lookup node's against during tree visit
     * @param lookupRes
     *          the {@link LazyTreeChildrenStruct} to store the found node into
     *
     * @return the {@link LazyTreeVisitor} to pass to {@link #visitTree(LazyTreeVisitor)}
     */
    public abstract LazyTreeVisitor<TREENODE> createVisitor(GwtLazyTreeNodeIdentifier lookupNodeId, LazyTreeChildrenStruct<TREENODE> lookupRes);
}
