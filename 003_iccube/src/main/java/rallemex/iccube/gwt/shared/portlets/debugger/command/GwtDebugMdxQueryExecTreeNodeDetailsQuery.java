/*
 * Request for the details of one node in the MDX query debug execution tree, answered with a
 * DebugMdxQueryExecTreeNodeDetails. It carries the schema, the debugged query id and the path
 * identifier of the node, and it always declares itself a read of the schema.
 */
package rallemex.iccube.gwt.shared.portlets.debugger.command;

import rallemex.iccube.gwt.base.shared.comm.request.GwtAbstractOlapEngineQuery;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreePathTreeNodeIdentifier;
import rallemex.iccube.gwt.shared.portlets.debugger.model.DebugMdxQueryExecTreeNodeDetails;

public class GwtDebugMdxQueryExecTreeNodeDetailsQuery extends
        GwtAbstractOlapEngineQuery<DebugMdxQueryExecTreeNodeDetails> {
    private static final long serialVersionUID = 5095399148857680866L;

    public GwtDebugMdxQueryExecTreeNodeDetailsQuery() {
        // GWT rpc
    }

    /**
     * queryId names the debugged query and nodeId the node whose details are wanted; both are only
     * stored here and read back through getters.
     */
    public GwtDebugMdxQueryExecTreeNodeDetailsQuery(String schema, String queryId,
                                                    GwtLazyTreePathTreeNodeIdentifier nodeId) {
        this.schema = schema;
        this.queryId = queryId;
        this.nodeId = nodeId;
    }

    private String schema;
    private String queryId;
    private GwtLazyTreePathTreeNodeIdentifier nodeId;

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
        // Type name returned for this request, kept distinct from the node-list request's "Debug
        // MDX Tree Node".
        return "Debug MDX Tree";
    }

    public String getQueryId() {
        return queryId;
    }

    public GwtLazyTreePathTreeNodeIdentifier getNodeId() {
        return nodeId;
    }

}
