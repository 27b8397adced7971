package rallemex.iccube.builder.executor.common;

import rallemex.iccube.builder.OlapBuilderConnectionPool;
import rallemex.iccube.builder.OlapBuilderReferenceSolver;
import rallemex.iccube.builder.OlapBuilderSchemaMain;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderSchemaDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTableRow;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTableRow;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTableRows;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderBaseDataView;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderViewCycleDetector;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the rows of the tables and views of a schema definition (browsing, export, processing):
 * the values of the selected columns, converted to the type of the columns.
 */
public class OlapBuilderTableHelper {

    /**
     * Receives the rows; returns false to stop reading.
     */
    @FunctionalInterface
    public interface TableRowConsumer {
        boolean onRow(IOlapBuilderTableRow row);
    }

    private OlapBuilderTableHelper() {
    }

    public static void readTabularData(OlapEngineRequestContext context, @Nullable String snapshot, OlapBuilderConnectionPool connectionPool,
                                       IOlapBuilderSchemaDef schema, IOlapBuilderTabularDataDef data, TableRowConsumer consumer) {
        readTabularData(context, snapshot, connectionPool, schema, data, consumer, -1);
    }

    /**
     * Reads at most limit rows (all of them when not positive).
     */
    public static void readTabularData(OlapEngineRequestContext context, @Nullable String snapshot, OlapBuilderConnectionPool connectionPool,
                                       IOlapBuilderSchemaDef schema, IOlapBuilderTabularDataDef data, TableRowConsumer consumer, int limit) {
        final List<IOlapBuilderDataColumnDef> columns = data.getSelectedColumns();
        final int[] count = new int[1];
        readConverted(context.asRuntimeContext(), connectionPool, schema, data, values -> {
            if (limit > 0 && count[0] >= limit) {
                return false;
            }
            count[0]++;
            return consumer.onRow(new OlapBuilderBaseDataTableRow(columns, values));
        });
    }

    /**
     * One page (pageNumber from 1) of the rows; with convertValues the values are converted to the
     * type of the columns, else they are as read.
     */
    public static OlapBuilderBaseDataTableRows browseTabularData(OlapEngineRequestContext context, @Nullable String snapshot, OlapBuilderConnectionPool connectionPool,
                                                                 IOlapBuilderSchemaDef schema, IOlapBuilderTabularDataDef data, boolean convertValues,
                                                                 int pageSize, int pageNumber) {
        final OlapBuilderBaseDataTableRows rows = new OlapBuilderBaseDataTableRows(data.getSelectedColumns());
        final int first = Math.max(0, pageNumber - 1) * pageSize;
        final int[] index = new int[1];
        final OlapBuilderBaseDataTable.RowConsumer consumer = values -> {
            if (index[0]++ >= first) {
                rows.addRow(values);
            }
            return index[0] < first + pageSize;
        };
        if (convertValues) {
            readConverted(context.asRuntimeContext(), connectionPool, schema, data, consumer);
        } else {
            readSelected(context.asRuntimeContext(), connectionPool, schema, data, consumer);
        }
        return rows;
    }

    /**
     * The rows of the data (values of its selected columns, converted to their type).
     */
    static void readConverted(OlapRuntimeContext context, OlapBuilderConnectionPool connectionPool, IOlapBuilderSchemaDef schema,
                              IOlapBuilderTabularDataDef data, OlapBuilderBaseDataTable.RowConsumer consumer) {
        final List<IOlapBuilderDataColumnDef> columns = data.getSelectedColumns();
        readSelected(context, connectionPool, schema, data, values -> {
            final List<Object> converted = new ArrayList<>(values.size());
            for (int ii = 0; ii < values.size(); ii++) {
                final IOlapBuilderDataColumnDef column = columns.get(ii);
                converted.add(column.getType().getTypeConverter().toJavaNativeValue(column.getName(), values.get(ii)));
            }
            return consumer.onRow(converted);
        });
    }

    /**
     * The rows of the data: values (as read) of its selected columns.
     */
    static void readSelected(OlapRuntimeContext context, OlapBuilderConnectionPool connectionPool, IOlapBuilderSchemaDef schema,
                             IOlapBuilderTabularDataDef data, OlapBuilderBaseDataTable.RowConsumer consumer) {
        try {
            if (data instanceof OlapBuilderBaseDataView<?> view) {
                final OlapBuilderReferenceSolver solver = OlapBuilderSchemaMain.createReferenceSolver(new OlapBuilderErrorManager(true), schema);
                view.solveReferences(solver, new OlapBuilderViewCycleDetector());
                final int[] selected = selectedPositions(view.getAllColumns());
                view.readRows((input, inputConsumer) -> readConverted(context, connectionPool, schema, input, inputConsumer), values -> consumer.onRow(project(values, selected)));
            } else {
                final OlapBuilderBaseDataTable<?> table = (OlapBuilderBaseDataTable<?>) data;
                final IOlapBuilderConnection connection = connectionPool.getOrCreateOpenedConnection(context, table.getDataSource());
                final int[] selected = selectedPositions(table.getAllColumns());
                table.readRows(context, connection, -1, values -> consumer.onRow(project(values, selected)));
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IllegalStateException("could not read the table [" + data.getName() + "] : " + ex.getMessage(), ex);
        }
    }

    private static int[] selectedPositions(List<IOlapBuilderDataColumnDef> columns) {
        final List<Integer> positions = new ArrayList<>();
        for (int pos = 0; pos < columns.size(); pos++) {
            if (columns.get(pos).isSelected()) {
                positions.add(pos);
            }
        }
        return positions.stream().mapToInt(Integer::intValue).toArray();
    }

    private static List<Object> project(List<Object> values, int[] positions) {
        final List<Object> projected = new ArrayList<>(positions.length);
        for (int pos : positions) {
            projected.add(pos < values.size() ? values.get(pos) : null);
        }
        return projected;
    }
}
