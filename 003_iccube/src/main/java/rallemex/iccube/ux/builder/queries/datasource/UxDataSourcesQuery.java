/*
 * Lists the data sources of a persistent schema as a table with name, description and type
 * columns. Inside one schema read, it filters the sorted data sources with the request's table
 * options, a name search and name/description filters. It fills in default table options from the
 * filtered row count, and turns each data source into a row whose name cell opens that data
 * source's use case.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderDriverType;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderNamedDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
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
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDataSourcesQuery extends UxSchemaBuilderQuery {
    @Nullable
    private final UxTableOptions tableOptions;

    public UxDataSourcesQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions, UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
        this.tableOptions = tableOptions;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // The whole table is built inside the read callback, so every data source is read under
        // the same schema lock.
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            UxBabylonService babylon = queryContext.getUxBabylonService();

            // The header keys are passed to `UxTableHeaders.create` along with the translation
            // service, in the same order as the cells added in `createRow`.
            UxTableHeaders header = UxTableHeaders.create(babylon,
                    "name",
                    "description",
                    "type");

            // The filter keys "name" and "description" each take their value from the matching
            // getter on the data source.
            UxFilterMetas filterMetas = new UxFilterMetas(
                    new UxFilterMeta<IOlapBuilderDataSource>("name", babylon.translate("filterDataSourceName"), IOlapBuilderNamedDef::getName),
                    new UxFilterMeta<IOlapBuilderDataSource>("description", babylon.translate("filterDataSourceDescription"), IOlapBuilderDataSource::getDescription));

            // Free-text search matches on the data source name only, not on the description.
            UxTableRowSearcher<IOlapBuilderDataSource> searcher = new UxTableRowSearcher<IOlapBuilderDataSource>() {
                @Override
                public boolean isAccepting(IOlapBuilderDataSource row, String searchText) {
                    return isContaining(searchText, row.getName());
                }
            };

            List<IOlapBuilderDataSource> dataSources_ = schema.getSortedDataSources(lock);
            // Filtering runs on the list already sorted by the schema, before any row is built.
            List<IOlapBuilderDataSource> dataSources = filter(tableOptions, searcher, filterMetas, dataSources_);

            // The count is taken after filtering: 10 data sources with 3 matching the search give
            // 3.
            int totalRowCount = dataSources.size();
            // Options missing from the request are taken from defaults built on the "name" column,
            // ascending order, the first page and the filtered count.
            UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions,
                    UxTableOptions.createForFirstPageWithDefaults(queryContext.getApi(), "name", UxTableSortType.asc, totalRowCount));

            List<UxTableRow> rows = new ArrayList<>();

            for (IOlapBuilderDataSource dataSource : dataSources) {
                rows.add(createRow(queryContext, schemaId, dataSource));
            }
            UxTable table = UxTable.create(options, header, rows);

            // The searcher was assigned just above, so the first argument is true here.
            UxTableMeta tableMeta = new UxTableMeta(searcher != null, filterMetas);

            return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
        });
    }

    /**
     * Cells are added in header order: name, description, type.
     */
    private static UxTableRow createRow(UxQueryContext context, UxSchemaId schemaId, IOlapBuilderDataSource dataSource) {
        List<UxTableCell> cells = new ArrayList<>();

        // Each name cell carries a full use case with actions. Building it reads the schema again
        // per row to find the data source's kind.
        UxUseCase useCase = UxDataSourceQueryMeta.createUseCase(context, schemaId, dataSource.getName(), null);
        cells.add(new UxTableCell(dataSource.getName(), useCase));
        cells.add(new UxTableCell(dataSource.getDescription()));

        UxBabylonService babylon = context.getUxBabylonService();
        // JDBC sources show the translated caption of their driver type. Every other kind shows
        // the translation of its type id.
        if (dataSource instanceof OlapBuilderJdbcDataSource) {
            OlapBuilderJdbcDataSource jdbcDataSource = (OlapBuilderJdbcDataSource) dataSource;
            cells.add(new UxTableCell(babylon.translateEnumCaption(OlapBuilderDriverType.class, jdbcDataSource.getDbType().name())));
        } else {
            cells.add(new UxTableCell(babylon.translate(dataSource.getTypeId())));
        }

        return new UxTableRow(cells);
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // The reply is attached to the data source list use case of this schema.
        reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.DataSources, schemaId));
    }
}
