/*
 * Exports sample data from a schema's data source as an Excel workbook that is returned as a file
 * attachment. Inside a schema read, the query finds the named data source and opens a pooled
 * connection. It lists the table names, discovers each table's columns and browses up to a row
 * limit. It then writes one sheet per table that has rows. Data sources that cannot discover
 * tables get a single sheet holding a message. Builder errors are returned as validation errors
 * instead of a file.
 */
package rallemex.iccube.ux.builder.queries.datasource.discoverds;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.OlapBuilderConnectionPool;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.executor.common.OlapBuilderTableHelper;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTableRow;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTableRows;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentExReply;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.utils.UxUtils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jetbrains.annotations.Nullable;

public class UxDiscoverDataSourceQuery extends UxSchemaBuilderQuery {

    private final String dataSourceName;
    /**
     * Passed unchanged to discoverAllTablesNames together with filterTables, so any table
     * filtering happens there.
     */
    private final boolean filterSystemTables;
    private final @Nullable String filterTables;
    /**
     * Null means the default limit of 100 rows per table, applied when the table is browsed.
     */
    private final Integer maxRows;

    public UxDiscoverDataSourceQuery(final UxQueryMeta meta, final OlapRequestId requestId, final UxSchemaId schemaId, final String dataSourceName, final boolean filterSystemTables,
            final @Nullable String filterTables, final @Nullable Integer maxRows) {
        super(meta, requestId, schemaId);
        this.dataSourceName = dataSourceName;
        this.filterSystemTables = filterSystemTables;
        this.filterTables = filterTables;
        this.maxRows = maxRows;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(final UxQueryContext queryContext) {
        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // The lambda's return value becomes the reply, so every branch inside it must return a
        // UxReply or throw.
        return service.readSchema(schemaId, -1,
                (lock, schema) -> {
                    final IOlapBuilderDataSource dataSource = schema.getDataSource(lock, dataSourceName);
                    // An unknown data source name stops the query with a builder wizard error
                    // rather than returning an empty workbook.
                    if (dataSource == null) {
                        throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_DS_WIZARD_ERROR, "missing data source [" + dataSourceName + "]"));
                    }
                    // The workbook is created before the type check. A data source that is not an
                    // OlapBuilderBaseDataSource skips both branches and is returned as a workbook
                    // with no sheets.
                    final XSSFWorkbook wb = new XSSFWorkbook();
                    if (dataSource instanceof final OlapBuilderBaseDataSource ds) {
                        if (ds.isDiscoverTablesSupported()) {
                            IOlapBuilderConnection conn = null;
                            try {
                                // connection pool with already open connections
                                //
                                final OlapRuntimeContext rContext = queryContext.asRuntimeContext();
                                final OlapBuilderConnectionPool connectionPool = new OlapBuilderConnectionPool();
                                // The same pool is passed to browseTabularData for every table, so
                                // table browsing works from this pool.
                                conn = connectionPool.getOrCreateOpenedConnection(rContext, dataSource);

                                // conn starts as null and is reassigned, so it cannot be captured
                                // by the forEach lambda; con is the effectively final copy used
                                // there.
                                final IOlapBuilderConnection con = conn;
                                conn.open(rContext);

                                // Table discovery needs the connection opened on the line above.
                                final List<String> tableNames = ds.discoverAllTablesNames(conn, filterSystemTables, filterTables);

                                final OlapBuilderErrorManager errorManager = new OlapBuilderErrorManager(true);
                                // Each table name is handled in turn. A builder error thrown for
                                // any table aborts the whole loop and reaches the catch below, so
                                // no partial workbook is returned.
                                tableNames.forEach(tableName -> {
                                    //
                                    // create table instance with all columns
                                    //
                                    final OlapBuilderBaseDataTable table = ds.createEmptyDiscoverTable(tableName);
                                    // Columns are discovered and set on the table before browsing,
                                    // because browsing reads the table's column definitions.
                                    table.resetColumns(table.discoverAllColumns(rContext, con, errorManager));
                                    table.setDataSource(dataSource);

                                    //
                                    // browse table data
                                    //
                                    final OlapBuilderBaseDataTableRows info = OlapBuilderTableHelper.browseTabularData(queryContext.getOlapEngineRequestContext(),
                                            queryContext.getBuilderSnapshot(), connectionPool, schema.getDefinition(lock), table, false, maxRows == null ? 100 : maxRows, 1);
                                    // Tables that return no rows get no sheet at all.
                                    if (!info.getRows().isEmpty()) {
                                        // Sheet names are derived from table names, made safe
                                        // for Excel and suffixed when already taken.
                                        final XSSFSheet wsheet = wb.createSheet(sheetName(wb, tableName));
                                        // Row 0 holds the column names, so data row r is written
                                        // to sheet row r + 1; for example, the first browsed row
                                        // (r = 0) lands on sheet row 1.
                                        XSSFRow wrow = wsheet.createRow(0);
                                        for (int c = 0; c < info.getColumns().size(); c++) {
                                            final IOlapBuilderDataColumnDef col = info.getColumns().get(c);
                                            wrow.createCell(c).setCellValue(col.getName());
                                        }
                                        for (int r = 0; r < info.getRows().size(); r++) {
                                            final OlapBuilderBaseDataTableRow row = info.getRows().get(r);
                                            wrow = wsheet.createRow(r + 1);
                                            // Cells follow the row's value count, and each value
                                            // is matched to the column at the same index.
                                            for (int c = 0; c < row.values().size(); c++) {
                                                final XSSFCell cell = wrow.createCell(c);
                                                final String value = row.values().get(c);
                                                final IOlapBuilderDataColumnDef col = info.getColumns().get(c);
                                                // Numbers are stored as doubles, DATE and DATETIME
                                                // values are converted from Joda types through an
                                                // Instant into the JVM's default time zone, and
                                                // every other type is written as its raw string.
                                                if (col.getType().isNumber()) {
                                                    final Number number = (Number) col.getType().getTypeConverter().toJavaNativeValue(col.getName(), (Object) value);
                                                    cell.setCellValue(number.doubleValue());
                                                } else if (col.getType() == OlapBuilderInputType.DATE) {
                                                    final org.joda.time.LocalDate date = (org.joda.time.LocalDate) col.getType().getTypeConverter().toJavaNativeValue(col.getName(), (Object) value);
                                                    cell.setCellValue(LocalDateTime.ofInstant(date.toDate().toInstant(), ZoneId.systemDefault()));
                                                } else if (col.getType() == OlapBuilderInputType.DATETIME) {
                                                    final org.joda.time.LocalDateTime date = (org.joda.time.LocalDateTime) col.getType().getTypeConverter().toJavaNativeValue(col.getName(), (Object) value);
                                                    cell.setCellValue(LocalDateTime.ofInstant(date.toDate().toInstant(), ZoneId.systemDefault()));
                                                } else {
                                                    cell.setCellValue(value);
                                                }
                                            }
                                        }
                                    }
                                });
                            } catch (final OlapBuilderErrorException ex) {
                                // The error is logged, and its CdError is turned into validation
                                // results for the client instead of an attachment.
                                OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder] datasource discover tables error", ex);
                                return UxReply.validationErrors(UxUtils.setupValidationResult(queryContext, queryContext.getOlapBabylonService(), ex.getError()));
                            } finally {
                                // conn stays null if getting it from the pool throws, so close is
                                // only called on a connection that was actually obtained.
                                if (conn != null) {
                                    conn.close();
                                }
                            }
                        } else {
                            // Still produces a readable file, with a single sheet whose cell A1
                            // explains why there is no data.
                            final XSSFSheet wsheet = wb.createSheet("Sheet");
                            wsheet.createRow(0).createCell(0).setCellValue("Discover Tables is not available for this data source");
                        }
                    }
                    // The file is named after the data source, for example sales.xlsx. The
                    // workbook is written and closed only when the attachment's output callback
                    // runs, after the schema read has returned.
                    return new UxAttachmentExReply(dataSourceName + ".xlsx", "application/vnd.ms-excel", out -> {
                        wb.write(out);
                        wb.close();
                    });
                });
    }

    /**
     * Returns a sheet name built from the table name that is unique within wb. Excel limits sheet
     * names to 31 characters, so the base is shortened to make room for the suffix.
     */
    private static String sheetName(final XSSFWorkbook wb, final String tableName) {
        final String base = WorkbookUtil.createSafeSheetName(tableName);
        String name = base;
        // Counts from 2, so a second table named Orders becomes "Orders (2)" and a third becomes
        // "Orders (3)". A 31-character base with suffix " (2)" (4 characters) is cut to 27
        // characters before the suffix is added.
        for (int i = 2; wb.getSheet(name) != null; i++) {
            final String suffix = " (" + i + ")";
            name = base.substring(0, Math.min(base.length(), 31 - suffix.length())) + suffix;
        }
        return name;
    }
}
