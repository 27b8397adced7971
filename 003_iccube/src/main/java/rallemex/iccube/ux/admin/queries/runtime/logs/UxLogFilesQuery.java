/*
 * Lists the plain files under the server's log root as a sortable admin table, with one row per
 * file showing its path, formatted size and last-modified time. executeQuery asks getLogFiles for
 * LogFile records and turns each one into a row with createRow. It then wraps the table, together
 * with the log directory value, in a success reply. An IOException while listing is logged and
 * answered with a LOG_FILES_ERROR reply instead. The request's table options are combined with a
 * default sort on lastModified, descending.
 */
package rallemex.iccube.ux.admin.queries.runtime.logs;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdSizeUtils;
import rallemex.iccube.embedded.IcCubeEngineHelper;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.style.UxStylePresentation;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxLogFilesQuery extends UxAdminQuery {
  /**
   * Values read once from each OlapFile; createRow works only from these, so the file is not
   * queried again while rows are built.
   */
  static class LogFile {
    final String path;
    final long   size;
    final long   lastModified;

    public LogFile(String path, long size, long lastModified) {
      this.path = path;
      this.size = size;
      this.lastModified = lastModified;
    }
  }

  /**
   * May be null when the request sent no table options; executeQuery combines it with a default
   * before use.
   */
  @Nullable
  private final UxTableOptions tableOptions;

  protected UxLogFilesQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
    super(meta, requestId);

    this.tableOptions = tableOptions;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    try {
      UxBabylonService babylon = queryContext.getUxBabylonService();
      UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.create("lastModified", UxTableSortType.desc));
      // Header keys are in the same order as the cells added by createRow, so change both
      // together.
      UxTableHeaders header = UxTableHeaders.create(babylon, "fileName", "size", "lastModified");

      List<UxTableRow> rows = new ArrayList<>();
      List<LogFile> files = getLogFiles(queryContext);
      for (LogFile file : files) {
        rows.add(createRow(queryContext, file));
      }
      UxTable table = UxTable.create(options, header, rows);
      String useCaseAdditionalInfo = IcCubeEngineHelper.getLogDirectoryValue();
      return UxReply.success(new UxTableWithUseCasesReplyPayload(table, useCaseAdditionalInfo));
    } catch (IOException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] could not retrieve the log files", ex);
      return UxReply.error(queryContext, CdError.create(UxErrorCode.LOG_FILES_ERROR));
    }
  }

  private static UxTableRow createRow(UxQueryContext context, LogFile file) {
    UxBabylonService babylon = context.getUxBabylonService();
    List<UxTableCell> cells = new ArrayList<>();
    UxUseCase useCase = UxLogFileQueryMeta.createUseCase(context, file.path);
    cells.add(new UxTableCell(file.path, useCase).withStyle(UxStylePresentation.PRE));
    // The size cell shows locale-formatted text but carries the raw byte count through withValue_,
    // as the date cell does with its millisecond time.
    cells.add(new UxTableCell(CdSizeUtils.formatEx(babylon.getLocale(), file.size)).withStyle(UxStylePresentation.PRE).withValue_(file.size));
    cells.add(new UxTableCell(UxUtils.formatTimeServer(babylon, new Date(file.lastModified))).withValue_(file.lastModified));
    return new UxTableRow(cells);
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.LogFiles));
  }

  /**
   * Returns an empty list when there is no log root or the listing is null. Directories are
   * skipped, so a root holding two files and one folder gives two entries, in the listing's order.
   */
  private static List<LogFile> getLogFiles(UxQueryContext queryContext) throws IOException {
    List<LogFile> paths = new ArrayList<>();
    OlapFileSystem fs = queryContext.getLogRoot();
    List<OlapFile> files = fs == null ? null : fs.sortedList(1024, true);
    if (files != null) {
      for (OlapFile file : files) {
        if (file.isDirectory()) {
          continue;
        }
        String path = file.getPath();
        long size = file.length();
        long lastModified = file.lastModified();
        paths.add(new LogFile(path, size, lastModified));
      }
    }
    return paths;
  }
}
