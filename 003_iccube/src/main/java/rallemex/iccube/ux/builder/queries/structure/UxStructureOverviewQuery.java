/*
 * Builds the structure overview of a persistent schema: a flat list of nodes for its tables,
 * views, table-bound dimensions and measure groups, each carrying the ids of the nodes it depends
 * on. Everything runs inside one readSchema callback. The callback first fills a map keyed by node
 * id through the payload's add overloads. It then walks dependencies from every dimension and
 * measure group node, marking the tables and views they reach as used. Nodes that no such root
 * reaches keep isUsed false.
 */
package rallemex.iccube.ux.builder.queries.structure;

import rallemex.common.collection.CdPair;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.queries.datatable.analyse.UxTableAnalyseQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.browse.UxTableBrowseQueryMeta;
import rallemex.iccube.ux.builder.queries.dimension.UxDimensionBrowseQueryMeta;
import rallemex.iccube.ux.builder.queries.structure.UxStructureOverviewReplyPayload.Node;
import rallemex.iccube.ux.builder.queries.structure.UxStructureOverviewReplyPayload.NodeType;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UxStructureOverviewQuery extends UxSchemaBuilderQuery {
	public UxStructureOverviewQuery(UxQueryMeta queryMeta, OlapRequestId requestId, UxSchemaId schemaId) {
		super(queryMeta, requestId, schemaId);
	}

	@Override
	@SuppressWarnings("ConstantConditions")
	protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
		final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

		// The map is filled and marked under the lock handed to this callback; an add whose id is
		// already in the map replaces the earlier node.
		return service.readSchema(this.schemaId, -1, (lock, schema) -> {
			final Map<String, Node> maps = new HashMap<>();

			schema.forEachTable(lock, table -> {
				final UxAction browse = UxTableBrowseQueryMeta.createActionForTable(queryContext, this.schemaId, table.uniqueName());
				final UxAction analyze = UxTableAnalyseQueryMeta.createActionForTable(queryContext, this.schemaId, table.uniqueName());
				UxStructureOverviewReplyPayload.add(maps, this.schemaId, table, browse, analyze);
			});

			schema.forEachView(lock, view -> {
				final UxAction browse = UxTableBrowseQueryMeta.createActionForView(queryContext, this.schemaId, view.getName());
				final UxAction analyze = UxTableAnalyseQueryMeta.createActionForView(queryContext, this.schemaId, view.getName());
				UxStructureOverviewReplyPayload.add(maps, this.schemaId, view, browse, analyze);
			});

			schema.forEachDimension(lock, dim -> {
				final UxAction browse = UxDimensionBrowseQueryMeta.createAction(queryContext, this.schemaId, UxBuilderDimensionUniqueName.create(dim));
				UxStructureOverviewReplyPayload.add(maps, this.schemaId, dim, browse);
			});

			// The cube count is re-read for every measure group; with more than one cube, node
			// names gain a cube prefix, so group "Orders" in cube "Sales" becomes "Sales:Orders".
			schema.forEachMeasureGroups(lock, measGroup -> UxStructureOverviewReplyPayload.add(maps, this.schemaId, measGroup, schema.getSortedCubes(lock).size() > 1));

			// Edges
			final List<CdPair<String, String>> links = new ArrayList<>();
			maps.forEach((s, node) -> node.dependencies.forEach(id -> links.add(new CdPair<>(node.nodeId, id))));

			// Marking starts only after every node is in the map, so dependency lookups succeed
			// whatever order the nodes were added in.
			maps.forEach((s, node) -> {
				if (node.type == NodeType.MG || node.type == NodeType.D) {
					node.isUsed = true;
					// Each root gets a fresh visited set, so a table shared by two measure groups
					// is walked once per group.
					markAsUsedRecursive(maps, new HashSet<>(), node);
				}
			});

			return UxReply.success(new UxStructureOverviewReplyPayload(new ArrayList<>(maps.values())));
		});
	}

	/**
	 * Depth-first walk from node along its dependency ids, setting isUsed on each node found in
	 * the map; the visited set stops the walk from looping when dependencies form a cycle.
	 */
	private void markAsUsedRecursive(Map<String, Node> maps, Set<String> visitedNodes, Node node) {
		visitedNodes.add(node.nodeId);

		node.dependencies.forEach(parentId -> {
			final Node parent = maps.get(parentId);
			// Dependency ids with no node in the map, such as the id of a table never added, are
			// skipped.
			if (parent != null && !visitedNodes.contains(parent.nodeId)) {
				parent.isUsed = true;
				markAsUsedRecursive(maps, visitedNodes, parent);
			}
		});
	}

	@Override
	protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
		// Ties the reply to the StructureOverview use case of this schema.
		reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.StructureOverview, this.schemaId));
	}
}
