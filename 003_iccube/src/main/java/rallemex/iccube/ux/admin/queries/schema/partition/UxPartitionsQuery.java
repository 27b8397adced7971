/*
 * Lists the partitions of one named schema as an admin table that can be searched, filtered and
 * paged. The query asks for a read schema lock. It fetches the schema's partition information from
 * the engine and narrows it with the request's search text and column filters. Each remaining
 * partition becomes a row of cube, facts, name and kind cells. The reply carries the table with
 * metadata that declares search and filter support, and it is attached to the loaded-schemas use
 * case.
 */
package rallemex.iccube.ux.admin.queries.schema.partition;

import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.schema.OlapSchemaPartitionInformation;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQuery;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.filter.UxEnumFilterType;
import rallemex.iccube.ux.common.filter.UxFilterMeta;
import rallemex.iccube.ux.common.filter.UxFilterMetas;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableMeta;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.table.UxTableRowSearcher;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxPartitionsQuery extends UxAbstractSchemaQuery {
  /**
   * Schema whose partitions are listed; UxPartitionsQueryMeta reads it from the schemaName request
   * parameter.
   */
  private final String schemaName;

  /**
   * tableOptions may be null; executeQuery merges whatever was given with first-page defaults
   * before it builds the table.
   */
  protected UxPartitionsQuery(UxQueryMeta meta,
                              OlapRequestId requestId,
                              @Nullable UxTableOptions tableOptions,
                              String schemaName) {
    super(meta, requestId, tableOptions);

    this.schemaName = schemaName;
  }

  @Override
  public @Nullable String getSchemaName() {
    return schemaName;
  }

  /**
   * The query only reads partition information from the schema, so it requests the READ access
   * mode.
   */
  @Override
  public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
    return IcCubeSchemaAccessLockMode.READ;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    UxBabylonService babylon = queryContext.getUxBabylonService();
    // Column order here must match the cell order in createRow (cube, facts, name, kind), or
    // values land under the wrong headers.
    UxTableHeaders header = UxTableHeaders.create(babylon, "cube", "facts", "name", "kind");
    // Each filter pairs a column key with a translated label and the getter that reads the value
    // from a partition; kind gets an enum filter type built from the Kind constants.
    UxFilterMetas filterMetas = new UxFilterMetas(
            new UxFilterMeta<>("cube", babylon.translate("filterCubeName"), OlapSchemaPartitionInformation::getCube),
            new UxFilterMeta<>("facts", babylon.translate("filterFactsName"), OlapSchemaPartitionInformation::getFacts),
            new UxFilterMeta<>("name", babylon.translate("filterFactsName"), OlapSchemaPartitionInformation::getName),
            new UxFilterMeta<>("kind", babylon.translate("filterPartitionKind"), UxEnumFilterType.create(babylon, OlapSchemaPartitionInformation.Kind.class), OlapSchemaPartitionInformation::getKind)
    );
    // A row matches the free search when the text is found in its name, cube or facts; kind is not
    // searched.
    UxTableRowSearcher searcher = new UxTableRowSearcher<OlapSchemaPartitionInformation>() {
      @Override
      public boolean isAccepting(OlapSchemaPartitionInformation row, String searchText) {
        return isContaining(searchText, row.getName(), row.getCube(), row.getFacts());
      }
    };

    OlapEngineRequestContext eContext = queryContext.getOlapEngineRequestContext();
    OlapEngineComponent engine = queryContext.getOlapEngineComponent();
    // Filtering happens before counting, so totalRowCount is the number of matches: for 10 engine
    // partitions of which 3 pass the search and filters, it is 3.
    List<OlapSchemaPartitionInformation> partitions = filter(tableOptions, searcher, filterMetas, engine.listSchemaPartitions(eContext, schemaName));
    int totalRowCount = partitions.size();
    // Values missing from the request's options are filled from first-page defaults sized by the
    // filtered row count.
    UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.createForFirstPageWithDefaults(
            queryContext.getApi(),
            totalRowCount
    ));
    // One row is built per filtered partition, in the order the filter returned them.
    List<UxTableRow> rows = new ArrayList<>();
    for (OlapSchemaPartitionInformation partition : partitions) {
      rows.add(createRow(queryContext, partition));
    }
    UxTable table = UxTable.create(options, header, rows);
    // searcher is never null here, so the table meta always reports search as available.
    UxTableMeta tableMeta = new UxTableMeta(searcher != null, filterMetas);

    return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
  }

  /**
   * Builds cells in the same order as the header; kind is rendered as its enum constant name.
   */
  private static UxTableRow createRow(UxQueryContext context,
                                      OlapSchemaPartitionInformation partition) {
    List<UxTableCell> cells = new ArrayList<>();
    cells.add(new UxTableCell(partition.getCube()));
    cells.add(new UxTableCell(partition.getFacts()));
    cells.add(new UxTableCell(partition.getName()));
    cells.add(new UxTableCell(partition.getKind().name()));

    return new UxTableRow(cells);
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // Links the reply to the LoadedSchemas use case.
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.LoadedSchemas));
  }
}
