/*
 * Reads rows of a schema table or data view and turns them into a UxTablePage of headers and
 * string cells. A query holds either a table path name or a view name; execution resolves it
 * inside a read of a schema clone and calls browse, which fetches page 1 of 1,000 rows through
 * browseTablePage and adds a TablePage action carrying the data id, page size and page number.
 * browse and browseTablePage are static so UxTableBrowseExQuery and UxTablePageQuery reuse them:
 * the first for its discovered table, the second for later page requests by UUID.
 */
package rallemex.iccube.ux.builder.queries.datatable.browse;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.OlapBuilderConnectionPool;
import rallemex.iccube.builder.executor.common.OlapBuilderTableHelper;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTableRow;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTableRows;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxResultDockName;
import rallemex.iccube.ux.UxResultDockType;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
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

import org.jetbrains.annotations.Nullable;

public class UxTableBrowseQuery extends UxSchemaBuilderQuery {

    @Nullable
    private final UxBuilderTablePathName tableName;
    @Nullable
    private final String viewName;
    /**
     * Exactly one of tableName and viewName is set by each constructor; the other is null.
     */
    private boolean convertValues;

    public UxTableBrowseQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
                              UxBuilderTablePathName tableName, boolean convertValues) {
        super(meta, requestId, schemaId);
        this.tableName = tableName;
        this.viewName = null;
        this.convertValues = convertValues;
    }

    public UxTableBrowseQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
                              String viewName, boolean convertValues) {
        super(meta, requestId, schemaId);
        this.tableName = null;
        this.viewName = viewName;
        this.convertValues = convertValues;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
        throws UxBuilderSchemaServiceException
    {
        // With neither a table nor a non-blank view name, the reply is a success holding an empty
        // default page (page size 100, page 1) and no paging action, and the schema is not read.
        if ((this.tableName == null) && CdStringUtils.isNullOrBlank(this.viewName)) {
            return UxReply.actionSuccess(new UxTableBrowseReply(null, new UxTablePage()));
        }

        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.readSchemaClone(schemaId, -1, (lock, schema) -> {
            IOlapBuilderTabularDataDef data = getTabularData(lock, schema, this.tableName, this.viewName);
            // getTabularData returns null when the name does not resolve; that case gets the
            // not-found reply instead of a browse.
            if (data == null) {
                return this.replyTabularDataNotFound(queryContext, this.tableName, this.viewName);
            }
            return browse(queryContext, lock, schema, schemaId, data, this.convertValues);
        });
    }

    public static UxReply browse(UxQueryContext queryContext, UxBuilderSchemaLock lock, UxBuilderSchema schema,
                                 UxSchemaId schemaId, IOlapBuilderTabularDataDef data, boolean convertValues)
    {
        // The first browse always asks for page 1 with a page size of 1,000.
        int pageSize = 1_000;
        int pageNumber = 1;
        try {
            UxTablePage page = browseTablePage(queryContext, lock, schema, data, convertValues, pageSize, pageNumber);
            // The action is built with the same page size and number as the page just read, and
            // with the data id so a TablePage request can find the table or view again by UUID.
            UxAction nextPage = UxTablePageQueryMeta.createAction(queryContext, schemaId, data.getId(), convertValues, pageSize, pageNumber);
            UxResultDockName dockName = new UxResultDockName(UxResultDockType.TABLE_BROWSE, data.getId(), data.getName());
            return UxReply.actionSuccess(new UxTableBrowseReply(nextPage, page), dockName);
        }
        catch (Exception ex) {
            OlapLoggers.BUILDER.error("Error while browsing the table", ex);
            return UxReply.error(ex.getMessage());
        }
    }

    public static UxTablePage browseTablePage(UxQueryContext context, UxBuilderSchemaLock lock, UxBuilderSchema schema,
                                              IOlapBuilderTabularDataDef table, boolean convertValues,
                                              int pageSize, int pageNumber)
    {
        // A new connection pool is opened for each page and closed in the finally block, whether
        // browsing succeeds or throws.
        OlapBuilderConnectionPool connectionPool = new OlapBuilderConnectionPool();
        try {
            OlapBuilderBaseDataTableRows info = OlapBuilderTableHelper.browseTabularData(context.getOlapEngineRequestContext(),
                context.getBuilderSnapshot(), connectionPool, schema.getDefinition(lock), table, convertValues, pageSize, pageNumber);

            List<UxTableHeader> headers = new ArrayList<>();
            // One header per column returned by the browse, in the column order of the result.
            for (IOlapBuilderDataColumnDef column : info.getColumns()) {
                headers.add(new UxTableHeader(context.getUxBabylonService(), column));
            }

            List<UxTableRow> rows = new ArrayList<>();
            // Each row becomes a UxTableRow whose cells keep the order of row.values(); for
            // example 3 rows of 2 values give 3 rows of 2 cells.
            for (OlapBuilderBaseDataTableRow row : info.getRows()) {
                List<UxTableCell> cells = new ArrayList<>();
                for (String value : row.values()) {
                    cells.add(new UxTableCell(value));
                }
                rows.add(new UxTableRow(cells));
            }

            UxTable data = UxTable.create(new UxTableHeaders(headers.toArray(new UxTableHeader[headers.size()])), rows);
            return new UxTablePage(pageSize, pageNumber, data);
        }
        finally {
            connectionPool.close();
        }
    }

}
