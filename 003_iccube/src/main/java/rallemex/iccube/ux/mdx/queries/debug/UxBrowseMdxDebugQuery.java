/*
 * Answers a browse request for the MDX debugger tree that the session keeps for one schema,
 * returning one level of nodes at a time. executeQuery looks up that tree and acts only when its
 * query id matches mdxRequestId. In that case it builds a node query, runs it through
 * LazyTreeDebuggerCommand and converts the returned node models into UxMdxDebugBrowsingNode
 * objects with the recursive asNodes. In every other case it replies with an empty tree rather
 * than an error.
 */
package rallemex.iccube.ux.mdx.queries.debug;

import rallemex.common.utils.CdArrayUtils;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreePathTreeNodeIdentifier;
import rallemex.iccube.gwt.server.requesthandler.debugger.DebugMdxQueryExecTree;
import rallemex.iccube.gwt.server.requesthandler.debugger.LazyTreeDebuggerCommand;
import rallemex.iccube.gwt.shared.portlets.debugger.command.GwtDebugMdxQueryExecTreeNodeQuery;
import rallemex.iccube.gwt.shared.portlets.debugger.model.DebugMdxQueryExecTreeModel;
import rallemex.iccube.gwt.shared.portlets.debugger.model.DebugMdxQueryExecTreeNodeModel;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.ux.builder.common.UxLazyTreeStatus;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.mdx.UxMdxConsoleQuery;
import rallemex.iccube.ux.mdx.queries.debug.result.UxMdxDebugBrowsingNode;
import rallemex.iccube.ux.mdx.queries.debug.result.UxMdxDebugBrowsingTree;
import rallemex.iccube.ux.processor.UxServerRequestContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBrowseMdxDebugQuery extends UxMdxConsoleQuery {
    /**
     * Id of the MDX request whose debug tree is wanted; it is compared with the query id of the
     * tree stored in the session.
     */
    private final String mdxRequestId;
    private final String schemaName;
    @Nullable private final String treeId;
    /**
     * Path of child positions from the root to the node whose children are wanted; null or empty
     * asks for the top level.
     */
    @Nullable private final List<Integer> nodeId;

    protected UxBrowseMdxDebugQuery(
            UxQueryMeta meta, OlapRequestId requestId,
            String mdxRequestId,
            String schemaName,
            @Nullable String treeId,
            @Nullable List<Integer> nodeId
    ) {
        super(meta, requestId);

        this.mdxRequestId = mdxRequestId;
        this.schemaName = schemaName;
        this.treeId = treeId;
        this.nodeId = nodeId;
    }

    @Override
    public String getSchemaName() {
        return schemaName;
    }

    @Override
    public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
        // Browsing asks only for read access to the schema, not exclusive access.
        return IcCubeSchemaAccessLockMode.READ;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        UxServerRequestContext serverRequestContext = queryContext.asServerRequestContext();

        IcCubeServerSessionContext serverSessionContext = serverRequestContext.getSessionContext();
        DebugMdxQueryExecTree debugTree = serverSessionContext.getMdxDebuggerTree(schemaName);
        // A missing tree, or one recorded for another MDX request, falls through to the empty
        // reply at the end, so a stale id never browses another query's tree.
        if (debugTree != null && debugTree.getQueryId().equals(mdxRequestId)) {
            GwtLazyTreePathTreeNodeIdentifier parentNodeId;

            // A null or empty path leaves parentNodeId null, which asks for the top level; for
            // example, nodeId [0, 2] becomes path positions {0, 2} under an empty identifier
            // string.
            if (nodeId != null && !nodeId.isEmpty()) {
                parentNodeId = new GwtLazyTreePathTreeNodeIdentifier("", CdArrayUtils.toIntArray(nodeId));
            } else {
                parentNodeId = null;
            }

            GwtDebugMdxQueryExecTreeNodeQuery serverQuery = new GwtDebugMdxQueryExecTreeNodeQuery(
                    schemaName,
                    treeId,
                    "n/a",
                    parentNodeId,
                    mdxRequestId
            );
            OlapBabylonService babylon = serverRequestContext.getBabylonService();
            // Per-node child limit, read from the server properties and handed to the command.
            int maxChildrenCount = serverRequestContext.getServerProperties().getMaxChildrenCountForMdxDebugger();

            LazyTreeDebuggerCommand cmd = new LazyTreeDebuggerCommand(
                    serverRequestContext,
                    babylon,
                    maxChildrenCount,
                    serverQuery,
                    debugTree,
                    true
            );

            // The cast expects the command to return a DebugMdxQueryExecTreeModel; any other
            // result type would throw ClassCastException.
            DebugMdxQueryExecTreeModel tree = (DebugMdxQueryExecTreeModel) cmd.call();

            // Status is OUT_OF_SYNC only when the model says so, otherwise null. The requested
            // nodeId is echoed back so the client can attach the children where it asked for them.
            return UxReply.actionSuccess(new UxMdxDebugBrowsingTree(
                    tree.isOutOfSync() ? UxLazyTreeStatus.OUT_OF_SYNC : null,
                    tree.getServerTreeUId(),
                    nodeId,
                    asNodes(tree.getNodeModels())
            ));
        }

        return UxReply.actionSuccess(new UxMdxDebugBrowsingTree());
    }

    @Nullable
    private List<UxMdxDebugBrowsingNode> asNodes(@Nullable List<DebugMdxQueryExecTreeNodeModel> models) {
        if (models == null || models.isEmpty()) {
            return null;
        }
        List<UxMdxDebugBrowsingNode> nodes = new ArrayList<>();

        for (DebugMdxQueryExecTreeNodeModel model : models) {
            String caption = model.getTitle();
            boolean isMoreItem = model.isMoreElement();
            GwtLazyTreePathTreeNodeIdentifier nodeId = model.getNodeId();
            List<Integer> id = new ArrayList<>();
            if (nodeId != null) {
                int[] positions = nodeId.getPathPositions();
                for (int position : positions) {
                    id.add(position);
                }
            }

            List<DebugMdxQueryExecTreeNodeModel> children = model.getChildren();

            nodes.add(new UxMdxDebugBrowsingNode(id, caption, asNodes(children), isMoreItem));
        }

        return nodes;
    }
}
