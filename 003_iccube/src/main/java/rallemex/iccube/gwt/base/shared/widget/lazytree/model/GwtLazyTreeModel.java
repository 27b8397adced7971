package rallemex.iccube.gwt.base.shared.widget.lazytree.model;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;

import java.util.List;

/**
 * Represents a {@link GwtInfo} providing the necessary tooling to navigation of a lazy tree structure.
 * <p/>
 * A {@link GwtLazyTreeModel} can represents:
 * <ul>
 * <li>Entire tree buildup</li>
 * <li>Children elements of a given node</li>
 * <li>partially reloaded subtree</li>
 * </ul>
 *
 */
public class GwtLazyTreeModel<T extends GwtLazyTreeNodeModel> implements GwtInfo {

    private static final long serialVersionUID = 6076302311564716904L;

    /**
     * Referenced server {@link GwtLazyTreeModel} identifier.
     */
    private String                  serverTreeUId;
    /**
     * The key provided by the client {@link GwtLazyTreeModel} at time of nodes creation.
     */
    private String                  clientTreeUId;
    /**
     * Parent {@link GwtLazyTreeNodeIdentifier} of the children {@link #nodeModels}.
     */
    private GwtLazyTreeNodeIdentifier parentNodeId;
    /**
     * {@link List} of child {@link GwtLazyTreeNodeModel}.
     */
    private List<T>                 nodeModels;
    /**
     * Flag set to {@code true} if tree is out of sync.
     */
    private boolean                 outOfSync;

    /**
     * No-argument constructor kept for serialization of this GwtInfo; every field stays null or
     * false.
     */
    public GwtLazyTreeModel() {
    }

    /**
     * Out-of-sync replies carry just the client id, leaving server id, parent id and nodes null.
     */
    public GwtLazyTreeModel(String clientTreeUId, boolean outOfSync) {
        this.clientTreeUId = clientTreeUId;
        this.outOfSync = outOfSync;
    }

    /**
     * @param serverTreeUId
     *          the reference to the associated server side {@link GwtLazyTreeModel} identifier
     * @param clientTreeUId
     *          the identifier of this {@link GwtLazyTreeModel} at time of creation on client side
     * @param parentNodeId
     *          the identifier of the parent {@link GwtLazyTreeNodeModel} owning the provided child {@link GwtLazyTreeNodeModel}s
     * @param nodeModels
     *          the {@link GwtLazyTreeModel}'s child elements
     */
    public GwtLazyTreeModel(String serverTreeUId, String clientTreeUId, GwtLazyTreeNodeIdentifier parentNodeId, List<T> nodeModels) {
        this.serverTreeUId = serverTreeUId;
        this.clientTreeUId = clientTreeUId;
        this.parentNodeId = parentNodeId;
        this.nodeModels = nodeModels;
        // A model built with nodes is always in sync; only the two-argument constructor can mark
        // it out of sync.
        this.outOfSync = false;
    }

    /**
     * Returns the flag exposing the state of tree.
     *
     * @return {@code true} if tree is out of sync
     */
    public boolean isOutOfSync() {
        return outOfSync;
    }

    /**
     * Returns the reference to the associated server side {@link GwtLazyTreeModel} identifier.
     *
     * @return the server side tree identifier
     */
    public String getServerTreeUId() {
        return serverTreeUId;
    }

    /**
     * Returns the identifier of this {@link GwtLazyTreeModel} at time of creation on client side.
     *
     * @return the client side tree identifier
     */
    public String getClientTreeUId() {
        return clientTreeUId;
    }

    /**
     * Returns the identifier of the parent {@link GwtLazyTreeNodeModel} owning the provided child {@link GwtLazyTreeNodeModel}s.
     *
     * @return the parent {@link GwtLazyTreeNodeModel} identifier
     */
    public GwtLazyTreeNodeIdentifier getParentNodeId() {
        // Null when the model holds the root level rather than the children of one node.
        return parentNodeId;
    }

    /**
     * Returns the {@link List} containing the child {@link GwtLazyTreeNodeModel}s fetched at navigation direction.
     *
     * @return {@link List} of child {@link GwtLazyTreeNodeModel}
     */
    public List<T> getNodeModels() {
        // Returned as given, not copied; may be null when the model was built without nodes.
        return nodeModels;
    }
}
