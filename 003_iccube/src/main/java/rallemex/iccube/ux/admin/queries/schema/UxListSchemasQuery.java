/*
 * Lists every schema factory file as a four-column table of file name, schema name, status and
 * loading flag. executeQuery first collects the files through the engine callback and then looks
 * up factory info for each one. A null info produces an INVALID row. Otherwise the status is
 * chosen from whether the schema is loaded and whether getLatestErrors returns anything. The total
 * row count is the number of factory files.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxListSchemasQuery extends UxAbstractSchemaQuery {
  protected UxListSchemasQuery(UxQueryMeta meta, OlapRequestId requestId,
      @Nullable UxTableOptions tableOptions) {
    super(meta, requestId, tableOptions);
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    UxBabylonService babylon = queryContext.getUxBabylonService();
    UxTableHeaders header =
        UxTableHeaders.create(babylon, "schemaFactoryFile", "schemaName", "schemaStatus", "schemaLoading");
    List<UxTableRow> rows = new ArrayList<>();
    OlapRuntimeContext rContext = queryContext.asRuntimeContext();
    OlapEngineComponent engine = queryContext.getOlapEngineComponent();

    // Files are copied into a list first, so the per-file engine lookups below run after
    // foreachSchemaFactoryFile has returned.
    List<File> factories = new ArrayList<>();
    engine.foreachSchemaFactoryFile(rContext, factoryFile -> {
      factories.add(factoryFile);
      return true;
    });
    for(File factory : factories) {
      OlapSchemaFactoryInfo info = engine.getSchemaFactoryInfo(rContext, factory);
      // A null info produces the INVALID row, and a non-null info produces the detailed row.
      if(info == null) {
        rows.add(createRowForInvalid(queryContext, factory));
      } else {
        rows.add(createRowForValid(queryContext, info));
      }
    }

    // Every file yields exactly one row, valid or not; for example, 5 files of which 1 has null
    // info still give a count of 5.
    int totalRowCount = factories.size();
    UxTableOptions options =
        UxTableOptions.extendWithMissings(tableOptions,
            UxTableOptions.createForFirstPageWithDefaults(queryContext.getApi(), "schema",
                UxTableSortType.asc, totalRowCount));
    UxTable table = UxTable.create(options, header, rows);
    return UxReply.success(new UxTableWithUseCasesReplyPayload(table));
  }

  /**
   * The cell order must match the four headers. The literal INVALID is not translated, unlike the
   * statuses of valid rows, and the name and loading cells stay empty.
   */
  private UxTableRow createRowForInvalid(UxQueryContext queryContext, File factory) {
    List<UxTableCell> cells = new ArrayList<>();
    cells.add(new UxTableCell(factory.getName()));
    cells.add(new UxTableCell(""));
    cells.add(new UxTableCell("INVALID"));
    cells.add(new UxTableCell(""));
    return new UxTableRow(cells);
  }

  private UxTableRow createRowForValid(UxQueryContext queryContext, OlapSchemaFactoryInfo info) {
    OlapRuntimeContext rContext = queryContext.asRuntimeContext();
    OlapEngineComponent engine = queryContext.getOlapEngineComponent();
    // The loading flag is read separately; it only fills the fourth cell and has no effect on the
    // status.
    boolean loading = engine.isSchemaLoading(rContext, info.getFile());
    OlapSchemaInformation loadedSchema = engine.getLoadedSchemaInformation(rContext, info.getFile());
    String status, latestErrors = getLatestErrors(queryContext, info.getName(),
        info.getFile());
    // Four statuses are possible: loaded with errors gives LOADED_REFRESH_FAILED, loaded without
    // errors gives LOADED, not loaded with errors gives UNLOADED_REFRESH_FAILED, and otherwise the
    // status is UNLOADED.
    if(loadedSchema != null) {
      UxBabylonService babylon = queryContext.getUxBabylonService();
      status = latestErrors != null
          ? babylon.translateEnum(UxSchemaStatus.class, UxSchemaStatus.LOADED_REFRESH_FAILED.name())
          : babylon.translateEnum(UxSchemaStatus.class, UxSchemaStatus.LOADED.name());
    } else {
      UxBabylonService babylon = queryContext.getUxBabylonService();
      status = latestErrors != null
          ? babylon.translateEnum(UxSchemaStatus.class,
          UxSchemaStatus.UNLOADED_REFRESH_FAILED.name())
          : babylon.translateEnum(UxSchemaStatus.class, UxSchemaStatus.UNLOADED.name());
    }
    List<UxTableCell> cells = new ArrayList<>();
    cells.add(new UxTableCell(info.getFile().getName()));
    cells.add(new UxTableCell(info.getName()));
    cells.add(new UxTableCell(status));
    // The string LOADING appears only while the engine reports the factory file as loading;
    // otherwise the cell is empty.
    cells.add(new UxTableCell(loading ? "LOADING" : ""));
    return new UxTableRow(cells);
  }
}
