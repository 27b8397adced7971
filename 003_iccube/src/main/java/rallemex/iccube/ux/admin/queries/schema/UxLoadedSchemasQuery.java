/*
 * Builds a table of the schemas returned by getAllSchemaInformation. It has seven columns: group,
 * name, data update time, refresh start, RAM size, storage policy and status. executeQuery defines
 * filters on group, name and storage policy plus a free-text searcher over name and group, and
 * applies them together with the request's table options. The filtered count sizes the default
 * options, and one row is built per remaining schema. The reply carries table meta for the
 * searcher and filters, and attachUseCase tags it with the LoadedSchemas use case.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.common.utils.CdSizeUtils;
import rallemex.iccube.builder.model.def.OlapBuilderStoragePolicy;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.olap.schema.stats.OlapSchemaStats;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.filter.UxEnumFilterType;
import rallemex.iccube.ux.common.filter.UxFilterMeta;
import rallemex.iccube.ux.common.filter.UxFilterMetas;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.style.UxStyleLevel;
import rallemex.iccube.ux.common.style.UxStylePresentation;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableMeta;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.table.UxTableRowSearcher;
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxLoadedSchemasQuery extends UxAbstractSchemaQuery {

  protected UxLoadedSchemasQuery(UxQueryMeta meta, OlapRequestId requestId,
      @Nullable UxTableOptions tableOptions) {
    super(meta, requestId, tableOptions);
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    UxBabylonService babylon = queryContext.getUxBabylonService();
    UxTableHeaders header = UxTableHeaders.create(babylon, "group", "schema",
        "schemaDataUpdateTime", "schemaRefreshTimeStart", "schemaRAM", "schemaStoragePolicy",
        "schemaStatus");
    // Each filter meta pairs a column key with a translated label and an accessor on
    // OlapSchemaInformation. The storage policy filter also takes an enum filter type built from
    // OlapBuilderStoragePolicy.
    UxFilterMetas filterMetas = new UxFilterMetas(
        new UxFilterMeta<>("group", babylon.translate("filterSchemaGroup"),
            OlapSchemaInformation::getGroup),
        new UxFilterMeta<>("schema", babylon.translate("filterSchemaName"),
            OlapSchemaInformation::getName),
        new UxFilterMeta<>("schemaStoragePolicy", babylon.translate("filterSchemaStoragePolicy"),
            UxEnumFilterType.create(babylon, OlapBuilderStoragePolicy.class),
            OlapSchemaInformation::getStoragePolicy));
    // A row is accepted when isContaining finds searchText in the schema's name or its group.
    UxTableRowSearcher searcher = new UxTableRowSearcher<OlapSchemaInformation>() {
      @Override
      public boolean isAccepting(OlapSchemaInformation row, String searchText) {
        return isContaining(searchText, row.getName(), row.getGroup());
      }
    };

    OlapRuntimeContext rContext = queryContext.asRuntimeContext();
    OlapEngineComponent engine = queryContext.getOlapEngineComponent();
    // Filtering runs before counting, so the total reflects the filtered list; for example, 8
    // schemas of which 3 match a search give totalRowCount 3.
    List<OlapSchemaInformation> loadedSchemas = filter(this.tableOptions, searcher,
        filterMetas, engine.getAllSchemaInformation(rContext));
    int totalRowCount = loadedSchemas.size();
    UxTableOptions options =
        UxTableOptions.extendWithMissings(this.tableOptions,
            UxTableOptions.createForFirstPageWithDefaults(queryContext.getApi(), "schema",
                UxTableSortType.asc, totalRowCount));
    List<UxTableRow> rows = new ArrayList<>();
    for(OlapSchemaInformation loadedSchema : loadedSchemas) {
      rows.add(createRow(queryContext, loadedSchema));
    }

    UxTable table = UxTable.create(options, header, rows);
    // searcher is always assigned above, so the meta always reports that search is supported.
    UxTableMeta tableMeta = new UxTableMeta(searcher != null, filterMetas);
    return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
  }

  private static UxTableRow createRow(UxQueryContext context, OlapSchemaInformation schema) {
    UxBabylonService babylon = context.getUxBabylonService();
    OlapEngineComponent engine = context.getOlapEngineComponent();
    List<UxTableCell> cells = new ArrayList<>();
    cells.add(new UxTableCell(schema.getGroup()));

    // The name cell carries the loaded/unloaded info use case for this schema, with null passed
    // for the last two arguments.
    UxUseCase useCase = UxSchemaInfoQueryMeta.createUseCaseForLoadedUnloaded(context, schema,
        null, null);
    cells.add(new UxTableCell(schema.getName(), useCase));

    Date dataUpdateTime = schema.getLastDataUpdatedTime();
    String dataUpdateTime_ = UxUtils.formatTimeServer(babylon, dataUpdateTime);
    // Each time cell pairs the server-formatted text with the raw Date as its value.
    cells.add(new UxTableCell(dataUpdateTime_).withValue_(dataUpdateTime));

    Date refreshTimeStart = schema.getRefreshTimeStart();
    String refreshTimeStart_ = UxUtils.formatTimeServer(babylon, refreshTimeStart);
    cells.add(new UxTableCell(refreshTimeStart_).withValue_(refreshTimeStart));

    OlapRuntimeContext rContext = context.asRuntimeContext();
    OlapSchemaStats stats = engine.getLoadedSchemaStatistics(rContext, schema.getName());
    // A value of -1 marks missing statistics: the text then stays null while the cell value
    // remains -1. When statistics exist, CdSizeUtils formats the size in the translation service's
    // locale.
    long totalRamSize = stats != null ? stats.getTotalRamSize() : -1;
    String totalRamSize_ = (totalRamSize != -1) ? CdSizeUtils.formatEx(babylon.getLocale(),
        totalRamSize) : null;
    cells.add(new UxTableCell(totalRamSize_).withStyle(UxStylePresentation.SIZE).withValue_(
        totalRamSize));

    OlapBuilderStoragePolicy storagePolicy = schema.getStoragePolicy();
    cells.add(new UxTableCell(
        babylon.translateEnum(OlapBuilderStoragePolicy.class, storagePolicy.name())));

    String status;
    UxStyleLevel styleLevel;
    // A loading schema shows LOADING with INFO style whatever its errors are. Otherwise, latest
    // errors give LOADED_REFRESH_FAILED with ERROR style, and no errors give LOADED with INFO
    // style.
    if(!engine.isSchemaLoading(rContext, schema.getFactoryFile())) {
      String uiErrors = getLatestErrors(context, schema.getName(), schema.getFactoryFile());
      status = uiErrors != null
          ? babylon.translateEnum(UxSchemaStatus.class,
          UxSchemaStatus.LOADED_REFRESH_FAILED.name())
          : babylon.translateEnum(UxSchemaStatus.class, UxSchemaStatus.LOADED.name());
      styleLevel = uiErrors != null ? UxStyleLevel.ERROR : UxStyleLevel.INFO;
    } else {
      status = babylon.translateEnum(UxSchemaStatus.class, UxSchemaStatus.LOADING.name());
      styleLevel = UxStyleLevel.INFO;
    }
    cells.add(new UxTableCell(status));
    // The style level is attached to the whole row, not just to the status cell.
    return new UxTableRow(cells).withStyle(styleLevel);
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.LoadedSchemas));
  }
}
