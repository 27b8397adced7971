/*
 * Holds the node list returned by the structure overview, along with the static add overloads that
 * turn schema objects into nodes. Each overload builds one Node with a type, an id, a bookmark URL
 * for the object's own use case and the given actions. It records the ids the node depends on and
 * puts it in the caller's map under its id. Tables depend on nothing, views on their internal
 * tabular data ids, dimensions and measure groups on their data table id.
 */
package rallemex.iccube.ux.builder.queries.structure;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupReference;
import rallemex.iccube.ux.builder.model.UxBuilderTableReference;
import rallemex.iccube.ux.builder.queries.datatable.UxDataTableQueryMeta;
import rallemex.iccube.ux.builder.queries.dataview.UxDataViewQueryMeta;
import rallemex.iccube.ux.builder.queries.dimension.UxDimensionQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.UxMeasureGroupQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;
import rallemex.iccube.ux.common.url.UxUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UxStructureOverviewReplyPayload extends UxReplyPayload {
	private final List<Node> nodes;

	@SuppressWarnings("unused")
	static class Node {
		final NodeType type;
		final String nodeId;
		final String name;
		final String description;
		final List<String> dependencies = new ArrayList<>();
		final UxUrl useCaseURL;
		final List<UxAction> actions = new ArrayList<>();
		boolean isUsed;

		public Node(NodeType type, String nodeId, String name, String description, UxUrl useCaseURL) {
			this.type = type;
			this.nodeId = nodeId;
			this.name = name;
			this.description = description;
			this.useCaseURL = useCaseURL;
		}

		/**
		 * A null array and null entries are skipped, so callers may pass actions that could not be
		 * created.
		 */
		public void addAction(UxAction... uxActions) {
			for (int i = 0; uxActions != null && i < uxActions.length; i++) {
				final UxAction uxAction = uxActions[i];
				if (uxAction != null) {
					this.actions.add(uxAction);
				}
			}
		}
	}

	public UxStructureOverviewReplyPayload(List<Node> nodes) {
		this.nodes = nodes;
	}

	public static void add(Map<String, Node> maps, UxSchemaId schemaId, UxBuilderTableReference table, UxAction... uxActions) {
		final UxUrl useCaseURL = asBookmarkUrl(UxDataTableQueryMeta.DataTable.createQueryUrl(schemaId, table.uniqueName()));
		final Node node = new Node(NodeType.T, table.getTableId(), table.getTableName(), table.getTableDescription(), useCaseURL);
		node.addAction(uxActions);
		maps.put(table.getTableId(), node);
	}

	public static void add(Map<String, Node> maps, UxSchemaId schemaId, IOlapBuilderDataViewDef view, UxAction... uxActions) {
		final UxUrl useCaseURL = asBookmarkUrl(UxDataViewQueryMeta.DataView.createQueryUrl(schemaId, view.getName()));
		final Node node = new Node(NodeType.V, view.getId(), view.getName(), view.getDescription(), useCaseURL);
		final List<String> internalTabularDataIds = view.getInternalTabularDataIds();
		// Each internal tabular data id becomes a dependency edge from this view.
		internalTabularDataIds.forEach(id -> node.dependencies.add(id));
		node.addAction(uxActions);
		maps.put(view.getId(), node);
	}

	public static void add(Map<String, Node> maps, UxSchemaId schemaId, IOlapBuilderDimensionDef dim, UxAction... uxActions) {
		// only dimensions bound to a data table become nodes
		if (CdStringUtils.isNotNullAndNotBlank(dim.getDefinedTableId())) {
			final UxUrl useCaseURL = asBookmarkUrl(UxDimensionQueryMeta.Dimension.createQueryUrl(schemaId, UxBuilderDimensionUniqueName.create(dim)));
			// The id comes from the name: dimension "Time" gets node id "Dim-Time", so two
			// dimensions with the same name share one key and the later one is kept.
			final String nodeId = "Dim-" + dim.getName();
			final Node node = new Node(NodeType.D, nodeId, dim.getName(), "", useCaseURL);
			node.dependencies.add(dim.getDefinedTableId());
			node.addAction(uxActions);
			maps.put(nodeId, node);
		}
	}

	public static void add(Map<String, Node> maps, UxSchemaId schemaId, UxBuilderMeasureGroupReference measGroup, boolean multipleCubes, UxAction... uxActions) {
		// Groups without a measure group or with a blank data table id get no node.
		if (measGroup.measureGroup != null && CdStringUtils.isNotNullAndNotBlank(measGroup.measureGroup.getDataTableId())) {
			final UxUrl useCaseURL = asBookmarkUrl(UxMeasureGroupQueryMeta.MeasureGroup.createQueryUrl(schemaId, measGroup.uniqueName()));
			// With multipleCubes, cube "Sales" and group "Orders" give name "Sales:Orders" and id
			// "MG-Sales:Orders"; without it, "Orders" and "MG-Orders".
			final String nodeName = (multipleCubes ? measGroup.getCubeName() + ":" : "") + measGroup.measureGroup.getMeasureGroupName();
			final String nodeId = "MG-" + nodeName;
			final Node node = new Node(NodeType.MG, nodeId, nodeName, "", useCaseURL);
			node.dependencies.add(measGroup.measureGroup.getDataTableId());
			node.addAction(uxActions);
			maps.put(nodeId, node);
		}
	}

	/**
	 * Converts a query URL to its bookmark form for the node's useCaseURL.
	 */
	private static UxUrl asBookmarkUrl(UxUrl url) {
		return UxAdminUseCaseRepository.asBookmark(url);
	}

	/*package*/enum NodeType {T, V, D, MG}
}
