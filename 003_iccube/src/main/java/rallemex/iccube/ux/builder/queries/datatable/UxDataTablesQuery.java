/*
 * Lists the data tables of a builder schema. Under a read of the persistent schema, it collects
 * the table references, sorts them and narrows them with the request's options, search text and
 * filters. It then turns each remaining table into a four-cell row with navigation use cases.
 * Usage by other schema entities is computed once for the filtered list and drives each row's
 * used-by caption, tooltip and link. The static used-by helpers are public and need only a
 * context, a schema id and a usage list.
 */
package rallemex.iccube.ux.builder.queries.datatable;

import rallemex.iccube.builder.datasource.facts.OlapBuilderBaseFacts;
import rallemex.iccube.builder.model.def.IOlapBuilderColorsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderLocalizationDef;
import rallemex.iccube.builder.model.def.IOlapBuilderUsedByDef;
import rallemex.iccube.builder.model.def.IOlapBuilderUsedByKind;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderBridge;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaUsageHelper;
import rallemex.iccube.ux.builder.model.UxBuilderTableReference;
import rallemex.iccube.ux.builder.model.UxBuilderTabularDataUsage;
import rallemex.iccube.ux.builder.queries.colors.UxSchemaColorsQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.UxDataSourceQueryMeta;
import rallemex.iccube.ux.builder.queries.dataview.UxDataViewQueryMeta;
import rallemex.iccube.ux.builder.queries.dimension.UxDimensionQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.UxMeasureGroupQueryMeta;
import rallemex.iccube.ux.builder.queries.localization.UxSchemaLocalizationQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionSetup;
import rallemex.iccube.ux.common.filter.UxFilterMeta;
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
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDataTablesQuery extends UxSchemaBuilderQuery {

    /**
     * Table options sent with the request, possibly null; they feed the filtering step and are
     * merged with first-page defaults for the returned table.
     */
    @Nullable
    private final UxTableOptions tableOptions;

    public UxDataTablesQuery(UxQueryMeta meta,
                             OlapRequestId requestId, @Nullable UxTableOptions tableOptions, UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
        this.tableOptions = tableOptions;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Everything is built inside the read callback so every schema access uses the lock handed
        // in; the callback's reply becomes the query's reply.
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            UxBabylonService babylon = queryContext.getUxBabylonService();
            // header
            UxTableHeaders header = UxTableHeaders.create(babylon, "name", "description", "dataSourceName", "usedByEx");

            // filters
            UxFilterMetas filterMetas = new UxFilterMetas(
                    new UxFilterMeta<>("name",
                            babylon.translate("filterDataTableName"), UxBuilderTableReference::getTableName),
                    new UxFilterMeta<>("description",
                            babylon.translate("filterDataTableDescription"), UxBuilderTableReference::getTableDescription),
                    new UxFilterMeta<>("dataSourceName",
                            babylon.translate("filterDataSourceName"), UxBuilderTableReference::getDataSourceName)
            );

            // row searcher
            UxTableRowSearcher searcher = new UxTableRowSearcher<UxBuilderTableReference>() {
                @Override
                public boolean isAccepting(UxBuilderTableReference row, String searchText) {
                    // Free-text search looks only at the data source name and the table name; the
                    // description takes no part in it.
                    return isContaining(searchText,
                            row.getDataSourceName(), row.getTableName());
                }
            };

            // rows
            List<UxBuilderTableReference> allTables = new ArrayList<>();
            schema.forEachTable(lock, allTables::add);
            // Case-insensitive order by table name, then by data source name: "orders" in source
            // "B" and "Orders" in source "a" tie on name, so source "a" comes first.
            allTables.sort((o1, o2) -> {
                int cmp = o1.getTableName().compareToIgnoreCase(o2.getTableName());
                if (cmp == 0) {
                    return o1.getDataSourceName().compareToIgnoreCase(o2.getDataSourceName());
                }
                return cmp;
            });

            // Filtering runs on the full sorted list with the request's options, searcher and
            // filter definitions.
            List<UxBuilderTableReference> tables = filter(tableOptions, searcher, filterMetas, allTables);
            // Usage is resolved once for all filtered tables under the same lock, then looked up
            // per row in createRow.
            UxBuilderTabularDataUsage usages = UxBuilderSchemaUsageHelper.getUsageAllTables(lock, schema, tables);
            // Counted after filtering, so the first-page defaults reflect only the matching
            // tables.
            int totalRowCount = tables.size();

            // options
            UxTableOptions options = UxTableOptions.extendWithMissings(
                    tableOptions, UxTableOptions.createForFirstPageWithDefaults(
                            queryContext.getApi(), totalRowCount));
            List<UxTableRow> rows = new ArrayList<>();
            // One row per filtered table, in the filtered list's order.
            for (UxBuilderTableReference table: tables) {
                rows.add(createRow(queryContext, schemaId, schema,
                        usages, table));
            }

            // table
            List<UxAction> multiSelectionActions = UxDataTablesQueryMeta.createMultiSelectionActions(queryContext, schemaId);
            UxTable table = UxTable.create(options, header, rows,
                    multiSelectionActions);

            // reply
            UxTableMeta tableMeta = new UxTableMeta(searcher != null, filterMetas);
            return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
        });
    }

    /**
     * Builds the cells in header order, then attaches a use case to the whole row, to the data
     * source cell and to the used-by cell.
     */
    private static UxTableRow createRow(UxQueryContext context, UxSchemaId schemaId, UxBuilderSchema schema,
                                        UxBuilderTabularDataUsage usages, UxBuilderTableReference table) {
        // Null for a table with no usage; both used-by helpers treat null as nothing to show.
        List<IOlapBuilderUsedByDef> usedBy = !usages.isNotUsed(table) ? usages.getUsedBy(table) : null;

        // create row
        List<UxTableCell> cells = new ArrayList<>();
        cells.add(new UxTableCell(table.getTableName()));
        cells.add(new UxTableCell(table.getTableDescription()));
        cells.add(new UxTableCell(table.getDataSourceName()));
        cells.add(new UxTableCell(createUsedByCaption0(context, usedBy)));

        UxTableRow row = new UxTableRow(cells);
        // The schema name goes into the row's use case; a null schema gives a null name.
        String schemaName = schema != null ? schema.getName() : null;
        row.setUseCase(UxDataTableQueryMeta.createUseCase(context, schemaId, schemaName,
                table.getTableId(), table.uniqueName()));
        // Index 2 is the data source cell and index 3 the used-by cell, both fixed by the add
        // order above.
        row.getCells().get(2).setUseCase(UxDataSourceQueryMeta.createUseCase(context, schemaId, table.getDataSourceName(), null, false));
        row.getCells().get(3).setUseCase(createUsedByUseCase0(context, schemaId, usedBy));
        return row;
    }

    /**
     * Summarises a usage list by its first entry. For example, a three-entry list whose first
     * entry has a kind other than colors or localization and is named Sales gives the translated
     * kind plus " : Sales", wrapped by "usedByCaption" with the count 2 of the remaining entries.
     */
    public static String createUsedByCaption0(UxQueryContext context, @Nullable List<IOlapBuilderUsedByDef> usedBy) {
        if (usedBy != null && !usedBy.isEmpty()) {
            UxBabylonService babylon = context.getUxBabylonService();
            IOlapBuilderUsedByDef first = usedBy.get(0);
            IOlapBuilderUsedByKind type = first.getUsedByTag();
            // Colors and localization entries show only the translated kind, without the entry's
            // name.
            String name = type == IOlapBuilderUsedByKind.colors || type == IOlapBuilderUsedByKind.localization ?
                    babylon.translate(type.name()) :
                    babylon.translate(type.name())+" : "+first.getName();
            if (usedBy.size() > 1) {
                return babylon.translate("usedByCaption", name, usedBy.size() - 1);
            } else {
                return name;
            }
        }
        // Null or empty usage yields an empty caption, not null.
        return "";
    }

    @Nullable
    public static UxUseCase createUsedByUseCase0(UxQueryContext context, UxSchemaId schemaId, @Nullable List<IOlapBuilderUsedByDef> usage) {
        if (usage != null && !usage.isEmpty()) {
            UxUseCase uc = createUsedByUseCase(context, schemaId, usage.get(0));
            if (uc != null && usage != null && usage.size() > 1) {
                UxBabylonService babylon = context.getUxBabylonService();
                StringBuilder tooltip = new StringBuilder();
                for (int ii = 0; ii < usage.size(); ii++) {
                    IOlapBuilderUsedByDef usedBy = usage.get(ii);
                    IOlapBuilderUsedByKind type = usedBy.getUsedByTag();
                    String name = usedBy.getName();
                    if (ii > 0) tooltip.append(",\n");
                    tooltip.append(babylon.translate("usedByCaption", babylon.translate(type.name()), name));
                }
                uc.setCaptionTooltip(tooltip.toString());
            }
            return uc;
        }
        return null;
    }

    @Nullable
    public static UxUseCase createUsedByUseCase(UxQueryContext context, UxSchemaId schemaId, IOlapBuilderUsedByDef useBy) {
        if (useBy instanceof IOlapBuilderLocalizationDef) {
            return new UxUseCaseBuilder(context, UxSchemaLocalizationQueryMeta.SchemaLocalization, schemaId)
                    .withId(UxBuilderUseCaseName.SchemaLocalization).build(false);
        }
        else if (useBy instanceof IOlapBuilderColorsDef) {
            return new UxUseCaseBuilder(context, UxSchemaColorsQueryMeta.SchemaColors, schemaId)
                    .withId(UxBuilderUseCaseName.SchemaColors).build(false);
        }
        else if (useBy instanceof IOlapBuilderDimensionDef<?> dim) {
            // The dimension's unique name is derived from the dimension definition itself.
            return UxDimensionQueryMeta.createUseCase(context, UxActionSetup.NONE, schemaId,
                    null, UxBuilderDimensionUniqueName.create(dim), false);
        }
        else if (useBy instanceof IOlapBuilderDataViewDef<?> view) {
            return UxDataViewQueryMeta.createUseCase(context, schemaId, null, null, view.getName(), null);
        }
        else if (useBy instanceof OlapBuilderBaseFacts<?,?,?> facts) {
            // Facts and bridges both lead to the measure group use case; a facts entry supplies
            // its own cube, while a bridge supplies both the cube and the facts.
            return UxMeasureGroupQueryMeta.createUseCase(context, UxActionSetup.NONE, schemaId, null,
                    UxBuilderMeasureGroupUniqueName.create(facts.getCube(), facts));
        }
        else if (useBy instanceof UxBuilderBridge bridge) {
            return UxMeasureGroupQueryMeta.createUseCase(context, UxActionSetup.NONE, schemaId, null,
                    UxBuilderMeasureGroupUniqueName.create(bridge.getCube(), bridge.getFacts()));
        }
        return null;
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // Tags the reply with the DataTables use case for this schema.
        reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.DataTables, schemaId));
    }
}
