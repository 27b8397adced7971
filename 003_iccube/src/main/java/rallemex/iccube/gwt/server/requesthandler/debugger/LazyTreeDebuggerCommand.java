/*
 * Serves an MDX query debug tree to a lazily loaded GWT tree widget. visitTree walks the
 * OlapMdxDebugNode tree depth-first. It turns each node into a DebugMdxQueryExecTreeNodeModel and
 * descends only when the visitor accepts that node. The visitor from createVisitor stamps each
 * model with a path identifier made of child indexes as the walk goes. newRootTreeRequest returns
 * only the root, optionally pre-expanded, and newRequest wraps the children found by a lookup into
 * a reply addressed to the querying client tree.
 */
package rallemex.iccube.gwt.server.requesthandler.debugger;

import rallemex.common.collection.CdCollections;
import rallemex.common.utils.CdArrayUtils;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeModel;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeNodeIdentifier;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreePathTreeNodeIdentifier;
import rallemex.iccube.gwt.base.shared.widget.lazytree.request.GwtLazyTreeNodesQuery;
import rallemex.iccube.gwt.server.lazytree.AbstractLazyTreeCommand;
import rallemex.iccube.gwt.server.lazytree.AbstractLazyTreeVisitor;
import rallemex.iccube.gwt.server.lazytree.LazyTreeChildrenStruct;
import rallemex.iccube.gwt.server.lazytree.LazyTreeVisitor;
import rallemex.iccube.gwt.shared.portlets.debugger.model.DebugMdxQueryExecTreeModel;
import rallemex.iccube.gwt.shared.portlets.debugger.model.DebugMdxQueryExecTreeNodeModel;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.goodies.debugger.model.OlapMdxDebugNode;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.List;

