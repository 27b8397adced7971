/*
 * Compares the data tables of builder data sources with what their connections now report and
 * turns the differences into a UxDataSourcesRefresh, or null when nothing changed. refresh picks
 * one table, one data source or every data source of the schema. Each data source path opens one
 * connection, refreshes its cached entities, then calls refreshTable for each table over that same
 * connection and closes it in a finally block. refreshTable checks that the table still exists,
 * then refreshColumns rediscovers its columns, classifies each as added, updated or deleted, and
 * replaces the table's columns with the discovered list.
 */
package rallemex.iccube.ux.builder.queries.datatable.refresh;

import rallemex.iccube.builder.errors.OlapBuilderError;
import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.model.status.OlapBuilderDataColumnRefreshStatus;
import rallemex.iccube.builder.model.status.OlapBuilderDataTableRefreshStatus;
import rallemex.iccube.builder.model.status.OlapBuilderRefreshStatusKind;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.common.validation.UxValidationMessage;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class UxRefreshTableHelper {
    private UxRefreshTableHelper() {
    }

    @Nullable
    public static UxDataSourcesRefresh refresh(UxQueryContext queryContext,
                                               UxBuilderSchemaLock lock,
                                               UxBuilderSchema schema,
                                               @Nullable IOlapBuilderDataSource dataSource,
                                               @Nullable IOlapBuilderDataTableDef table) {
        // A table is refreshed through its data source's connection, so asking for a table without
        // a data source is a caller error.
        if (table != null && dataSource == null) {
            throw new RuntimeException("internal error: missing data source for table [" + table.getName() + "]");
        }

        if (table != null) {
            //  refresh single table
            IOlapBuilderConnection connection = dataSource.createConnection(queryContext.asRuntimeContext(), true);
            try {
                connection.open(queryContext.asRuntimeContext());

                // Cached entities are refreshed before the table, over the same open connection; a
                // true result is reported even when the table itself is unchanged.
                boolean changedPersistency = dataSource.refreshCachedEntities(connection);
                UxTableRefresh status = refreshTable(queryContext, connection, lock, schema, dataSource, table);
                // Returning from inside the try still closes the connection in the finally block;
                // when neither changed, control falls through to the final null.
                if (changedPersistency || status != null) {
                    return UxDataSourcesRefresh.create(queryContext.getUxBabylonService(), UxDataSourceRefresh.create(queryContext.getUxBabylonService(), dataSource.getName(), status, changedPersistency));
                }
            } finally {
                connection.close();
            }
        } else if (dataSource == null) {
            //  refresh all tables for all data sources
            return refreshDataSources(queryContext, lock, schema, schema.getDataSources(lock));
        } else {
            //  refresh all tables for single data source
            UxDataSourceRefresh status = refreshDataSource(queryContext, lock, schema, dataSource);
            if (status != null) {
                return UxDataSourcesRefresh.create(queryContext.getUxBabylonService(), status);
            }
        }

        return null;
    }

    @Nullable
    private static UxDataSourcesRefresh refreshDataSources(UxQueryContext context,
                                                           UxBuilderSchemaLock  lock,
                                                           UxBuilderSchema schema,
                                                           List<IOlapBuilderDataSource> dataSources) {
        // Data sources with nothing to report are dropped, so a schema where nothing changed
        // yields null rather than an empty report.
        List<UxDataSourceRefresh> status = new ArrayList<>();
        for (IOlapBuilderDataSource dataSource : dataSources) {
            UxDataSourceRefresh dataSourceStatus = refreshDataSource(context, lock, schema, dataSource);
            if (dataSourceStatus != null) {
                status.add(dataSourceStatus);
            }
        }

        if (!status.isEmpty()) {
            return UxDataSourcesRefresh.create(context.getUxBabylonService(), status);
        }

        return null;
    }

    @Nullable
    private static UxDataSourceRefresh refreshDataSource(UxQueryContext  context,
                                                         UxBuilderSchemaLock lock,
                                                         UxBuilderSchema schema,
                                                         IOlapBuilderDataSource dataSource) {
        List<UxTableRefresh> status = new ArrayList<>();
        // One connection serves the cache refresh and every table of this data source, and it is
        // closed even when a table refresh throws.
        IOlapBuilderConnection connection = dataSource.createConnection(context.asRuntimeContext(), true);
        try {
            connection.open( context.asRuntimeContext());

            boolean changedPersistency = dataSource.refreshCachedEntities(connection);
            List<IOlapBuilderDataTableDef> tables = dataSource.getTables();
            for (IOlapBuilderDataTableDef table : tables) {
                UxTableRefresh tableStatus = refreshTable(context, connection, lock,  schema, dataSource, table);
                if (tableStatus != null) {
                    status.add(tableStatus);
                }
            }

            // A persistency change alone is enough to report the data source, in which case its
            // table list is empty.
            if (!changedPersistency && status.isEmpty()) {
                return null;
            }

            return UxDataSourceRefresh.create(context.getUxBabylonService(), dataSource.getName(), status, changedPersistency);
        } finally {
            connection.close();
        }
    }

    @Nullable
    private static UxTableRefresh refreshTable(UxQueryContext  context,
                                               IOlapBuilderConnection connection,
                                               UxBuilderSchemaLock  lock,
                                               UxBuilderSchema  schema,
                                               IOlapBuilderDataSource dataSource,
                                               IOlapBuilderDataTableDef table) {
        if (OlapLoggers.UX_REQUEST.isDebugEnabled()) {
            OlapLoggers.UX_REQUEST.debug("[UX] table [" + table.getName() + "] [" + dataSource.getName() + "] refreshing...");
        }

        // Binds the table to the data source being refreshed before the existence check and column
        // discovery run.
        table.setDataSource(dataSource);

        // A missing table is reported as a TABLE_MISSING error entry rather than null, so it makes
        // both isUpdated and hasError true upstream.
        if (!isTableExist(connection, table)) {
            if (OlapLoggers.UX_REQUEST.isDebugEnabled()) {
                OlapLoggers.UX_REQUEST.debug(" -- missing");
            }
            return UxTableRefresh.create(context.getUxBabylonService(), table.getName(), UxUtils.setupValidationMessage(context, context.getOlapBabylonService(), OlapBuilderError.create(OlapBuilderErrorCode.TABLE_MISSING)));
        }

        OlapBuilderErrorManager errManager = new OlapBuilderErrorManager( true);
        try {
            errManager.pushContext(schema.getFactory());
            errManager.pushContext(dataSource);

            // refreshColumns needs an OlapBuilderBaseDataTable; any other table kind yields null
            // and so is left out of the report.
            if (!(table instanceof OlapBuilderBaseDataTable)) {
                return null;
            }

            return refreshColumns(context, errManager, connection, (OlapBuilderBaseDataTable) table);
        } catch (OlapBuilderErrorException ex) {
            OlapLoggers.UX_REQUEST.error("[UX] table [" + table.getName() + "] refresh error", ex);
            UxValidationMessage message  = UxUtils.setupValidationMessage(context, context.getOlapBabylonService(), ex.getError());
            return UxTableRefresh.create(context.getUxBabylonService(), table.getName(), message);
        }
    }

    /**
     * Existence is only checked when the data source can list its tables and the table was
     * discovered there; every other table is assumed to exist.
     */
    private static boolean isTableExist(IOlapBuilderConnection connection, IOlapBuilderDataTableDef table) {
        OlapBuilderBaseDataSource datasource = (OlapBuilderBaseDataSource) connection.getDataSource();
        if (datasource.isDiscoverTablesSupported() && table.isDiscoveredInDataSource()) {
            String fileName = table.getFileName();
            // The table's file name is matched against the listed names ignoring case, so a listed
            // SALES matches file name sales; a null file name never matches.
            List<String> tableNames = datasource.discoverAllTablesNames(connection, false, fileName);
            boolean found = false;
            for (String tableName : tableNames) {
                if (tableName.equalsIgnoreCase(fileName)) {
                    found = true;
                    break;
                }
            }
            return found;
        }
        return true;
    }

    @Nullable
    private static UxTableRefresh refreshColumns(UxQueryContext  context,
                                                 OlapBuilderErrorManager errorManager,
                                                 IOlapBuilderConnection connection,
                                                 OlapBuilderBaseDataTable table) {
        // Column entries are added to this status only when their status is not UNCHANGED, and
        // UxTableRefresh.create turns it into null if none are left.
        OlapBuilderDataTableRefreshStatus status = new OlapBuilderDataTableRefreshStatus( table.getName());
        List<IOlapBuilderDataColumnDef> newColumns = table.discoverAllColumnsForRefresh( context.asRuntimeContext(), connection, errorManager);
        // When discovery returns null the table keeps its current columns and no column is
        // reported.
        if (newColumns != null) {
            for (int newColumnPos = 0; newColumnPos < newColumns.size(); newColumnPos++) {
                IOlapBuilderDataColumnDef newColumn = newColumns.get(newColumnPos);
                OlapBuilderDataColumnRefreshStatus columnStatus = new OlapBuilderDataColumnRefreshStatus(newColumn.getName());
                // A matched old column is passed to updateFrom together with columnStatus, which
                // may change its status; an unmatched column is marked ADDED and selected by
                // default.
                IOlapBuilderDataColumnDef column = table.lookupColumn(newColumn);
                if (column != null) {
                    newColumn.updateFrom(column, columnStatus);
                    if (OlapLoggers.UX_REQUEST.isDebugEnabled()) {
                        OlapLoggers.UX_REQUEST.debug(" -- column (u) [" + newColumn.getName() + "] " + columnStatus.getStatus());
                    }
                } else {
                    columnStatus.setStatus(OlapBuilderRefreshStatusKind.ADDED);
                    newColumn.setSelected(true);
                    if (OlapLoggers.UX_REQUEST.isDebugEnabled()) {
                        OlapLoggers.UX_REQUEST.debug(" -- column (a) [" + newColumn.getName() + "] " + columnStatus.getStatus());
                    }
                }

                // A column whose content is unchanged still counts as UPDATED when position
                // matters and its index moved; for example old position 2 and new index 0 record a
                // change from pos:2 to pos:0.
                if (column != null && columnStatus.getStatus() == OlapBuilderRefreshStatusKind.UNCHANGED) {
                    if (table.isColumnPositionRelevant()) {
                        Integer columnPos = table.lookupColumnPosition(newColumn);
                        if (columnPos != null && !(columnPos == newColumnPos)) {
                            columnStatus.setStatus(OlapBuilderRefreshStatusKind.UPDATED);
                            columnStatus.setTypeFrom("pos:" + columnPos);
                            columnStatus.setTypeTo("pos:" + newColumnPos);
                        }
                    }
                }

                if (columnStatus.getStatus() != OlapBuilderRefreshStatusKind.UNCHANGED) {
                    status.addColumnStatus(columnStatus);
                }
            }

            // Deleted columns are the old columns that no longer match any new one, by name
            // ignoring case (as lookupColumn matches them).
            List<IOlapBuilderDataColumnDef> deletedColumns = new ArrayList<>(table.getAllColumns());
            // Old columns with a null name are never removed here, so they are reported as
            // deleted; for example old A, b against new B, C reports A deleted, while C was
            // already marked added above.
            deletedColumns.removeIf(old -> old.getName() != null && newColumns.stream().anyMatch(c -> old.getName().equalsIgnoreCase(c.getName())));
            for (IOlapBuilderDataColumnDef column : deletedColumns) {
                OlapBuilderDataColumnRefreshStatus columnStatus = new OlapBuilderDataColumnRefreshStatus(column.getName());
                columnStatus.setStatus(OlapBuilderRefreshStatusKind.DELETED);
                if (OlapLoggers.UX_REQUEST.isDebugEnabled()) {
                    OlapLoggers.UX_REQUEST.debug(" -- column (d) [" + column.getName() + "] " + columnStatus.getStatus());
                }
                status.addColumnStatus(columnStatus);
            }

            // Must run after the loop and the deleted list, which both compare against the table's
            // current columns.
            table.resetColumns(newColumns);
        }

        // The result is null when no column changed, so an untouched table does not appear in the
        // report.
        return UxTableRefresh.create(context.getUxBabylonService(),  status);
    }
}
