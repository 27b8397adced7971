/*
 * Builds the table of persistent schema definitions. It walks every schema short info from the
 * persistent schema service and keeps those that pass both the free-text search and the
 * group/schema filters. It then builds one row per kept schema with its name, group, last-edit
 * time and relative file path. Defaults for sorting and paging are merged into the table options
 * before UxTable is created. Afterwards only the rows the table returns get a use case that opens
 * the builder home for that schema, and the reply carries the filter metadata next to the table.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaFactoryFile;
import rallemex.iccube.ux.admin.queries.utils.UxRowFilters;
import rallemex.iccube.ux.builder.UxBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.init.UxSchemaBuilderHomeQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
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
import rallemex.iccube.ux.common.table.UxTableSearcher;
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxSchemaDefsQuery extends UxBuilderQuery {
    /**
     * Search, filter, sort and paging settings from the request; null when the client sent none.
     */
    @Nullable
    private final UxTableOptions tableOptions;

    public UxSchemaDefsQuery(@NotNull UxQueryMeta meta, @NotNull OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
        super(meta, requestId);
        this.tableOptions = tableOptions;
    }

    @NotNull
    @Override
    protected UxReply executeQueryForPersistentSchema(@NotNull UxQueryContext queryContext) {
        UxBabylonService babylon = queryContext.getUxBabylonService();
        // The header keys follow the same order as the cells added in createRow, so changing one
        // means changing the other.
        UxTableHeaders header = UxTableHeaders.create(babylon, "name", "group", "schemaDefinitionUpdateTime", "fileName");
        // Each filter reads its value straight from the schema info: the group for one, the name
        // for the other.
        UxFilterMetas filterMetas = new UxFilterMetas(
            new UxFilterMeta<>("group", babylon.translate("filterSchemaGroup"), OlapSchemaFactoryInfo::getGroup),
            new UxFilterMeta<>("schema", babylon.translate("filterSchemaName"), OlapSchemaFactoryInfo::getName));
        // A row matches when the search text is found in its name or its group; the searcher can
        // come back null, which the loop below treats as accept-all.
        UxTableSearcher rowSearcher = setupRowSearcher(tableOptions, new UxTableRowSearcher<OlapSchemaFactoryInfo>() {
            @Override
            public boolean isAccepting(@NotNull OlapSchemaFactoryInfo row, @Nullable String searchText) {
                return isContaining(searchText, row.getName(), row.getGroup());
            }
        });
        UxRowFilters rowFilters = setupRowFilters(tableOptions, filterMetas);
        List<OlapSchemaFactoryInfo> schemas = new ArrayList<>();
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        OlapLoggers.UX_REQUEST_BUILDER.debug("[ux.builder] schema-defs query: for-each started");
        // The callback returns true for every entry. A schema is kept only if it passes both the
        // searcher and the filters, and a null searcher or null filter accepts everything.
        service.forEachSchemaShortInfo(info -> {
            if ((rowSearcher == null || rowSearcher.isAccepting(info)) && (rowFilters == null || rowFilters.isAccepting(info))) schemas.add(info);
            return true;
        });
        OlapLoggers.UX_REQUEST_BUILDER.debug("[ux.builder] schema-defs query: for-each done");
        // Counted after filtering, so the default options receive the size of the filtered set,
        // not of all schemas.
        int totalRowCount = schemas.size();
        // The defaults are first page, sort by schemaDefinitionUpdateTime descending, and the
        // filtered row count; they are combined with whatever the request supplied.
        UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.createForFirstPageWithDefaults(queryContext.getApi(), "schemaDefinitionUpdateTime", UxTableSortType.desc, totalRowCount));
        List<UxTableRow> rows = new ArrayList<>();
        for (OlapSchemaFactoryInfo schema: schemas) {
            UxTableRow row = createRow(queryContext, schema);
            rows.add(row);
        }
        // A row is built for every kept schema, but use cases are set below only on the rows the
        // table returns.
        UxTable table = UxTable.create(options, header, rows);
        List<UxTableRow> actualRows = table.getRows();
        // getRows may return null; in that case no row gets a use case.
        if (actualRows != null) for (UxTableRow actualRow: actualRows) {
            setupRowUseCase(queryContext, actualRow);
        }
        UxTableMeta tableMeta = new UxTableMeta(true, filterMetas);
        return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
    }

    /**
     * Builds one row whose cells follow the header order: name, group (empty if null), formatted
     * edit time, and file path relative to the server.
     */
    private static UxTableRow createRow(@NotNull UxQueryContext context, @NotNull OlapSchemaFactoryInfo schema) {
        UxBabylonService babylon = context.getUxBabylonService();
        UxSchemaFactoryFile schemaFile = UxSchemaFactoryFile.fromFile(context, true, schema.getFile());
        String path = schemaFile.relativePath();
        // Stays null here; the real use case is set later by setupRowUseCase.
        UxUseCase useCase = null;
        long lastEditedTime = schema.lastModified();
        // A time of 0 or below gives empty text. The raw milliseconds are still stored as the cell
        // value through withValue_.
        String formattedTime = lastEditedTime > 0 ? UxUtils.formatTimeServer(babylon, new Date(lastEditedTime)) : "";
        List<UxTableCell> cells = new ArrayList<>();
        cells.add(new UxTableCell(schema.getName(), useCase));
        cells.add(new UxTableCell(schema.getGroup() != null? schema.getGroup(): ""));
        cells.add(new UxTableCell(formattedTime).withValue_(lastEditedTime));
        cells.add(new UxTableCell(path));
        UxTableRow row = new UxTableRow(cells);
        // Keeps the schema info on the row, because setupRowUseCase casts getData back to
        // OlapSchemaFactoryInfo.
        row.setData(schema);
        return row;
    }

    /**
     * Builds the builder-home use case from the schema name and relative file path. The row data
     * must be the OlapSchemaFactoryInfo stored by createRow, or the cast fails.
     */
    private static void setupRowUseCase(@NotNull UxQueryContext context, @NotNull UxTableRow row) {
        OlapSchemaFactoryInfo schema = (OlapSchemaFactoryInfo) row.getData();
        String schemaName = schema.getName();
        UxSchemaFactoryFile schemaFile = UxSchemaFactoryFile.fromFile(context, true, schema.getFile());
        String schemaPath = schemaFile.relativePath();
        UxSchemaId schemaId = new UxSchemaId(schemaName, schemaPath);
        UxUseCase useCase = new UxUseCaseBuilder(context, UxSchemaBuilderHomeQueryMeta.BuilderHomeS, schemaId)
            .withId(UxBuilderUseCaseName.BuilderHomeS)
            .build(true);
        row.setUseCase(useCase);
    }

    @Override
    protected void attachUseCase(@NotNull UxQueryContext queryContext, @NotNull UxPayloadReply reply) {
        // Uses the SchemaDefs use case, the same id that UxSchemaDefsQueryMeta.createUseCase
        // builds.
        reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.SchemaDefs));
    }
}
