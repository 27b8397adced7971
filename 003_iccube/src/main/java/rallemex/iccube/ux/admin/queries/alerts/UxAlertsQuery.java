/*
 * Builds the alerts table. The steps run in a fixed order. First, definition errors from the
 * ALERTS scheduler short-circuit into a validation reply. Next, each job definition gets its
 * runtime scheduled info attached. Then the definitions are filtered by search text and filter
 * values. Last, one row is built per remaining definition. The status and mode filters and
 * createRow all read the scheduled info, so it must be attached before filtering. The revision
 * number read at the end tags the multi-selection actions.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerAlertJobDefinition;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxScheduledJob;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxScheduledJobMode;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxScheduledJobStatus;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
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
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxAlertsQuery extends UxAbstractSchedulerQuery {

	@Nullable
	private final UxTableOptions tableOptions;

	protected UxAlertsQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
		super(meta, requestId);

		this.tableOptions = tableOptions;
	}

	@Override
	protected UxReply executeQuery(UxQueryContext queryContext) {

		UxBabylonService babylon = queryContext.getUxBabylonService();
		IcCubeScheduler scheduler = queryContext.getScheduler(IcCubeSchedulerKind.ALERTS);
		OlapRuntimeContext rContext = queryContext.asRuntimeContext();

		List<OlapContextualError> errors = scheduler.getApplyDefinitionErrors(rContext);

		// check for definition errors
		if (errors != null && !errors.isEmpty()) {
			return UxReply.validationErrors(UxUtils.setupValidationResult(queryContext,
					queryContext.getOlapBabylonService(), errors));
		}

		// The column order here must match the order in which createRow adds its cells.
		UxTableHeaders header = UxTableHeaders.create(babylon, "schema", "name", "status", "mode", "errors",
				"nextTriggerTime");

		final UxFilterMetas filterMetas = new UxFilterMetas(
				new UxFilterMeta<>("schema", babylon.translate("filterAlertSchema"),
						IcCubeSchedulerAlertJobDefinition::getSchemaName),
				new UxFilterMeta<IcCubeSchedulerAlertJobDefinition>("status", babylon.translate("filterAlertStatus"),
						UxEnumFilterType.create(babylon, UxScheduledJobStatus.class),
						(row) -> {
							// Scheduled info is attached in the loop below before filtering runs.
							// A definition whose job cannot be found yields null, so it matches no
							// status value.
							UxScheduledJob job = (UxScheduledJob) row.getScheduledInfo();

							return job != null ? job.getStatus() : null;
						}),
				new UxFilterMeta<IcCubeSchedulerAlertJobDefinition>("mode", babylon.translate("filterAlertMode"),
						UxEnumFilterType.create(babylon, UxScheduledJobMode.class),
						(row) -> {
							UxScheduledJob job = (UxScheduledJob) row.getScheduledInfo();

							return job != null ? job.getMode() : null;
						})
		);

		UxTableRowSearcher<IcCubeSchedulerAlertJobDefinition> searcher =
				new UxTableRowSearcher<IcCubeSchedulerAlertJobDefinition>() {
					@Override
					public boolean isAccepting(IcCubeSchedulerAlertJobDefinition row, String searchText) {
						// Matches the search text against the schema name and the alert name only.
						return isContaining(searchText, row.getSchemaName(), row.getAlertName());
					}
				};

		// Each definition is cast to IcCubeSchedulerAlertJobDefinition in createRow, so the ALERTS
		// scheduler is expected to return only alert definitions.
		List<IcCubeSchedulerJobDefinition> definitions_ = scheduler.getScheduleJobDefinitions(rContext);

		// setup scheduled info
		for (IcCubeSchedulerJobDefinition definition : definitions_) {
			// Must run before filter: the status and mode filters and createRow read this
			// scheduled info.
			definition.setScheduledInfo(UxScheduledJob.create(queryContext,
					scheduler.getScheduledJob(rContext, definition)));
		}

		List<IcCubeSchedulerJobDefinition> definitions = filter(tableOptions, searcher, filterMetas, definitions_);

		// Counted after filtering, so it reflects matches. For example, 10 alerts with search
		// "sales" matching 3 gives 3.
		final int totalRowCount = definitions.size();

		// Request options take priority. Any option left unset falls back to the first page,
		// sorted by name ascending, with the filtered row count.
		final UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions,
				UxTableOptions.createForFirstPageWithDefaults(queryContext.getApi(), "name", UxTableSortType.asc,
						totalRowCount));

		List<UxTableRow> rows = new ArrayList<>();

		for (IcCubeSchedulerJobDefinition definition : definitions) {
			rows.add(createRow(queryContext, definition));
		}

		// Read after the rows are built. The multi-selection actions carry this revision along.
		int revNumber = scheduler.getCurrentRevNumber(rContext);
		List<UxAction> multiSelectionActions = UxAlertsQueryMeta.createMultiSelectionActions(queryContext, revNumber);

		UxTable table = UxTable.create(options, header, rows, multiSelectionActions);
		// The searcher is always non-null here, so the table always declares that search is
		// available.
		UxTableMeta tableMeta = new UxTableMeta(searcher != null, filterMetas);

		return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
	}

	private static UxTableRow createRow(UxQueryContext context, IcCubeSchedulerJobDefinition definition) {

		UxBabylonService babylon = context.getUxBabylonService();

		// Disabled alerts show an empty errors cell and a next trigger value of -1. Both values
		// are still used for sorting.
		boolean disabled = !definition.isEnabled();

		IcCubeSchedulerAlertJobDefinition alert = (IcCubeSchedulerAlertJobDefinition) definition;
		UxScheduledJob job = (UxScheduledJob) alert.getScheduledInfo();

		List<UxTableCell> cells = new ArrayList<>();

		cells.add(new UxTableCell(alert.getSchemaName()));

		// Null when the job is unknown. The alert use case then omits the link to its latest
		// request.
		String latestRequestUuid = job != null ? job.getLatestRequestUUID() : null;
		UxUseCase useCase = UxAlertQueryMeta.createUseCase(context, alert.getUuid(), alert.getAlertName(),
				latestRequestUuid);
		cells.add(new UxTableCell(alert.getAlertName(), useCase));

		UxScheduledJobStatus status = job != null ? job.getStatus() : null;
		UxScheduledJobMode mode = job != null ? job.getMode() : null;

		// The display text is translated, while the raw enum is kept as the value, so sorting and
		// filtering use the enum and not the localized text.
		cells.add(new UxTableCell(status != null ? babylon.translateEnum(UxScheduledJobStatus.class, status.name())
				: null).withValue_(status));
		cells.add(new UxTableCell(mode != null ? babylon.translateEnum(UxScheduledJobMode.class, mode.name()) : null)
				.withValue_(mode));

		// Computed for disabled alerts too. A disabled alert with errors gets the error style even
		// though its errors cell stays empty.
		boolean hasErrors = (job != null && job.hasErrors());

		if (disabled) {
			cells.add(new UxTableCell(null));
		} else {
			cells.add(new UxTableCell(hasErrors ? babylon.translate("yesL") : babylon.translate("noL")));
		}

		if (disabled) {
			cells.add(new UxTableCell(null).withValue_(-1L));
		} else {
			// An enabled alert with no job shows "-" and sorts with -1, the same value as disabled
			// alerts.
			String nextTriggerTime = job != null ? job.getNextTriggerTime() : "-";
			long nextTriggerTimeMS = job != null ? job.getNextTriggerTimeMS() : -1;

			cells.add(new UxTableCell(nextTriggerTime).withValue_(nextTriggerTimeMS));
		}

		UxStyleLevel styleLevel = (hasErrors ? UxStyleLevel.ERROR : null);

		return new UxTableRow(cells).withStyle(styleLevel);
	}

	@Override
	protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
		reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.Alerts));
	}
}