public class LazyTreeDebuggerCommand
		extends AbstractLazyTreeCommand<DebugMdxQueryExecTreeNodeModel> {
	private final DebugMdxQueryExecTree debugTree;
	/**
	 * Passed as the last constructor argument of every visitor that createVisitor builds.
	 */
	private final int maxChildrenCount;
	/**
	 * When true, the root reply already holds the root's children, plus one more level under axes
	 * and cells nodes.
	 */
	private final boolean open;
	private final OlapNameContext nameContext;

	public LazyTreeDebuggerCommand(IcCubeServerRequestContext requestContext,
			OlapBabylonService babylon,
			int maxChildrenCount,
			GwtLazyTreeNodesQuery serverQuery,
			DebugMdxQueryExecTree debugTree,
			boolean open) {
		super(babylon, serverQuery);
		this.nameContext = requestContext.getNameContext();
		this.debugTree = debugTree;
		this.maxChildrenCount = maxChildrenCount;
		this.open = open;
	}

	@Override
	protected String getServerTreeUId() {
		return "DebuggerTreeServerUI";
	}

	@Override
	protected void visitTree(LazyTreeVisitor<DebugMdxQueryExecTreeNodeModel> visitor) {
		// Starts with a null parent, which handlePath treats as the root visit that resets the
		// path numbering.
		visitDebugNode(null, debugTree.getRoot(), visitor);
	}

	private void visitDebugNode(DebugMdxQueryExecTreeNodeModel parentUiNode,
			OlapMdxDebugNode debugNode,
			LazyTreeVisitor<DebugMdxQueryExecTreeNodeModel> visitor) {
		DebugMdxQueryExecTreeNodeModel uiNode = asTreeNode(debugNode);
		// Children are converted and visited only if the visitor accepts this node, so a rejected
		// node prunes its whole subtree.
		if (visitor.acceptNode(parentUiNode, uiNode, -1)) {
			for (OlapMdxDebugNode child : debugNode.getChildren()) {
				visitDebugNode(uiNode, child, visitor);
			}
		}
	}

	private DebugMdxQueryExecTreeNodeModel asTreeNode(OlapMdxDebugNode node) {
		DebugMdxQueryExecTreeNodeModel gwtNode = new DebugMdxQueryExecTreeNodeModel();
		gwtNode.setTitle(node.getTitle(nameContext));
		// Only flags that children exist; they are attached later by a separate lookup on the node
		// id.
		gwtNode.setHasLazyChildren(!node.getChildren().isEmpty());
		// Axes and cells flags are only ever set to true here, and expandAxesAndCells reads them
		// to choose which nodes to open.
		if (node.isAxes()) {
			gwtNode.setAxes(true);
		}
		if (node.isCells()) {
			gwtNode.setCells(true);
		}
		return gwtNode;
	}

	@Override
	protected GwtLazyTreeModel onTreeOutOfSync(String clientTreeUId) {
		return new DebugMdxQueryExecTreeModel(clientTreeUId, true);
	}

	@Override
	protected GwtLazyTreeModel newRootTreeRequest() {
		List<DebugMdxQueryExecTreeNodeModel> models = new ArrayList<>();
		OlapMdxDebugNode root = debugTree.getRoot();
		DebugMdxQueryExecTreeNodeModel rootNode = asTreeNode(root);
		/*
		 * Explicitely use rootNodeUId = ""
		 */
		rootNode.setNodeId(new GwtLazyTreePathTreeNodeIdentifier("", new int[]{0}));
		// The id path [0] is the same one handlePath gives the root on a fresh walk, so
		// getChildren can find the root by it.
		if (open) {
			LazyTreeChildrenStruct<DebugMdxQueryExecTreeNodeModel> children = getChildren(rootNode.getNodeId());
			// expand axes & cells (1 level)
			expandAxesAndCells(children.children);
			rootNode.addChildren(children.children);
		}
		models.add(rootNode);
		return createResponse(serverQuery, models, getServerTreeUId());
	}

	private void expandAxesAndCells(List<DebugMdxQueryExecTreeNodeModel> nodes) {
		for (DebugMdxQueryExecTreeNodeModel node : nodes) {
			// Other nodes stay collapsed. Each axes or cells node gets one getChildren lookup,
			// which attaches its direct children but no deeper levels.
			if (!node.isAxes() && !node.isCells()) {
				continue;
			}
			LazyTreeChildrenStruct<DebugMdxQueryExecTreeNodeModel> children = getChildren(node.getNodeId());
			node.addChildren(children.children);
		}
	}

	@Override
	protected GwtLazyTreeModel newRequest(LazyTreeChildrenStruct<DebugMdxQueryExecTreeNodeModel> node) {
		// Client tree id and parent node id come from the current query, so the reply targets the
		// node that asked for children.
		return createResponse(serverQuery, node.children, getServerTreeUId());
	}

	@SuppressWarnings("SameParameterValue")
	protected DebugMdxQueryExecTreeModel createResponse(GwtLazyTreeNodesQuery command,
			List<DebugMdxQueryExecTreeNodeModel> models,
			String serverTreeUId) {
		return new DebugMdxQueryExecTreeModel(serverTreeUId,
				command.getClientTreeUId(),
				command.getParentNodeId(),
				models);
	}

	@Override
	public LazyTreeVisitor<DebugMdxQueryExecTreeNodeModel> createVisitor(final GwtLazyTreeNodeIdentifier lookupNodeId,
			final LazyTreeChildrenStruct<DebugMdxQueryExecTreeNodeModel> lookupRes) {
		// The -1 matches the value that visitDebugNode passes to acceptNode.
		return new AbstractLazyTreeVisitor<DebugMdxQueryExecTreeNodeModel>(lookupNodeId,
				lookupRes,
				-1,
				maxChildrenCount) {
			/**
			 * Nodes along the currently visited path, root first.
			 */
			final ArrayList<DebugMdxQueryExecTreeNodeModel> parentPath = new ArrayList<>();

			/**
			 * Children count of parent nodes in currently visited path (index is same as in visited node's path and
			 * value is a children index).
			 */
			final IntArrayList childrenCount = new IntArrayList();


			@Override
			protected boolean isInBranch(GwtLazyTreeNodeIdentifier lookupNodeId,
					DebugMdxQueryExecTreeNodeModel parent) {
				// A missing parent or parent id counts as inside the branch, so the walk always
				// proceeds at the root. Otherwise lookupNodeId must be a path identifier, or the
				// cast throws ClassCastException.
				if (parent == null || parent.getNodeId() == null) {
					return true;
				}
				return parent.getNodeId().isInBranch((GwtLazyTreePathTreeNodeIdentifier) lookupNodeId);
			}

			@Override
			protected void handlePath(DebugMdxQueryExecTreeNodeModel parent, DebugMdxQueryExecTreeNodeModel child) {
				// Root visit: the path restarts with the root alone, and its depth-0 index becomes
				// 0, giving id [0].
				if (parent == null) {
					parentPath.clear();
					parentPath.add(child);

					// root visit
					resetValue(0);
					// set root node uid
					child.setNodeId(new GwtLazyTreePathTreeNodeIdentifier("", CdArrayUtils.toNativeArray(childrenCount, 0, 1)));
				} else {
					// Example on a fresh walk: the root gets counts [0] and id [0]. Its first
					// child finds the root at idx 0, so the path becomes [root, child] and
					// incrementValue(1) appends a 0, giving id [0,0]. A second child of the root
					// cuts the path back to [root], adds itself and bumps index 1, giving id
					// [0,1].
					int idx = parentPath.indexOf(parent);
					// When the parent is not on the tracked path, the path restarts as parent plus
					// child, and the child's index at depth 1 is set to 0.
					if (idx < 0) {
						/*
						 * New parent (new branch)
						 */
						parentPath.clear();
						parentPath.add(parent);
						parentPath.add(child);

						// reset child index
						resetValue(parentPath.size() - 1);
					} else {
						/*
						 * New child (same branch)
						 */
						CdCollections.shrinkTo(parentPath, idx + 1);
						parentPath.add(child);

						// increment child index
						incrementValue(parentPath.size() - 1);
					}
					// Only the first parentPath.size() counts form the id, so counts left at
					// deeper indexes do not lengthen it.
					int[] pathAsArray = CdArrayUtils.toNativeArray(childrenCount, 0, parentPath.size());
					child.setNodeId(new GwtLazyTreePathTreeNodeIdentifier("", pathAsArray));
				}
			}

			@Override
			protected DebugMdxQueryExecTreeNodeModel getMoreChildren() {
				DebugMdxQueryExecTreeNodeModel node = new DebugMdxQueryExecTreeNodeModel();
				// Placeholder node flagged as more, with a caption translated through babylon for
				// the key "more".
				String caption = babylon.translate("more");
				node.setTitle(caption);
				node.setMore(true);
				return node;
			}

			protected void incrementValue(int index) {
				// Incrementing a depth that is not yet stored starts it at 0, so a first child
				// gets index 0 rather than 1.
				if (index >= childrenCount.size()) {
					resetValue(index);
				} else {
					int value = childrenCount.getInt(index) + 1;
					childrenCount.set(index, value);
				}
			}

			protected void resetValue(int index) {
				if (index >= childrenCount.size()) {
					// IntArrayList.add(index, value) inserts, so index must not exceed the current
					// size.
					childrenCount.add(index, 0);
				} else {
					childrenCount.set(index, 0);
				}
			}
		};
	}


}
