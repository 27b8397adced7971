/*
 * Runs a full read of one data table or data view of a persistent schema and reports how many rows
 * it produced and at what rate. The query carries either a table path name or a view name, as set
 * by its two constructors. Execution reads a clone of the schema, resolves the table or view under
 * the lock it is handed, streams every row through a counting callback and turns the count and
 * elapsed time into a translated status message.
 */
package rallemex.iccube.ux.builder.queries.datatable.process;

import rallemex.common.utils.CdMutableInt;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.builder.OlapBuilderConnectionPool;
import rallemex.iccube.builder.executor.common.OlapBuilderTableHelper;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.builder.model.UxBuilderTableReference;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionStatus;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxProcessTableQuery extends UxSchemaBuilderQuery {

    /**
     * Set only by the table constructor; when present it is used and the view name is not
     * consulted.
     */
    @Nullable
    private final UxBuilderTablePathName tableName;
    @Nullable
    private final String viewName;

    // ----------------------------------------------------------------------------------------------------------------

    public UxProcessTableQuery(UxQueryMeta meta, OlapRequestId requestId,
                               UxSchemaId schemaId, UxBuilderTablePathName tableName) {
        super(meta, requestId, schemaId);

        this.tableName = tableName;
        viewName = null;
    }

    public UxProcessTableQuery(UxQueryMeta meta, OlapRequestId requestId,
                               UxSchemaId schemaId, String viewName) {
        super(meta, requestId, schemaId);

        tableName = null;
        this.viewName = viewName;
    }

    // ----------------------------------------------------------------------------------------------------------------

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        final UxBabylonService babylon = queryContext.getUxBabylonService();

        // With neither name usable nothing is read and the reply still succeeds, reporting zero
        // rows.
        if ((tableName == null) && CdStringUtils.isNullOrBlank(viewName)) {
            return UxReply.actionSuccess(new UxActionStatus(babylon.translate("readTableDoneNone", 0)));
        }

        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

        return service.readSchemaClone(schemaId, -1, (lock, schema) -> {
            IOlapBuilderTabularDataDef table;

            if (tableName != null) {
                final UxBuilderTableReference tableRef = schema.getDataTable(lock, tableName);
                if (tableRef != null) {
                    // The reference's data source is attached to the table before the table is
                    // read.
                    tableRef.table.setDataSource(tableRef.dataSource);
                    table = tableRef.table;
                } else {
                    // An unknown table name falls through to the not-found reply below.
                    table = null;
                }
            } else {
                table = schema.getDataViewByName(lock, viewName);
            }

            if (table != null) {
                final long startMS = System.currentTimeMillis();
                OlapLoggers.UX_REQUEST.info("[UX] table [" + table.getName() + "] read started");

                final int rowCount = readTable(queryContext, lock, schema, table);

                final long endMS = System.currentTimeMillis();
                final long elapsedMS = endMS - startMS;
                // Rows per second, e.g. 5000 rows read in 2000 ms gives 1000.0 * 5000 / 2000 =
                // 2500; the value is truncated to int before being stored.
                final long rowSec = (int) (1000.0 * rowCount / elapsedMS);
                OlapLoggers.UX_REQUEST.info("[UX] table [" + table.getName() + "] read completed" +
                        " [" + CdTimeUtils.formatMillis(elapsedMS) + "]");

                return UxReply.actionSuccess(new UxActionStatus(babylon.translate("readTableDone",
                        CdStringUtils.formatNice(rowCount), CdStringUtils.formatNice(rowSec))));
            }

            // neither the table nor the view could be found
            return UxReply.actionSuccess(new UxActionStatus(babylon.translate("readTableDoneNone", 0)));
        });
    }

    private static int readTable(UxQueryContext context, UxBuilderSchemaLock lock,
                                 UxBuilderSchema schema, IOlapBuilderTabularDataDef table) {
        // A fresh connection pool serves this one read and is closed in the finally block even
        // when the read throws.
        OlapBuilderConnectionPool connectionPool = new OlapBuilderConnectionPool();

        try {
            // The count lives in a mutable holder because the row lambda cannot reassign a local
            // variable.
            final CdMutableInt count = new CdMutableInt(0);

            OlapBuilderTableHelper.readTabularData(context.getOlapEngineRequestContext(),
                    context.getBuilderSnapshot(), connectionPool, schema.getDefinition(lock), table, row -> {
                        // The callback only counts rows and returns true for each one; row
                        // contents are not kept.
                        count.value += 1;

                        return true;
                    });

            return count.value;
        } finally {
            connectionPool.close();
        }
    }

}
