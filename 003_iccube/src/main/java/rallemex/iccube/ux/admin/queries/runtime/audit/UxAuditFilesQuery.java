/*
 * Lists the audit directory's plain files as a two-column table of path and size; each path cell
 * links to that file's use case. executeQuery merges the client's table options with a default
 * ascending sort on fileName. It gathers files through getAuditFiles, turns each one into a row
 * with createRow, and returns a success payload. An IOException from the listing is logged and
 * answered with an AUDIT_FILES_ERROR reply instead of a table. AuditFile carries path and size
 * from the listing to row building.
 */
package rallemex.iccube.ux.admin.queries.runtime.audit;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdSizeUtils;
import rallemex.iccube.directories.OlapDirectoriesResolved;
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
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxAuditFilesQuery extends UxAdminQuery {
  @Nullable
  private final UxTableOptions tableOptions;
  
  
  protected UxAuditFilesQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
    super(meta, requestId);
    this.tableOptions = tableOptions;
  }
  
  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    try {
      UxBabylonService babylon = queryContext.getUxBabylonService();
      // Options sent by the client take precedence; the default only fills what is missing, so
      // with no options the table sorts by fileName ascending.
      UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.create("fileName", UxTableSortType.asc));
      // The header keys "fileName" and "size" correspond to the two cells createRow adds, in the
      // same order.
      UxTableHeaders header = UxTableHeaders.create(babylon, "fileName", "size");
      List<UxTableRow> rows = new ArrayList<>();
      List<AuditFile> files = getAuditFiles(queryContext);
      
      for (AuditFile file : files) {
        rows.add(createRow(queryContext, file));
      }
      
      UxTable table = UxTable.create(options, header, rows);
      String useCaseAdditionalInfo = null;
      
      return UxReply.success(new UxTableWithUseCasesReplyPayload(table, useCaseAdditionalInfo));
    } catch (IOException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] could not retrieve the audit files", ex);
      
      return UxReply.error(queryContext,
          CdError.create(UxErrorCode.AUDIT_FILES_ERROR));
    }
  }
  
  private static UxTableRow createRow(UxQueryContext context, AuditFile file) {
    UxBabylonService babylon = context.getUxBabylonService();
    List<UxTableCell> cells = new ArrayList<>();
    // Each row gets its own use case built from the file's path, which is the same path the
    // single-file query later resolves against the audit root.
    UxUseCase useCase = UxAuditFileQueryMeta.createUseCase(context, file.path);
    
    cells.add(new UxTableCell(file.path, useCase).withStyle(UxStylePresentation.PRE));
    // The shown text is the size formatted for the caller's locale, while withValue_ keeps the raw
    // byte count as the cell's value.
    cells.add(new UxTableCell(CdSizeUtils.formatEx(babylon.getLocale(), file.size)).withStyle(UxStylePresentation.PRE).withValue_(file.size));
    
    return new UxTableRow(cells);
  }
  
  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.AuditFiles));
  }
  
  /**
   * The audit directory is opened through the query context's virtual file system, the same way
   * the single-file and download queries open it.
   */
  private static List<AuditFile> getAuditFiles(UxQueryContext queryContext) throws IOException {
    List<AuditFile> paths = new ArrayList<>();
    OlapDirectoriesResolved directories = queryContext.asRuntimeContext().getDirectoriesResolved();
    OlapFileSystem fs = OlapFileSystem.createFileSystem(queryContext.getVfs(), directories.getAuditDirectory());
    List<OlapFile> files = fs.sortedList(1024, true);
    
    // A null listing produces an empty table instead of an error, and directories are skipped, so
    // only files are listed.
    if( files != null)
      for (OlapFile file : files) {
        if( file.isDirectory())
          continue;
        
        String path = file.getPath();
        long size = file.length();
        
        paths.add(new AuditFile(path, size));
      }
    
    return paths;
  }
  
  /**
   * Immutable holder for one listed file: the path taken from OlapFile.getPath and the length in
   * bytes.
   */
  static class AuditFile {
    final String path;
    final long size;
    
    public AuditFile(String path, long size) {
      this.path = path;
      this.size = size;
    }
  }
}
