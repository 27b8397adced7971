/*
 * Lists schema factory files that are neither loaded nor loading as a table, one row per schema.
 * The engine scan feeds rows through the search text and the column filters. Kept rows are sorted
 * newest file first and turned into cells. Each name cell links to the schema's info use case, and
 * the status cell shows UNLOADED, UNLOADED_REFRESH_FAILED or LOADING.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxRowFilters;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.filter.UxFilterMeta;
import rallemex.iccube.ux.common.filter.UxFilterMetas;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.style.UxStyleLevel;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableMeta;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.table.UxTableRowSearcher;
import rallemex.iccube.ux.common.table.UxTableSearcher;
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxUnloadedSchemasQuery extends UxAbstractSchemaQuery {
  protected UxUnloadedSchemasQuery(UxQueryMeta meta, OlapRequestId requestId,
                                   @Nullable UxTableOptions tableOptions) {
    super(meta, requestId, tableOptions);
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    UxBabylonService babylon = queryContext.getUxBabylonService();
    // Four columns in this order; createRow must add its cells in the same order.
    UxTableHeaders header = UxTableHeaders.create(babylon, "group", "schema", "schemaDefinitionUpdateTime", "schemaStatus");
    // Filter keys match the header keys "group" and "schema", and they read values through
    // UxUnloadedSchema.
    UxFilterMetas filterMetas = new UxFilterMetas(
        new UxFilterMeta<>("group", babylon.translate("filterSchemaGroup"), UxUnloadedSchema::getGroup),
        new UxFilterMeta<>("schema", babylon.translate("filterSchemaName"), UxUnloadedSchema::getName)
    );
    // Search text matches when it is found in either the name or the group.
    UxTableSearcher rowSearcher = setupRowSearcher(tableOptions, new UxTableRowSearcher<UxUnloadedSchema>() {
      @Override
      public boolean isAccepting(UxUnloadedSchema row, String searchText) {
        return isContaining(searchText, row.getName(), row.getGroup());
      }
    });
    // Null searcher or filters mean that no search or filter was requested, and every row passes.
    UxRowFilters rowFilters = setupRowFilters(tableOptions, filterMetas);

    List<UxUnloadedSchema> unloadedSchemas = new ArrayList<>();
    OlapEngineComponent engine = queryContext.getOlapEngineComponent();
    OlapRuntimeContext rContext = queryContext.asRuntimeContext();
    engine.foreachSchemaFactoryFile(rContext, factoryFile -> {
      // Excludes schemas in either state so that this list does not overlap the loaded and loading
      // lists.
      if (!engine.isSchemaLoaded(rContext, factoryFile) && !engine.isSchemaLoading(rContext, factoryFile)) {
        OlapSchemaFactoryInfo factoryInfo = engine.getSchemaFactoryInfo(rContext, factoryFile);
        // A file with no factory info is skipped, so this list never shows an empty name or group.
        if (factoryInfo != null) {
          UxUnloadedSchema schema = new UxUnloadedSchema(factoryFile, factoryInfo);
          if ((rowSearcher == null || rowSearcher.isAccepting(schema)) &&
              (rowFilters == null || rowFilters.isAccepting(schema))
          ) {
            unloadedSchemas.add(schema);
          }
        }
      }
      // Returning true keeps the scan going over every factory file.
      return true;
    });

    // Negating the comparison sorts files by descending modification time: files modified at 2000
    // and 1000 come out as 2000 then 1000.
    unloadedSchemas.sort((o1, o2) -> -Long.compare(o1.factoryFile.lastModified(), o2.factoryFile.lastModified()));
    int totalRowCount = unloadedSchemas.size();
    // The total is the count after searching and filtering. The defaults are the first page sorted
    // by "schema" ascending.
    UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions,
        UxTableOptions.createForFirstPageWithDefaults(queryContext.getApi(), "schema", UxTableSortType.asc, totalRowCount));
    List<UxTableRow> rows = new ArrayList<>();
    for (UxUnloadedSchema unloadedSchema : unloadedSchemas) {
      rows.add(createRow(queryContext, unloadedSchema));
    }
    UxTable table = UxTable.create(options, header, rows);
    UxTableMeta tableMeta = new UxTableMeta(true, filterMetas);
    return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
  }

  private static UxTableRow createRow(UxQueryContext context, UxUnloadedSchema schema) {
    UxBabylonService babylon = context.getUxBabylonService();
    OlapEngineComponent engine = context.getOlapEngineComponent();
    OlapRuntimeContext rContext = context.asRuntimeContext();

    List<UxTableCell> cells = new ArrayList<>();
    cells.add(new UxTableCell(schema.getGroup()));
    // Passes null for the loaded schema, so the info page offers the unloaded-schema actions for
    // this file.
    UxUseCase useCase = UxSchemaInfoQueryMeta.createUseCaseForLoadedUnloaded(
        context, null, schema.getName(), UxSchemaFactoryFile.fromFile(context, false, schema.factoryFile));
    cells.add(new UxTableCell(schema.getName(), useCase));
    long lastEditedTime = schema.factoryFile.lastModified();
    // File.lastModified returns 0 for a missing file or an I/O error, which gives an empty text;
    // the raw value is still kept for sorting.
    String lastEditedText = lastEditedTime > 0 ? UxUtils.formatTimeServer(babylon, new Date(lastEditedTime)) : "";
    cells.add(new UxTableCell(lastEditedText).withValue_(lastEditedTime));
    String status;
    UxStyleLevel styleLevel;
    // Loading state is read again per row, so a schema that started loading after the scan shows
    // LOADING instead of a refresh error.
    if (!engine.isSchemaLoading(rContext, schema.factoryFile)) {
      String uiErrors = getLatestErrors(context, schema.getName(), schema.factoryFile);
      // Any recorded error text marks the row UNLOADED_REFRESH_FAILED with ERROR style; otherwise
      // it is UNLOADED with INFO style.
      status = uiErrors != null ? babylon.translateEnum(UxSchemaStatus.class, UxSchemaStatus.UNLOADED_REFRESH_FAILED.name()) :
               babylon.translateEnum(UxSchemaStatus.class, UxSchemaStatus.UNLOADED.name());
      styleLevel = uiErrors != null ? UxStyleLevel.ERROR : UxStyleLevel.INFO;
    } else {
      status = babylon.translateEnum(UxSchemaStatus.class, UxSchemaStatus.LOADING.name());
      styleLevel = UxStyleLevel.INFO;
    }
    cells.add(new UxTableCell(status));
    return new UxTableRow(cells).withStyle(styleLevel);
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.UnloadedSchemas));
  }
}
