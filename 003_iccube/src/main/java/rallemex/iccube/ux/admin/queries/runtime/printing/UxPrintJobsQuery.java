/*
 * Lists the active print jobs as a table with uuid, start time, user and request columns. When the
 * application has no print service, the reply is an empty table with a null table meta. Otherwise
 * the sorted active jobs are filtered by search text and by a user filter, and each job becomes a
 * row that keeps its status as row data. After UxTable.create applies the options, every resulting
 * row gets a request use case built from its job's request.
 */
package rallemex.iccube.ux.admin.queries.runtime.printing;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.request.processor.print.IcCubePrintJobStatus;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.runtime.request.UxRequestQueryMeta;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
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
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxPrintJobsQuery extends UxAdminQuery {
  @Nullable
  private final UxTableOptions tableOptions;

  protected UxPrintJobsQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
    super(meta, requestId);

    this.tableOptions = tableOptions;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    final IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
    final IcCubePrintService service = appContext.getPrintService();
    // A missing print service is not an error; the reply is an empty table with no table meta.
    if (service != null) {
      return executeQueryForChrome(queryContext, service);
    }
    return UxReply.success(new UxTableWithUseCasesReplyPayload(null, UxTable.empty()));
  }

  private UxReply executeQueryForChrome(UxQueryContext queryContext, IcCubePrintService service) {
    final UxBabylonService babylon = queryContext.getUxBabylonService();
    final UxTableHeaders header = UxTableHeaders.create(babylon, "uuid", "startTime", "user", "jobRequest");
    // Defines a single "user" filter that matches on the job's user name.
    final UxFilterMetas filterMetas = new UxFilterMetas(
        new UxFilterMeta<IcCubePrintJobStatus>("user", babylon.translate("filterPrintingJobUser"),
            IcCubePrintJobStatus::getUserName));
    // Free-text search looks only at the user name, not at uuid or request text.
    final UxTableRowSearcher<IcCubePrintJobStatus> searcher = new UxTableRowSearcher<IcCubePrintJobStatus>() {
      @Override
      public boolean isAccepting(IcCubePrintJobStatus row, String searchText) {
        return isContaining(searchText, row.getUserName());
      }
    };

    // Filtering happens before counting, so totalRowCount is the number of matches: with 10 active
    // jobs of which 3 belong to a matching user, it is 3.
    final List<IcCubePrintJobStatus> jobs = filter(tableOptions, searcher, filterMetas, service.getAllSortedActiveJobs());
    final int totalRowCount = jobs.size();

    // Default first-page options sized from the filtered count are combined with whatever options
    // the request gave.
    final UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions,
        UxTableOptions.createForFirstPageWithDefaults(queryContext.getApi(), totalRowCount));
    final List<UxTableRow> rows = new ArrayList<>();

    for (IcCubePrintJobStatus job : jobs) {
      rows.add(createRow(queryContext, job));
    }

    final UxTable table = UxTable.create(options, header, rows);

    // attach the request use case to each job row
    final List<UxTableRow> actualRows = table.getRows();
    // Rows are read back from the created table, not from the local list, and getRows may return
    // null, in which case no use cases are attached.
    if (actualRows != null) {
      for (UxTableRow actualRow : actualRows) {
        setupRowUseCase(queryContext, actualRow);
      }
    }

    // searcher is always non-null here, so true is passed along with the user filter meta.
    final UxTableMeta tableMeta = new UxTableMeta(searcher != null, filterMetas);

    return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
  }

  private static UxTableRow createRow(UxQueryContext context, IcCubePrintJobStatus status) {
    final List<UxTableCell> cells = new ArrayList<>();

    cells.add(new UxTableCell(status.getUuid()));
    // The cell displays the server-time text of the start date, while withValue_ attaches the raw
    // start date as its value.
    cells.add(new UxTableCell(status.getStartDateServerTimeForJob()).withValue_(status.getStartDate()));
    cells.add(new UxTableCell(status.getUserName()));
    cells.add(new UxTableCell(status.getRequest()));

    final UxTableRow row = new UxTableRow(cells);
    // The status is stored as row data because setupRowUseCase later recovers it by casting.
    row.setData(status);

    return row;
  }

  private static void setupRowUseCase(UxQueryContext context, UxTableRow row) {
    // The cast holds because every row built in this query gets its data from createRow.
    final IcCubePrintJobStatus status = (IcCubePrintJobStatus) row.getData();

    final UxUseCase useCase = UxRequestQueryMeta.createUseCaseForPrintingJob(context, status.getRequest());

    row.setUseCase(useCase);
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.PrintJobs));
  }
}
