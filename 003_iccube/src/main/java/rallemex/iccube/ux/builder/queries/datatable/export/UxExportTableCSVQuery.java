/*
 * Streams a builder table or view as a UTF-8 CSV attachment named after the data.
 * createAttachement wraps the base class's exportTable in the attachment's writer callback.
 * exportTable then calls doExportTable, which writes a byte order mark, reads the rows through
 * OlapBuilderTableHelper, and writes a header line followed by one line per row. The SimpleFuture
 * from the base class is checked before each row, so a cancelled export stops.
 */
package rallemex.iccube.ux.builder.queries.datatable.export;

import com.opencsv.CSVWriter;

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
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.mutable.MutableBoolean;

public class UxExportTableCSVQuery extends UxExportTableQuery {
  /**
   * Each export uses one of the two constructors: this one fills tableName and leaves viewName
   * null, and the next one does the reverse.
   */
  public UxExportTableCSVQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderTablePathName tableName) {
    super(meta, requestId, schemaId, tableName, null);
  }

  public UxExportTableCSVQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, String viewName) {
    super(meta, requestId, schemaId, null, viewName);
  }

  @Override
  UxAttachmentExReply createAttachement(UxQueryContext queryContext, UxBuilderSchemaLock lock, UxBuilderSchema schema, IOlapBuilderTabularDataDef data) {
    // The export itself runs only when the reply invokes the callback with an output stream, using
    // the lock and schema captured here.
    return new UxAttachmentExReply(
        data.getName() + ".csv",
        "text/csv",
        out -> exportTable(queryContext, out, lock, schema, data)
    );
  }

  @Override
  void doExportTable(UxQueryContext context, OutputStream out, UxBuilderSchemaLock lock, UxBuilderSchema schema, IOlapBuilderTabularDataDef table, SimpleFuture future) {
    // if is a view, be sure that his columns are "solved"
    if (table instanceof IOlapBuilderDataViewDef) {
      OlapBuilderSchemaMain.solveViewsColumnsBestEffortUI(true, schema.getDefinition(lock), (IOlapBuilderDataViewDef) table);
    }

    // Because of the UTF-8 wrapping, the mark below is written as the three bytes EF BB BF before
    // any CSV text.
    Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    // An IOException from writing the mark is swallowed, and the export goes on.
    try {
      // Write out Unicode Byte Order Mark
      writer.write('\uFEFF');

    } catch (IOException ex) {
    }

    CSVWriter csv = new CSVWriter(writer);
    // The pool is created for this export alone and is closed in the finally block below.
    OlapBuilderConnectionPool connectionPool = new OlapBuilderConnectionPool();
    // A mutable holder is needed because the lambda can only capture effectively final locals. It
    // makes the header get written once, just before the first row, so a table with no rows
    // produces only the mark and no header line.
    MutableBoolean isFirst = new MutableBoolean(true);
    try {
      OlapBuilderTableHelper.readTabularData(
          context.getOlapEngineRequestContext(),
          context.getBuilderSnapshot(),
          connectionPool,
          schema.getDefinition(lock),
          table,
          (row) -> {
            // Checked before each row is written: a cancel on the future stops the read at the
            // next row by throwing out of the callback.
            if (future.isCancelled()) {
              throw new RuntimeException("The CSV export of the table [" + table.getName() + "] has been cancelled");
            }

            // The columns are fetched again for every row, and the same list feeds the header and
            // the row, so names and values line up.
            List<IOlapBuilderDataColumnDef> columns = table.getSelectedColumns();
            if (isFirst.booleanValue()) {
              writeHeader(csv, columns);
              isFirst.setValue(false);
            }
            writeRow(csv, columns, row);
            return true;
          });

    } finally {
      // Runs on success, cancellation or error: it pushes what CSVWriter has buffered to the
      // stream and then closes the pool.
      csv.flushQuietly();
      connectionPool.close();
    }
  }

  /**
   * Header fields are the selected column names, in list order.
   */
  private static void writeHeader(CSVWriter csv, List<IOlapBuilderDataColumnDef> columns) {
    int count = columns.size();
    String[] fields = new String[count];
    for (int cc = 0; cc < count; cc++) {
      IOlapBuilderDataColumnDef column = columns.get(cc);
      fields[cc] = column.getName();
    }
    csv.writeNext(fields);
  }

  private static void writeRow(CSVWriter csv, List<IOlapBuilderDataColumnDef> columns, IOlapBuilderTableRow row) {
    int count = columns.size();
    String[] fields = new String[count];
    for (int cc = 0; cc < count; cc++) {
      IOlapBuilderDataColumnDef column = columns.get(cc);
      // Null values become empty fields and all others use toString, e.g. null, 42 and x give the
      // fields "", "42" and "x".
      Comparable<?> nativeValue = row.getJavaNativeDataValue(column);
      fields[cc] = nativeValue != null ? nativeValue.toString() : "";
    }
    csv.writeNext(fields);
  }
}
