/*
 * Answers lazy-tree requests from the MDX debugger client by expanding part of a cached debug
 * execution tree. The tree is fetched from the session through GwtDebugMdxQueryQueryHandler.
 * Expansion is delegated to a LazyTreeDebuggerCommand, capped by the server's maximum child count
 * for the debugger. When the cache holds no tree for the query id, the handler returns an empty
 * model for the requested parent node, so the client shows no children rather than an error.
 * findNode is also used by the node-details handler to resolve a client path.
 */
package rallemex.iccube.gwt.server.requesthandler.debugger;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeModel;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractOlapEngineQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractQueryHandler;
import rallemex.iccube.gwt.shared.portlets.debugger.command.GwtDebugMdxQueryExecTreeNodeQuery;
import rallemex.iccube.gwt.shared.portlets.debugger.model.DebugMdxQueryExecTreeModel;
import rallemex.iccube.olap.goodies.debugger.model.OlapMdxDebugNode;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.util.ArrayList;
import java.util.Arrays;

public class GwtDebugMdxQueryExecTreeNodeQueryHandler extends GwtAbstractOlapEngineQueryHandler<GwtDebugMdxQueryExecTreeNodeQuery, DebugMdxQueryExecTreeModel> {

	@Override
	protected GwtAbstractQueryHandler.AssertProcessor<GwtDebugMdxQueryExecTreeNodeQuery> createAssertRequestAuthorizedProcessor() {
		return new GwtAbstractQueryHandler.AssertProcessor<GwtDebugMdxQueryExecTreeNodeQuery>() {
			@Override
			public void assertRequestAuthorized(IcCubeServerRequestContext requestContext, GwtDebugMdxQueryExecTreeNodeQuery request, OlapRoleApplicationPermissions permissions) throws OlapRoleAuthorizationException {
				permissions.assertMdxIdeEnabled();
			}
		};
	}

	@Override
	protected DebugMdxQueryExecTreeModel handleImpl(IcCubeGwtServerRequestContext icCubeServerRequestContext, GwtDebugMdxQueryExecTreeNodeQuery serverQuery) {
		String queryId = serverQuery.getQueryId();
		DebugMdxQueryExecTree debugTree = GwtDebugMdxQueryQueryHandler.getDebugTreeFromCache(icCubeServerRequestContext, serverQuery.getSchema(), queryId);
		GwtLazyTreeModel treeModel;
		if (debugTree != null) {
			LazyTreeDebuggerCommand lazyTreeCommand = createLazyTreeDebuggerCommand(icCubeServerRequestContext, serverQuery, debugTree);
			// The command's result is typed as the generic lazy-tree model. The cast on return
			// assumes the command builds a DebugMdxQueryExecTreeModel.
			treeModel = lazyTreeCommand.call();
		} else {
			// Echoes the client tree id and the parent node id so the client can attach the empty
			// child list to the node it asked about.
			treeModel = new DebugMdxQueryExecTreeModel(
					"DebuggerTreeServerUI",
					serverQuery.getClientTreeUId(),
					serverQuery.getParentNodeId(),
					new ArrayList<>()
			);
		}
		return (DebugMdxQueryExecTreeModel) treeModel;
	}

	/**
	 * Walks down from root, using each position after the first as a child index. For example,
	 * positions [0, 2, 1] select child 2 of the root and then child 1 of that node. Both [0] and
	 * an empty array return the root itself.
	 */
	public static OlapMdxDebugNode findNode(OlapMdxDebugNode root, int[] pathPositions) {
		OlapMdxDebugNode node = root;
		if (pathPositions.length > 1) {
			// the first position designates the root itself
			int[] positions = Arrays.copyOfRange(pathPositions, 1, pathPositions.length);
			for (int i : positions) {
				node = (OlapMdxDebugNode) node.getChildren().get(i);
			}
		}
		return node;
	}

	/**
	 * Protected so that a subclass can supply a differently configured command. The final false
	 * argument is passed through unchanged.
	 */
	protected LazyTreeDebuggerCommand createLazyTreeDebuggerCommand(IcCubeServerRequestContext icCubeServerRequestContext, GwtDebugMdxQueryExecTreeNodeQuery serverQuery, DebugMdxQueryExecTree debugTree) {
		OlapBabylonService babylon = icCubeServerRequestContext.getBabylonService();
		int maxChildrenCount = icCubeServerRequestContext.getServerProperties().getMaxChildrenCountForMdxDebugger();
		return new LazyTreeDebuggerCommand(icCubeServerRequestContext, babylon, maxChildrenCount, serverQuery, debugTree, false);
	}

}
