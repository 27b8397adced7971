/*
 * Result of a debug tree node request: a lazy-tree model of DebugMdxQueryExecTreeNodeModel nodes,
 * built by two constructors that pass straight through to GwtLazyTreeModel.
 */
package rallemex.iccube.gwt.shared.portlets.debugger.model;

import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeModel;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeNodeIdentifier;

import java.util.List;

public class DebugMdxQueryExecTreeModel extends GwtLazyTreeModel<DebugMdxQueryExecTreeNodeModel> {
    private static final long serialVersionUID = 1139253999380174520L;

    @SuppressWarnings({"UnusedDeclaration"})
    private DebugMdxQueryExecTreeModel() {
        // GWT rpc
    }

    /**
     * Variant with only the client tree id and an out-of-sync flag, passing no node list.
     */
    public DebugMdxQueryExecTreeModel(String clientTreeUId, boolean outOfSync) {
        super(clientTreeUId, outOfSync);
    }

    /**
     * Variant that carries the node models found under parentNodeId.
     */
    public DebugMdxQueryExecTreeModel(String serverTreeUId, String clientTreeUId, GwtLazyTreeNodeIdentifier parentNodeId,
                                      List<DebugMdxQueryExecTreeNodeModel> nodeModels) {
        super(serverTreeUId, clientTreeUId, parentNodeId, nodeModels);
    }

}
