/*
 * Request for one batch of children in the lazily loaded MDX query debug execution tree, answered
 * with a DebugMdxQueryExecTreeModel. Through GwtLazyTreeNodesQuery it hands the lazy-tree code the
 * server and client tree ids and the parent node whose children are wanted. It also carries the
 * schema and the debugged query id, and it always declares itself a read.
 */
package rallemex.iccube.gwt.shared.portlets.debugger.command;

import rallemex.iccube.gwt.base.shared.comm.request.GwtAbstractOlapEngineQuery;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreePathTreeNodeIdentifier;
import rallemex.iccube.gwt.base.shared.widget.lazytree.request.GwtLazyTreeNodesQuery;
import rallemex.iccube.gwt.shared.portlets.debugger.model.DebugMdxQueryExecTreeModel;

public class GwtDebugMdxQueryExecTreeNodeQuery extends GwtAbstractOlapEngineQuery<DebugMdxQueryExecTreeModel>
        implements GwtLazyTreeNodesQuery<DebugMdxQueryExecTreeModel, GwtLazyTreePathTreeNodeIdentifier> {
    private static final long serialVersionUID = -4291269631731378534L;

    public GwtDebugMdxQueryExecTreeNodeQuery() {
        // GWT rpc
    }

    /**
     * The parameter order puts serverTreeUId before clientTreeUId, while the body assigns them in
     * the other order; call sites must pass the server id first, or the two ids get swapped.
     */
    public GwtDebugMdxQueryExecTreeNodeQuery(String schema, String serverTreeUId, String clientTreeUId,
                                             GwtLazyTreePathTreeNodeIdentifier parentNodeId, String queryId) {
        this.schema = schema;
        this.clientTreeUId = clientTreeUId;
        this.serverTreeUId = serverTreeUId;
        this.parentNodeId = parentNodeId;
        this.queryId = queryId;
    }

    private String schema;
    private String clientTreeUId;
    private String serverTreeUId;
    private GwtLazyTreePathTreeNodeIdentifier parentNodeId;
    private String queryId;

    @Override
    public String getSchema() {
        return schema;
    }

    @Override
    public boolean isSchemaWrite() {
        return false; // read
    }

    @Override
    public String getUserFriendlyTypeName() {
        return "Debug MDX Tree Node";
    }

    public String getQueryId() {
        return queryId;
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
    public GwtLazyTreePathTreeNodeIdentifier getParentNodeId() {
        return parentNodeId;
    }

}
