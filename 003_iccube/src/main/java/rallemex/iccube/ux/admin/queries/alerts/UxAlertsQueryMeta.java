/*
 * Describes the alerts list query. A shared instance parses requests into UxAlertsQuery, passing
 * along any table options. The list page offers refresh, create, view-file, download and upload
 * actions. Upload is offered only when the caller is authorized both for this query and for file
 * upload. Static helpers build the action that opens this list and the bulk actions for selected
 * rows. The bulk actions are tied to the scheduler revision number that UxAlertsQuery supplies.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.action.UxActionUtils;
import rallemex.iccube.ux.common.file.UxFileUploadCardinality;
import rallemex.iccube.ux.common.file.UxFileUploadMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.console.queries.upload.UxFileType;
import rallemex.iccube.ux.console.queries.upload.UxUploadFileQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxAlertsQueryMeta extends UxAbstractAlertsScheduleQueryMeta {

	public static final UxAlertsQueryMeta Alerts = new UxAlertsQueryMeta();

	protected UxAlertsQueryMeta() {
		super(UxConsoleConstants.QueryName.Alerts);
	}

	@Nullable
	@Override
	public UxUrl helpUrl() {
		// UxAlertQueryMeta also returns this link, so the list and detail pages share one help
		// page.
		return UxUrlConstants.HELP_ALERT_SCHEDULER;
	}

	@Override
	public List<UxAction> createActions(UxQueryContext context) {
		// Fixed toolbar order: refresh, create, view file, download and upload.
		return UxArrays.asList(new UxAction[]{UxRefreshQueryMeta.createAction(context),
				UxCreateAlertQueryMeta.createAction(context),
				UxAlertsFileQueryMeta.createAction(context),
				UxDownloadAlertsFileQueryMeta.createAction(context),
				UxUploadFileQueryMeta.createActionForAlerts(context)});
	}

	@Nullable
	@Override
	public UxFileUploadMeta createFileUpload(UxQueryContext context) {

		// check rights
		boolean valid = isAuthorized(context) && UxUploadFileQueryMeta.UploadFile.isAuthorized(context);

		if (valid) {

			UxBabylonService babylon = context.getUxBabylonService();

			String okCancel = babylon.translate("action.caption.UploadFile.ALERTS_SCHEDULE.okCancel");

			// Accepts a single file of the alerts schedule type, with the extension defined by
			// IcCubeSchedulerKind.
			return new UxFileUploadMeta(UxFileUploadCardinality.SINGLE, UxFileType.ALERTS_SCHEDULE,
					IcCubeSchedulerKind.fileExtension(), okCancel);
		}

		return null;
	}

	@Override
	public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {

		// The table options may be null, and UxAlertsQuery then applies its own defaults.
		UxTableOptions tableOptions = params.getTableOptions();

		return new UxAlertsQuery(this, params.getRequestId(), tableOptions);
	}

	@Nullable
	public static UxAction createAction(UxQueryContext context) {

		// Looks up the registered Alerts use case. When the context has none, no action is
		// produced and the method returns null.
		UxUseCase useCase = context.getUseCase(UxAdminUseCaseName.Alerts);

		if (useCase == null) {
			return null;
		}

		return new UxActionBuilder(context, Alerts)
				.withUseCase(useCase)
				.build();
	}

	@Nullable
	public static List<UxAction> createMultiSelectionActions(UxQueryContext context, int revNumber) {

		// Bulk actions in order: enable, disable, run now and delete. Each one carries the
		// revision it was built for.
		List<UxAction> actions = new ArrayList<>();

		actions.add(UxEnableAlertsQueryMeta.createAction(context, revNumber));
		actions.add(UxDisableAlertsQueryMeta.createAction(context, revNumber));
		actions.add(UxRunNowAlertsQueryMeta.createAction(context, revNumber));
		actions.add(UxDeleteAlertsQueryMeta.createAction(context, revNumber));

		// A create call may yield no action, so the list is passed through removeNulls before it
		// is returned.
		return UxActionUtils.removeNulls(actions);
	}
}
