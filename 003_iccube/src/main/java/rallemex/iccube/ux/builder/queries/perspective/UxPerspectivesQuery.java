/*
 * Lists the perspectives of a persistent schema as a table. Inside readSchema it takes the sorted
 * perspectives and passes them to filter with the caller's table options and a name search. Any
 * options the caller did not set are filled with first-page defaults, sorted by name ascending. It
 * then builds one row per perspective with name, description and a default marker. Each name cell
 * carries that perspective's use case, and the table carries multi-selection actions from
 * UxPerspectivesQueryMeta.
 */
package rallemex.iccube.ux.builder.queries.perspective;

import rallemex.iccube.builder.model.def.IOlapBuilderPerspectiveDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.filter.UxFilterMetas;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableMeta;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.table.UxTableRowSearcher;
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxPerspectivesQuery extends UxSchemaBuilderQuery {
    /**
     * May be null; it is passed as is to filter and to extendWithMissings.
     */
    @Nullable
    private final UxTableOptions tableOptions;

    public UxPerspectivesQuery(UxQueryMeta meta,
                               OlapRequestId requestId,
                               @Nullable UxTableOptions tableOptions,
                               UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
        this.tableOptions = tableOptions;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            UxBabylonService babylon = queryContext.getUxBabylonService();
            // Three header keys, in the same order as the cells built in createRow: name,
            // description, default.
            UxTableHeaders header = UxTableHeaders.create(babylon, "name", "description", "default");

            // No column filters are defined, and this null goes both to filter and to UxTableMeta.
            UxFilterMetas filterMetas = null;

            // Search matches on the perspective name only, through the inherited isContaining; the
            // description is not searched.
            UxTableRowSearcher<IOlapBuilderPerspectiveDef> searcher = new UxTableRowSearcher<IOlapBuilderPerspectiveDef>() {
                @Override
                public boolean isAccepting(IOlapBuilderPerspectiveDef row, String searchText) {
                    return isContaining(searchText, row.getName());
                }
            };

            List<IOlapBuilderPerspectiveDef> sortedPerspectives = schema.getSortedPerspectives(lock);
            // totalRowCount counts the list returned by filter, not the full schema list; for
            // example, 5 perspectives of which 2 pass the filter give 2.
            List<IOlapBuilderPerspectiveDef> perspectives = filter(tableOptions, searcher,
                    filterMetas, sortedPerspectives);
            int totalRowCount = perspectives.size();

            // Options the request already set are kept; only missing ones take the defaults: first
            // page, sort on "name" ascending, and the row count from above.
            UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions,
                    UxTableOptions.createForFirstPageWithDefaults(
                            queryContext.getApi(), "name", UxTableSortType.asc, totalRowCount));

            List<UxTableRow> rows = new ArrayList<>();
            // One row per filtered perspective, in the order filter returned them.
            for (IOlapBuilderPerspectiveDef perspective : perspectives) {
                rows.add(createRow(queryContext, schemaId, perspective));
            }

            List<UxAction> multiSelectionActions = UxPerspectivesQueryMeta.createMultiSelectionActions(queryContext, schemaId);
            UxTable table = UxTable.create(options, header, rows, multiSelectionActions);
            // searcher is assigned a non-null instance above, so the meta always marks the table
            // as searchable.
            UxTableMeta tableMeta = new UxTableMeta(searcher != null, filterMetas);
            return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
        });
    }

    /**
     * Cells follow the header order. The name cell carries the use case from
     * UxPerspectiveQueryMeta.createUseCase, which includes the delete action for that name.
     */
    private static UxTableRow createRow(UxQueryContext context, UxSchemaId schemaId, IOlapBuilderPerspectiveDef perspective) {
        UxBabylonService babylon = context.getUxBabylonService();
        List<UxTableCell> cells = new ArrayList<>();
        UxUseCase useCase = UxPerspectiveQueryMeta.createUseCase(context, schemaId, perspective.getName());
        cells.add(new UxTableCell(perspective.getName(), useCase));
        cells.add(new UxTableCell(perspective.getDescription()));
        boolean isDefault = perspective.isDefault();
        // The default column shows the translated "yesL" text for a default perspective and a null
        // cell for any other.
        cells.add(new UxTableCell(isDefault ? babylon.translate("yesL") : null));
        return new UxTableRow(cells);
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // The table reply is tagged with the Perspectives use case, the same one used as the
        // parent title and the delete continuation for single perspectives.
        reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.Perspectives, schemaId));
    }
}
