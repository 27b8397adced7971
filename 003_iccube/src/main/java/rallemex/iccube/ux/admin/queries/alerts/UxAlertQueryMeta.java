/*
 * Describes the query that shows a single alert, addressed by its uuid. parseQuery reads the
 * "uuid" request parameter, and createQueryUrl(uuid) writes that same parameter, so the two must
 * keep the same name. The static createUseCase builds the page for one alert: it starts from the
 * cron action, adds a link to the alert's latest request when that request is still known, and
 * adds the per-alert commands when a uuid is given. Help links are shared with the alerts list
 * query.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.request.status.IcCubeRequestStatus;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.runtime.request.UxRequestQueryMeta;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxCronQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxAlertQueryMeta extends UxAbstractAlertsScheduleQueryMeta {

	/**
	 * Shared instance; the static createUseCase builds its actions, id and URLs from it.
	 */
	public static final UxAlertQueryMeta Alert = new UxAlertQueryMeta();

	protected UxAlertQueryMeta() {
		super(UxConsoleConstants.QueryName.Alert);
	}

	@Nullable
	@Override
	public UxUrl helpUrl() {
		// Reuses the help link of the alerts list, so both pages point to the same help.
		return UxAlertsQueryMeta.Alerts.helpUrl();
	}

	@Override
	public List<UxAction> createActions(UxQueryContext context) {
		return UxArrays.asList(new UxAction[]{UxCronQueryMeta.createAction(context)});
	}

	@Override
	public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {

		// The uuid may be absent; it is passed on unchanged to UxAlertQuery.
		String uuid = params.getStringParameter("uuid");

		return new UxAlertQuery(this, params.getRequestId(), uuid);
	}

	public UxUrl createQueryUrl(String uuid) {
		// Adds the uuid under the same "uuid" key that parseQuery reads, so a URL made here parses
		// back to the same alert.
		return createQueryUrl().addParam("uuid", uuid);
	}

	/**
	 * Each of uuid, name and requestUuid may be null, and each null skips a part. With no
	 * requestUuid there is no request link. With no uuid there are no per-alert commands. With no
	 * name the title falls back to the uuid.
	 */
	public static UxUseCase createUseCase(UxQueryContext context, @Nullable String uuid, @Nullable String name,
	                                      @Nullable String requestUuid) {

		UxBabylonService babylon = context.getUxBabylonService();

		// Later steps call add on this list, so the list that createActions returns must accept
		// additions.
		List<UxAction> actions = Alert.createActions(context);

		if (requestUuid != null) {

			IcCubeRequestStatusManager manager = context.getRequestStatusManager();

			IcCubeRequestStatus request = manager.getRequestStatus(requestUuid);

			// The request may no longer be known to the status manager; in that case no link is
			// added rather than a broken one.
			if (request != null) {
				actions.add(UxRequestQueryMeta.createAction(context, babylon.translateActionCaption(
						"ScheduleRequest"), request));
			}
		}

		if (uuid != null) {

			OlapRuntimeContext rContext = context.asRuntimeContext();

			IcCubeScheduler scheduler = context.getScheduler(IcCubeSchedulerKind.ALERTS);

			// The revision is read once and shared by the duplicate, enable and disable actions,
			// so all three refer to the same scheduler state. The run-now and delete actions take
			// no revision.
			int revNumber = scheduler.getCurrentRevNumber(rContext);

			actions.add(UxRunNowAlertQueryMeta.createAction(context, uuid, name));
			actions.add(UxDuplicateAlertQueryMeta.createAction(context, revNumber, uuid, name));
			actions.add(UxEnableAlertQueryMeta.createAction(context, revNumber, uuid));
			actions.add(UxDisableAlertQueryMeta.createAction(context, revNumber, uuid));
			actions.add(UxDeleteAlertQueryMeta.createAction(context, uuid, name));
		}

		return new UxUseCaseBuilder(context, Alert)
				.withId(UxAdminUseCaseName.Alert, uuid)
				.withUUID(uuid)
				.withUrl(Alert.createQueryUrl(uuid))
				.withExtraTitle(new UxUseCaseTitle(context.getUseCase(UxAdminUseCaseName.Alerts),
						name != null ? name : uuid, UxAdminUseCaseRepository.asBookmark(Alert.createQueryUrl(uuid))))
				.withActions(actions)
				.build(true);
	}

}
