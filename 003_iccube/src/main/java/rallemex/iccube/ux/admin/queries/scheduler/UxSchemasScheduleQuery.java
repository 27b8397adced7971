/*
 * Builds the admin table of scheduled schema-load jobs from the SCHEMAS scheduler. executeQuery
 * first returns validation errors if the scheduler's definitions failed to apply. Otherwise it
 * walks every job definition, attaching its UX job info and, for load definitions, a schema name
 * resolved from the schema factory file. It then filters and searches those definitions and turns
 * each one kept into a row through createRow. The definitions themselves carry that shared state,
 * so the decoration loop must run before filtering, and an identity map from definition to job
 * lets hasError find the runtime job for a row.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLoadStatus;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerLoadSchemaJobDefinition;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerJob;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxScheduledJob;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxScheduledJobStatus;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.filter.UxEnumFilterType;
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
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UxSchemasScheduleQuery extends UxAbstractSchedulerQuery {

  /**
   * Sorting, paging, filter and search settings sent by the client; may be null, and is merged
   * with defaults in executeQuery.
   */
  @Nullable
  private final UxTableOptions tableOptions;

  protected UxSchemasScheduleQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
    super(meta, requestId);
    this.tableOptions = tableOptions;
  }

  // IMPLEMENTATION

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    UxBabylonService babylon = queryContext.getUxBabylonService();
    IcCubeScheduler scheduler = queryContext.getScheduler(IcCubeSchedulerKind.SCHEMAS);

    OlapRuntimeContext rContext = queryContext.asRuntimeContext();
    // Definitions that could not be applied block the whole table: the reply then carries only the
    // validation errors.
    List<OlapContextualError> errors = scheduler.getApplyDefinitionErrors(rContext);
    if (errors != null && !errors.isEmpty())
      return UxReply.validationErrors(UxUtils.setupValidationResult(queryContext, queryContext.getOlapBabylonService(), errors));

    // Column keys in display order; createRow must add its cells in this same order.
    UxTableHeaders header = UxTableHeaders.create(babylon,
        "schema", "description", "status", "errors", "nextTriggerTime");

    //> FILTERS

    UxFilterMetas filterMetas = new UxFilterMetas(
        new UxFilterMeta<>(
            "schema", babylon.translate("filterSchemaScheduleSchema"),
            IcCubeSchedulerLoadSchemaJobDefinition::getSchemaName),
        new UxFilterMeta<IcCubeSchedulerLoadSchemaJobDefinition>(
            "status", babylon.translate("filterSchemaScheduleStatus"),
            UxEnumFilterType.create(babylon, UxScheduledJobStatus.class),
            row -> {
              // Reads the UX job info set on the definition in the loop below, so this filter only
              // sees a status after that loop has run; a definition without that info yields a
              // null status.
              UxScheduledJob scheduledJob = (UxScheduledJob) row.getScheduledInfo();
              return scheduledJob != null ? scheduledJob.getStatus() : null;
            })
    );

    //< FILTERS

    //> SEARCHERS

    UxTableRowSearcher<IcCubeSchedulerLoadSchemaJobDefinition> searcher = new UxTableRowSearcher<>() {
      @Override
      public boolean isAccepting(IcCubeSchedulerLoadSchemaJobDefinition row, String searchText) {
        // A row matches when the search text is found in its resolved schema name or its
        // description.
        return isContaining(searchText, row.getSchemaName(), row.getDescription());
      }
    };

    //< SEARCHERS

    Map<IcCubeSchedulerJobDefinition, IcCubeSchedulerJob> jobs = new IdentityHashMap<>();

    // Keys in jobs are compared by reference, so hasError finds a job only for these exact
    // definition objects; the filtered list is expected to hold the same instances.
    List<IcCubeSchedulerJobDefinition> allDefinitions = scheduler.getScheduleJobDefinitions(rContext);
    for (IcCubeSchedulerJobDefinition definition : allDefinitions) {
      IcCubeSchedulerJob job = scheduler.getScheduledJob(rContext, definition);
      UxScheduledJob jobUX = UxScheduledJob.create(queryContext, job);
      // Stored on the definition itself, so the status filter, hasError and createRow can read it
      // without another scheduler call.
      definition.setScheduledInfo(jobUX);
      jobs.put(definition, job);
      if (definition instanceof IcCubeSchedulerLoadSchemaJobDefinition load) {
        OlapFile factoryFile = queryContext.createSchemaFactoryFile(false, load.getSchemaFactoryFileName());

        OlapEngineComponent engine = queryContext.getOlapEngineComponent();
        // When no factory info is found, the schema name is set to null and the schema cell of
        // that row gets null.
        OlapSchemaFactoryInfo info = engine.getSchemaFactoryInfo(rContext, factoryFile.__getUnderlying());
        String schemaName = info != null ? info.getName() : null;

        // USED FOR FILTERING, SEARCHING AND THE SCHEMA COLUMN
        load.setSchemaName(schemaName);
      }
    }

    //> FILTER DEFINITIONS

    List<IcCubeSchedulerJobDefinition> definitions = filter(tableOptions, searcher, filterMetas, allDefinitions);

    //< FILTER DEFINITIONS

    int totalRowCount = definitions.size();

    // The client options are combined with a default of the first page, sorted ascending on the
    // schema column and sized by the filtered count; for example, 3 of 10 definitions kept gives
    // totalRowCount 3.
    UxTableOptions options = UxTableOptions.extendWithMissings(this.tableOptions, UxTableOptions.createForFirstPageWithDefaults(
        queryContext.getApi(), "schema", UxTableSortType.asc, totalRowCount));

    List<UxTableRow> rows = new ArrayList<>();
    for (IcCubeSchedulerJobDefinition definition : definitions) {
      rows.add(createRow(queryContext, jobs, definition));
    }

    UxTable table = UxTable.create(options, header, rows);

    // Tells the client that search is available and which filters it may offer.
    UxTableMeta tableMeta = new UxTableMeta(searcher != null, filterMetas);
    return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
  }

  /**
   * Builds one row in header order: schema, description (with a use case pointing at the job's
   * latest request), translated status, yes/no error flag and next trigger time. Every definition
   * is cast to the load-schema type, so the SCHEMAS scheduler must return only load definitions,
   * or a ClassCastException follows.
   */
  private static UxTableRow createRow(UxQueryContext context,
                                      Map<IcCubeSchedulerJobDefinition, IcCubeSchedulerJob> jobs,
                                      IcCubeSchedulerJobDefinition definition) {
    UxBabylonService babylon = context.getUxBabylonService();
    IcCubeSchedulerLoadSchemaJobDefinition schedule = (IcCubeSchedulerLoadSchemaJobDefinition) definition;
    UxScheduledJob jobUX = (UxScheduledJob) schedule.getScheduledInfo();

    List<UxTableCell> cells = new ArrayList<>();
    cells.add(new UxTableCell(schedule.getSchemaName()));

    String latestRequestUuid = jobUX != null ? jobUX.getLatestRequestUUID() : null;
    UxUseCase useCase = UxSchemaScheduleQueryMeta.createUseCase(
        context, schedule.getUuid(), schedule.getDescription(), latestRequestUuid
    );
    String description = schedule.getDescription();
    // A null or blank description falls back to the UUID; for example, a description of "  " shows
    // the UUID, while the use case still receives the original description.
    cells.add(new UxTableCell(CdStringUtils.isNotNullAndNotBlank(description) ? description : schedule.getUuid(), useCase));

    UxScheduledJobStatus status = jobUX != null ? jobUX.getStatus() : null;
    cells.add(new UxTableCell(


        switch (status) {
          case null -> null;
          default -> babylon.translateEnum(UxScheduledJobStatus.class, status.name());
        }
    ).withValue_(status));

    boolean hasErrors = hasError(jobs, schedule);
    cells.add(new UxTableCell(hasErrors ? babylon.translate("yesL") : babylon.translate("noL")));

    // Without UX job info, the cell reads "-" with value -1 instead of a real trigger time.
    String nextTriggerTime = jobUX != null ? jobUX.getNextTriggerTime() : "-";
    long nextTriggerTimeMS = jobUX != null ? jobUX.getNextTriggerTimeMS() : -1;
    cells.add(new UxTableCell(nextTriggerTime).withValue_(nextTriggerTimeMS));

    // Rows with errors are styled ERROR; others get a null style.
    UxStyleLevel styleLevel = hasErrors ? UxStyleLevel.ERROR : null;
    return new UxTableRow(cells).withStyle(styleLevel);
  }

  /**
   * A schedule counts as failing when its UX job info reports errors, or when its runtime job has
   * a latest load status that is not loaded. A missing job or a missing status both count as no
   * error; for example, a job whose last load did not succeed and whose UX info shows no errors
   * still returns true through the final line.
   */
  private static boolean hasError(Map<IcCubeSchedulerJobDefinition, IcCubeSchedulerJob> jobs,
                                  IcCubeSchedulerLoadSchemaJobDefinition schedule) {
    UxScheduledJob jobUX = (UxScheduledJob) schedule.getScheduledInfo();
    boolean hasErrorUX = jobUX != null && jobUX.hasErrors();
    if (hasErrorUX) return true;

    IcCubeSchedulerJob job = jobs.get(schedule);
    if (job == null) return false;

    GwtSchemaLoadStatus status = job.getLatestLoadStatus();
    if (status == null) return false; // NEVER LOADED, IS IT THE LAST ERROR STATUS ?

    if (status.isLoaded()) return false; // LOADED, IS IT A STALE OK STATUS ?

    return true;
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // Attaches the schemas-schedule admin use case to the reply.
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.SchemasSchedule));
  }

}
