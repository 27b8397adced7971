/*
 * Answers a client request for the details of one node in the debug execution tree of an MDX
 * query. The tree is read from the session cache kept by GwtDebugMdxQueryQueryHandler and matched
 * on schema and query id. The node is then located with
 * GwtDebugMdxQueryExecTreeNodeQueryHandler.findNode, using the path sent by the client. When no
 * matching tree is cached, the handler returns a placeholder filled with the translated
 * notAvailable text instead of an error. toInfos and createRange convert engine-side debug data
 * into the client model and are public for reuse.
 */
package rallemex.iccube.gwt.server.requesthandler.debugger;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.gwt.base.shared.model.mdx.GwtMdxQueryRange;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractOlapEngineQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractQueryHandler;
import rallemex.iccube.gwt.shared.portlets.debugger.command.GwtDebugMdxQueryExecTreeNodeDetailsQuery;
import rallemex.iccube.gwt.shared.portlets.debugger.model.DebugMdxQueryExecTreeNodeDetails;
import rallemex.iccube.gwt.shared.portlets.debugger.model.DebugMdxQueryExecTreeNodeInfo;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.goodies.debugger.model.OlapMdxDebugNode;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GwtDebugMdxQueryExecTreeNodeDetailsQueryHandler extends GwtAbstractOlapEngineQueryHandler<GwtDebugMdxQueryExecTreeNodeDetailsQuery, DebugMdxQueryExecTreeNodeDetails> {
	@Override
	protected GwtAbstractQueryHandler.AssertProcessor<GwtDebugMdxQueryExecTreeNodeDetailsQuery> createAssertRequestAuthorizedProcessor() {
		return new GwtAbstractQueryHandler.AssertProcessor<GwtDebugMdxQueryExecTreeNodeDetailsQuery>() {
			@Override
			public void assertRequestAuthorized(IcCubeServerRequestContext requestContext,
					GwtDebugMdxQueryExecTreeNodeDetailsQuery request,
					OlapRoleApplicationPermissions permissions)
					throws OlapRoleAuthorizationException {
				// Only roles with the MDX IDE enabled may inspect debugger node details. Otherwise
				// the assertion throws OlapRoleAuthorizationException.
				permissions.assertMdxIdeEnabled();
			}
		};
	}

	@Override
	protected DebugMdxQueryExecTreeNodeDetails handleImpl(IcCubeGwtServerRequestContext icCubeServerRequestContext,
			GwtDebugMdxQueryExecTreeNodeDetailsQuery serverRequest) {
		OlapNameContext nameContext = icCubeServerRequestContext.getNameContext();
		String queryId = serverRequest.getQueryId();
		// Returns null in two cases: when the session holds no tree for the schema, and when the
		// cached tree belongs to another query id. The second case happens, for example, after a
		// newer query was debugged for the same schema.
		DebugMdxQueryExecTree debugTree = GwtDebugMdxQueryQueryHandler.getDebugTreeFromCache(icCubeServerRequestContext, serverRequest.getSchema(), queryId);
		DebugMdxQueryExecTreeNodeDetails details;
		if (debugTree != null) {
			// The path positions are child indexes into the cached tree, so they are only
			// meaningful for the tree they were taken from.
			OlapMdxDebugNode debugTreeNode = GwtDebugMdxQueryExecTreeNodeQueryHandler.findNode(debugTree.getRoot(), serverRequest.getNodeId().getPathPositions());
			details = new DebugMdxQueryExecTreeNodeDetails(
					debugTreeNode.getTitle(nameContext),
					"",
					debugTreeNode.getTuple(nameContext),
					debugTreeNode.getExecTimeMillisAsString(),
					debugTreeNode.isEvalCached(),
					debugTreeNode.getReturnValueExtraInfo(nameContext),
					debugTreeNode.getFastCrossjoinNonEmptyBehavior(),
					debugTreeNode.getDefaultMembers(nameContext),
					debugTreeNode.getReturnValue(nameContext),
					debugTreeNode.getReturnType(),
					toInfos(debugTreeNode.getInfos()),
					createRange(debugTreeNode.getRange())
			);
		} else {
			OlapBabylonService babylon = icCubeServerRequestContext.getBabylonService();
			String notAvailable = babylon.translate("notAvailable");
			// Fields that carry no text get null rather than the placeholder, so the client must
			// accept nulls for the tuple, the crossjoin behaviour, the infos and the range.
			details = new DebugMdxQueryExecTreeNodeDetails(
					notAvailable,
					notAvailable,
					null,
					notAvailable,
					false,
					notAvailable,
					null,
					notAvailable,
					notAvailable,
					notAvailable,
					null,
					null
			);
		}
		return details;
	}

	@Nullable
	public static List<DebugMdxQueryExecTreeNodeInfo> toInfos(List<OlapMdxDebugNode.Info> infos) {
		// A null list and an empty list both yield null, never an empty list, so callers see one
		// value for "no infos" in either case.
		if (infos != null && !infos.isEmpty()) {
			List<DebugMdxQueryExecTreeNodeInfo> uiInfos = new ArrayList<DebugMdxQueryExecTreeNodeInfo>();
			for (OlapMdxDebugNode.Info info : infos) {
				uiInfos.add(new DebugMdxQueryExecTreeNodeInfo(
						info.name,
						info.value
				));
			}
			return uiInfos;
		}
		return null;
	}

	@Nullable
	public static GwtMdxQueryRange createRange(@Nullable OlapMdxDebugNode.Range range) {
		// A node without a source range maps to null. Otherwise the MDX hash, the from and to
		// offsets and the line number are copied unchanged.
		if (range == null) return null;
		return new GwtMdxQueryRange(range.mdxHash, range.from, range.to, range.lineNumber);
	}

}
