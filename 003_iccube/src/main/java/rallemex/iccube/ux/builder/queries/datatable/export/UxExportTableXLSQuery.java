/*
 * Streams a table or view of the schema into an .xlsx workbook that is returned as an attached
 * download. createAttachement sets the file name and MIME type and hands the reply's output stream
 * to exportTable. doExportTable reads rows one by one through a callback. Before the first row it
 * writes a bold header, then writes one spreadsheet row per data row through setCellValue. It
 * stops at Excel's row limit and marks the sheet when it does. The two date style fields are set
 * at the start of each export and read by setCellValue, so rows can only be written after those
 * styles exist.
 */
package rallemex.iccube.ux.builder.queries.datatable.export;

import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.builder.OlapBuilderConnectionPool;
import rallemex.iccube.builder.OlapBuilderSchemaMain;
import rallemex.iccube.builder.executor.common.OlapBuilderTableHelper;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTableRow;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentExReply;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class UxExportTableXLSQuery
		extends UxExportTableQuery
{
	// Date cell styles of the workbook being exported, created at the start of each export.
	private CellStyle dateStyle;
	private CellStyle dateTimeStyle;

	public UxExportTableXLSQuery(final UxQueryMeta meta,
			final OlapRequestId requestId,
			final UxSchemaId schemaId,
			final UxBuilderTablePathName tableName)
	{
		// Table-based export: the view name is null.
		super(meta, requestId, schemaId, tableName, null);
	}

	public UxExportTableXLSQuery(final UxQueryMeta meta,
			final OlapRequestId requestId,
			final UxSchemaId schemaId,
			final String viewName)
	{
		// View-based export: the table path is null.
		super(meta, requestId, schemaId, null, viewName);
	}

	@Override
	@NotNull
	UxAttachmentExReply createAttachement(final UxQueryContext queryContext,
			final UxBuilderSchemaLock lock,
			final UxBuilderSchema schema,
			final IOlapBuilderTabularDataDef data)
	{
		// For example, a table named Sales downloads as "Sales.xlsx"; the body is written by
		// exportTable into the stream the reply supplies.
		return new UxAttachmentExReply(data.getName() + ".xlsx",
				"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
				out -> exportTable(queryContext, out, lock, schema, data));
	}

	@Override
	void doExportTable(final UxQueryContext queryContext,
			final OutputStream out,
			final UxBuilderSchemaLock lock,
			final UxBuilderSchema schema,
			final IOlapBuilderTabularDataDef table,
			final SimpleFuture future)
	{
		if (table instanceof IOlapBuilderDataViewDef)
		{
			// We need to solve groups and restriction before exporting the query
			OlapBuilderSchemaMain.solveViewsColumnsBestEffortUI(true, schema.getDefinition(lock),
					(IOlapBuilderDataViewDef) table);
		}

		// SXSSF keeps only the last 100 rows in memory and flushes older ones out, so a large
		// table does not have to fit in the heap.
		final SXSSFWorkbook workbook = new SXSSFWorkbook(100);
		final SXSSFSheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(table.getName()));
		// Column widths must be tracked while rows are written, because flushed rows are no longer
		// available when autoSizeColumn runs at the end.
		sheet.trackAllColumnsForAutoSizing();
		dateStyle = dateStyle(workbook, "m/d/yy");
		dateTimeStyle = dateStyle(workbook, "m/d/yy h:mm");

		// The flag and counter are mutable holders because the row callback is a lambda and cannot
		// reassign local variables.
		final MutableBoolean isFirst = new MutableBoolean(true);
		final OlapBuilderConnectionPool connectionPool = new OlapBuilderConnectionPool();
		try
		{
			final List<IOlapBuilderDataColumnDef> columns = table.getSelectedColumns();
			final AtomicInteger rowCount = new AtomicInteger(0);
			// Excel's per-sheet row limit, header row included.
			final int EXCEL_MAX_ROWS = 1048576;

			// The last argument, 1,048,575, is the number of data rows that fit beside the header.
			OlapBuilderTableHelper.readTabularData(queryContext.getOlapEngineRequestContext(),
					queryContext.getBuilderSnapshot(), connectionPool, schema.getDefinition(lock), table,
					row -> {
						// Export was cancelled
						if (future.isCancelled())
						{
							// Thrown inside the callback to end the export. It is not an
							// IOException, so it is not caught below and leaves this method after
							// the finally block closes the pool.
							throw new RuntimeException(
									"The XLSX export of the table [" + table.getName() + "] has been cancelled");
						}

						// Security : Don't overload the Excel with too many rows
						if (rowCount.get() >= EXCEL_MAX_ROWS)
						{
							// The header counts as a row: after the header and 1,048,575 data rows
							// the counter reaches 1,048,576, and any further row is refused
							// without being written.
							return false;
						}

						// Print the header
						if (isFirst.booleanValue())
						{
							writeExcelHeader(sheet, columns);
							rowCount.incrementAndGet();
							isFirst.setValue(false);
						}

						// Print the row
						writeExcelRow(sheet, columns, row);
						rowCount.incrementAndGet();

						return true;
					}, EXCEL_MAX_ROWS - 1);

			// The file is too big. Need to add a warning.
			if (rowCount.get() >= EXCEL_MAX_ROWS)
			{
				// Reaching the limit means the sheet is full, e.g. 1 header plus 1,048,575 rows.
				// The warning becomes a note on cell A1, and the sheet name gets a " - CAPPED"
				// suffix.
				Comment comment = createComment(workbook, sheet,
						"WARNING: Limited version of the table. Capped at " + (EXCEL_MAX_ROWS - 1) + " rows");
				comment.setAddress(0, 0);
				// The sheet is renamed by index, which is looked up from its current name.
				workbook.setSheetName(workbook.getSheetIndex(sheet.getSheetName()), sheet.getSheetName() + " - CAPPED");
			}

			// Style the result
			sheet.createFreezePane(0, 1);
			// Freezing row 0 keeps the header visible while scrolling; the filter spans the header
			// cells from column 0 to the last selected column.
			sheet.setAutoFilter(new CellRangeAddress(0, 0, 0, columns.size() - 1));
			for (int i = 0; i < columns.size(); i++)
			{
				// This works on flushed rows only because all columns were tracked before the
				// first row was written.
				sheet.autoSizeColumn(i);
			}

			// Write the workbook to the output stream
			workbook.write(out);
			// Any error from closing is swallowed, since the workbook has already been written to
			// the stream.
			IOUtils.closeQuietly(workbook);
		}
		catch (IOException e)
		{
			// Only IOException is wrapped here, with its message appended after the table name.
			throw new RuntimeException(
					"The XLSX export of the table [" + table.getName() + "] generated an unexpected error : " +
							e.getLocalizedMessage());
		}
		finally
		{
			// The connection pool is closed on every path, including cancellation and write
			// errors.
			connectionPool.close();
		}
	}

	private static Comment createComment(final SXSSFWorkbook workbook,
			final SXSSFSheet sheet,
			final String message)
	{
		final CreationHelper factory = workbook.getCreationHelper();

		// When the comment box is visible, have it show in a 3 columns x 5 rows space
		final ClientAnchor anchor = factory.createClientAnchor();
		// The anchor only sizes the note box; the cell the note belongs to is set afterwards by
		// the caller with setAddress.
		anchor.setCol1(0);
		anchor.setRow1(0);
		anchor.setCol2(3);
		anchor.setRow2(5);

		// Create the comment and set the text+author
		final Drawing<?> drawing = sheet.createDrawingPatriarch();
		final Comment comment = drawing.createCellComment(anchor);
		comment.setString(factory.createRichTextString(message));
		comment.setAuthor("System");

		return comment;
	}

	private void writeExcelHeader(final Sheet sheet, final List<IOlapBuilderDataColumnDef> columns)
	{
		// The header goes in row 0, with one cell per selected column holding the column's name.
		final Row headerRow = sheet.createRow(0);
		for (int i = 0; i < columns.size(); i++)
		{
			final Cell cell = headerRow.createCell(i);
			cell.setCellValue(columns.get(i).getName());

			// A new style and bold font are created for every header cell.
			final CellStyle style = sheet.getWorkbook().createCellStyle();
			final Font font = sheet.getWorkbook().createFont();
			font.setBold(true);
			style.setFont(font);
			cell.setCellStyle(style);
		}
	}

	private void writeExcelRow(final Sheet sheet,
			final List<IOlapBuilderDataColumnDef> columns,
			final IOlapBuilderTableRow row)
	{
		// Appends below the last written row; with the header in row 0, the first data row lands
		// in row 1.
		final int rowNum = sheet.getLastRowNum() + 1;
		final Row excelRow = sheet.createRow(rowNum);

		for (int i = 0; i < columns.size(); i++)
		{
			final Cell cell = excelRow.createCell(i);
			final IOlapBuilderDataColumnDef column = columns.get(i);
			// Values are read in the same column order as the header, so each cell lines up under
			// its name.
			final Comparable value = row.getJavaNativeDataValue(column);

			setCellValue(cell, value);
		}
	}

	private void setCellValue(final Cell cell, final Comparable value)
	{
		// Maps each Java value to a native Excel cell type. Dates also get a format style; without
		// it Excel would show them as plain serial numbers.
		switch (value)
		{
			case null -> cell.setCellValue((String) null);
			case String string -> cell.setCellValue(string);
			// Excel stores every number as a double, so an Integer 42 is written as 42.0.
			case Number number -> cell.setCellValue(number.doubleValue());
			case LocalDate jodaDate ->
			{
				// The Joda value is converted to java.time before POI receives it.
				cell.setCellValue(CdTimeUtils.toJavaLocalDate(jodaDate));
				cell.setCellStyle(dateStyle);
			}
			case LocalDateTime jodaDateTime ->
			{
				cell.setCellValue(CdTimeUtils.toJavaLocalDateTime(jodaDateTime));
				cell.setCellStyle(dateTimeStyle);
			}
			case Boolean bool -> cell.setCellValue(bool);
			// Any other type is written as its toString text.
			default -> cell.setCellValue(value.toString());
		}
	}

	private static CellStyle dateStyle(final Workbook workbook, final String format)
	{
		// Each call adds a new workbook-level style that carries the given date format pattern.
		final CellStyle style = workbook.createCellStyle();
		style.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat(format));
		return style;
	}
}
