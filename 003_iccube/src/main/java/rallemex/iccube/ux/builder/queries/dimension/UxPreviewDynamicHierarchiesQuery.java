/*
 * Answers a preview request for a dimension's dynamic hierarchies with a dockable table result.
 * Inside a readSchema callback it resolves the dimension, labels the dock with its name and
 * returns a one-page table browse reply. Because readSchema is used and nothing is saved, the
 * schema is not changed by this query.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxResultDockName;
import rallemex.iccube.ux.UxResultDockType;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.queries.datatable.browse.UxTablePage;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableBrowseReply;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeader;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableRow;

import java.util.ArrayList;
import java.util.List;

public class UxPreviewDynamicHierarchiesQuery extends UxSchemaBuilderQuery {

	/**
	 * Unique name of the dimension whose preview is produced.
	 */
	private final UxBuilderDimensionUniqueName dimensionName;

	public UxPreviewDynamicHierarchiesQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, final UxBuilderDimensionUniqueName dimensionName) {
		super(meta, requestId, schemaId);
		this.dimensionName = dimensionName;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(final UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
		final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
		return service
				.readSchema(schemaId, -1, (lock, schema) -> {

					// The lookup ties the reply to an existing dimension, whose plain name fills
					// both name arguments of the dock.
					final IOlapBuilderDimensionDef dimension = schema.getExistingDimension(lock, dimensionName);
					final UxResultDockName dockName = new UxResultDockName(UxResultDockType.DIMENSION_DYNAMIC_HIERARCHIES, dimension.getName(), dimension.getName());

					// fixed sample table as preview content
					final UxTableHeaders headers = new UxTableHeaders(
							new UxTableHeader("name1", "caption1"),
							new UxTableHeader("name2", "caption2")
					);

					// The table holds exactly one row, whose two cells line up in order with the
					// two headers.
					final List<UxTableRow> rows = new ArrayList<>();
					final List<UxTableCell> cells = new ArrayList<>();
					cells.add(new UxTableCell("value1"));
					cells.add(new UxTableCell("value2"));
					rows.add(new UxTableRow(cells));

					final UxTable table = UxTable.create(headers, rows);
					// The page wraps the table that the browse reply carries.
					final UxTablePage page = new UxTablePage(100, 1, table);

					// The browse reply is built with null as its first argument and returned
					// together with the dock name, which the action's DOCKABLE_RESULT continuation
					// pairs with.
					return UxReply.actionSuccess(new UxTableBrowseReply(null, page), dockName);
				});
	}
}
