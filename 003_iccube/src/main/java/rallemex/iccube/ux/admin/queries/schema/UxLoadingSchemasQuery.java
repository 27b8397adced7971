/*
 * Builds the table of schemas that are currently loading by merging two sources. The first is the
 * schema information the OLAP engine reports as loading. The second is the tenant's active
 * load-schema request statuses, and engine entries win when both name the same schema. The merged
 * list is filtered by search text and filter metas. Each remaining entry then becomes a six-cell
 * row whose time, state, progress and user cells come from the request status manager by request
 * UUID, with placeholders when no status is found.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.status.IcCubeRequestState;
import rallemex.iccube.request.status.IcCubeRequestStatus;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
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
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * tableOptions may be null here; executeQuery completes them with first-page defaults.
 */
public class UxLoadingSchemasQuery extends UxAbstractSchemaQuery {
    protected UxLoadingSchemasQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
        super(meta, requestId, tableOptions);
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        UxBabylonService babylon = queryContext.getUxBabylonService();
        // Column keys in display order; createRow must add its cells in this same six-column
        // order.
        UxTableHeaders header = UxTableHeaders.create(babylon, "group", "schema", "startTime", "status", "progress", "user");

        // Filters work on group and schema name; group is null for entries known only from request
        // statuses.
        UxFilterMetas filterMetas = new UxFilterMetas(
            new UxFilterMeta<>("group", babylon.translate("filterSchemaGroup"), SchemaInfo::getGroup),
            new UxFilterMeta<>("schema", babylon.translate("filterSchemaName"), SchemaInfo::getName)
        );

        // Free-text search accepts a row when the text is found in its name or its group.
        UxTableRowSearcher<SchemaInfo> searcher = new UxTableRowSearcher<>() {
            @Override
            public boolean isAccepting(SchemaInfo row, String searchText) {
                return isContaining(searchText, row.getName(), row.getGroup());
            }
        };

        IcCubeRequestStatusManager requests = queryContext.getRequestStatusManager();
        OlapEngineComponent engine = queryContext.getOlapEngineComponent();
        OlapRuntimeContext rContext = queryContext.asRuntimeContext();

        // Filtering happens before rows are built, so status lookups are done only for matching
        // schemas.
        List<SchemaInfo> loadingSchemas = filter(tableOptions, searcher, filterMetas, getLoadingSchemas(requests, engine, rContext));

        int totalRowCount = loadingSchemas.size();
        // totalRowCount is the count after filtering. For example, with 5 loading schemas of which
        // 2 match the search, it is 2. The defaults sort by "schema" ascending.
        UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions,
            UxTableOptions.createForFirstPageWithDefaults(
                queryContext.getApi(),
                "schema",
                UxTableSortType.asc,
                totalRowCount));

        List<UxTableRow> rows = new ArrayList<>();
        for (SchemaInfo loadingSchema : loadingSchemas) {
            rows.add(createRow(queryContext, loadingSchema));
        }

        UxTable table = UxTable.create(options, header, rows);
        // searcher is assigned just above, so the table meta always flags search as available.
        UxTableMeta tableMeta = new UxTableMeta((searcher != null), filterMetas);
        return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
    }

    private List<SchemaInfo> getLoadingSchemas(
        IcCubeRequestStatusManager requests,
        OlapEngineComponent engine,
        OlapRuntimeContext context) {
        // Keyed by schema name, so a schema reported by both the engine and the request list
        // yields one row.
        Map<String, SchemaInfo> loading = new HashMap<>();

        List<OlapSchemaInformation> schemas = engine.getAllLoadingSchemaInformation(context, false);
        for (OlapSchemaInformation schema : schemas) {
            loading.put(schema.getName(), new SchemaInfo(
                schema.getRequestUuid(),
                schema.getGroup(),
                schema.getName(),
                schema.getFactoryFile()));
        }

        List<IcCubeRequestStatus> actives = requests.getAllActiveLoadingSchemaRequestStatus(context.getTenant());
        for (IcCubeRequestStatus active : actives) {
            // Only statuses flagged as schema loads are considered.
            if (active.isLoadSchema()) {
                String schema = active.getSchema();
                // Blank names are skipped, and names the engine already reported keep the engine
                // entry. For example, if the engine lists "Sales" and the requests list "Sales"
                // and "HR", the result has two entries, and "HR" has no group.
                if (CdStringUtils.isNotNullAndNotBlank(schema) && !loading.containsKey(schema)) {
                    loading.put(schema, new SchemaInfo(
                        active.getRequestUUID(),
                        null,
                        schema,
                        active.getSchemaFactory()));
                }
            }
        }

        // Order follows HashMap iteration, not insertion; ordering of the displayed rows is left
        // to the table options.
        return new ArrayList<>(loading.values());
    }

    private static UxTableRow createRow(UxQueryContext context, SchemaInfo schema) {
        UxBabylonService babylon = context.getUxBabylonService();
        // The UUID links the row both to its live request status and to the schema-info use case.
        String uuid = schema.getRequestUUID();

        List<UxTableCell> cells = new ArrayList<>();
        cells.add(new UxTableCell(schema.getGroup()));

        File factoryFile = schema.getFactoryFile();

        UxUseCase useCase = null;
        // Without a factory file the schema name cell carries no use case.
        if (factoryFile != null) {
            useCase = UxSchemaInfoQueryMeta.createUseCaseForLoading(
                context,
                uuid,
                schema.getName(),
                UxSchemaFactoryFile.fromFile(context, false, factoryFile));
        }

        cells.add(new UxTableCell(schema.getName(), useCase));

        IcCubeRequestStatusManager manager = context.getRequestStatusManager();
        IcCubeRequestStatus status = manager.getRequestStatus(uuid);
        // When the manager has no status for this UUID, dash placeholders still fill all four
        // remaining columns.
        if (status != null) {
            // The cell shows the server-time start text while holding the raw start date as its
            // value.
            cells.add(new UxTableCell(status.getStartDateServerTimeForRequest()).withValue_(status.getStartDate()));
            cells.add(new UxTableCell(babylon.translateEnum(IcCubeRequestState.class, status.getState().name())).withValue_(status.getState()));
            cells.add(new UxTableCell(status.getLocalizedProgressInformation(context.getOlapBabylonService())));
            cells.add(new UxTableCell(status.getUserName()));
        } else {
            // Placeholders still carry typed values, the current date and the RECEIVED state, in
            // the date and state columns.
            cells.add(new UxTableCell("-").withValue_(new Date()));
            cells.add(new UxTableCell("-").withValue_(IcCubeRequestState.RECEIVED));
            cells.add(new UxTableCell("-"));
            cells.add(new UxTableCell("-"));
        }

        return new UxTableRow(cells);
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // Attaches the LoadingSchemas use case to the reply.
        reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.LoadingSchemas));
    }

    /**
     * Source data for one row. group is null for request-only entries, and createRow checks
     * factoryFile for null before using it.
     */
    static class SchemaInfo {
        final @Nullable String group;
        final String name;
        final File factoryFile;
        private final String requestUUID;

        public SchemaInfo(String requestUUID, @Nullable String group, String name, File factoryFile) {
            this.requestUUID = requestUUID;
            this.group = group;
            this.name = name;
            this.factoryFile = factoryFile;
        }

        public String getRequestUUID() {
            return requestUUID;
        }

        public @Nullable String getGroup() {
            return group;
        }

        public String getName() {
            return name;
        }

        public File getFactoryFile() {
            return factoryFile;
        }
    }
}
