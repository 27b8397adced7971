/*
 * Stores and retrieves MDX debugger trees in the user's session, one per schema name, so the
 * debugger handlers can share them across requests.
 */
package rallemex.iccube.gwt.server.requesthandler.debugger;

import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import org.jetbrains.annotations.Nullable;

public class GwtDebugMdxQueryQueryHandler {
	
	public static void cacheDebugTree(IcCubeServerRequestContext requestContext, String schema, DebugMdxQueryExecTree tree) {
		IcCubeServerSessionContext sessionContext = requestContext.getSessionContext();
		sessionContext.setMdxDebuggerTree(schema, tree);

	}

	/**
	 * A tree is returned only when its query id equals the requested one. So after a later
	 * cacheDebugTree call for the same schema, lookups for the earlier query return null.
	 */
	public static @Nullable DebugMdxQueryExecTree getDebugTreeFromCache(IcCubeServerRequestContext requestContext, String schema, String queryId) {
		IcCubeServerSessionContext sessionContext = requestContext.getSessionContext();
		DebugMdxQueryExecTree tree = sessionContext.getMdxDebuggerTree(schema);
		if (tree != null && tree.getQueryId().equals(queryId)) {
			return tree;
		} else {
			return null;
		}
	}

}
