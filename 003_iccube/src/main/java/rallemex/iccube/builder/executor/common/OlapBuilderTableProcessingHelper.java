package rallemex.iccube.builder.executor.common;

import rallemex.iccube.builder.OlapBuilderConnectionPool;
import rallemex.iccube.builder.OlapBuilderContext;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.def.IOlapBuilderSchemaDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTableRowListener;
import rallemex.iccube.builder.model.impl.OlapBuilderSchema;
import rallemex.iccube.builder.model.impl.reportquery.OlapReportQueryContext;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTableRow;
import rallemex.iccube.common.executor.OlapThreadPoolExecutorTaskSchedulingPolicy;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import java.util.List;

/**
 * Processes (reads) tables and hands their rows to the listeners registered on them (schema
 * localization, SQL results...).
 */
public class OlapBuilderTableProcessingHelper {

    private OlapBuilderTableProcessingHelper() {
    }

    public static void processTables(OlapBuilderContext context, OlapBuilderConnectionPool connectionPool,
                                     OlapThreadPoolExecutorTaskSchedulingPolicy policy, List<IOlapBuilderDataTableDef> tables) {
        process(context.getRequestContext().asRuntimeContext(), connectionPool, new OlapBuilderSchema(), tables);
    }

    public static void processTables(OlapReportQueryContext context, OlapBuilderConnectionPool connectionPool,
                                     OlapThreadPoolExecutorTaskSchedulingPolicy policy, List<IOlapBuilderDataTableDef> tables) {
        process(context.getRequestContext().asRuntimeContext(), connectionPool, context.getSchema(), tables);
    }

    /**
     * The tables are read one after the other (the scheduling policy orders dependent tasks, and
     * tables do not depend on each other).
     */
    private static void process(OlapRuntimeContext context, OlapBuilderConnectionPool connectionPool, IOlapBuilderSchemaDef schema,
                                List<IOlapBuilderDataTableDef> tables) {
        for (IOlapBuilderDataTableDef table : tables) {
            final List<IOlapBuilderTableRowListener> listeners = ((OlapBuilderBaseDataTable<?>) table).getListeners();
            final List<IOlapBuilderDataColumnDef> columns = table.getSelectedColumns();
            OlapBuilderTableHelper.readConverted(context, connectionPool, schema, table, values -> {
                final OlapBuilderBaseDataTableRow row = new OlapBuilderBaseDataTableRow(columns, values);
                for (IOlapBuilderTableRowListener listener : listeners) {
                    listener.onRow(table, row);
                }
                return true;
            });
        }
    }
}
