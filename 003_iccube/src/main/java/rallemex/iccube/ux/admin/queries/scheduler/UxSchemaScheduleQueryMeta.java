/*
 * Serves the page of a single schema schedule job. parseQuery reads "uuid". createQueryUrl puts
 * that uuid back into the page URL. createUseCase builds the page's use case, starting from the
 * cron action of createActions. It adds a link to the latest request when that request's status is
 * still known, and a delete action when a uuid is given. Both UxSchemaScheduleQuery and the save
 * action's continuation call createUseCase.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

import rallemex.iccube.request.status.IcCubeRequestStatus;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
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

public class UxSchemaScheduleQueryMeta extends UxAbstractSchemasScheduleQueryMeta
{
	/**
	 * Shared instance used by createUseCase for its actions, URL and builder.
	 */
	public static final UxSchemaScheduleQueryMeta SchemaSchedule = new UxSchemaScheduleQueryMeta();

	protected UxSchemaScheduleQueryMeta()
	{
		super(UxConsoleConstants.QueryName.SchemaSchedule);
	}

	@Override
	public @Nullable UxUrl helpUrl()
	{
		// Reuses the help URL of the schemas schedule list page.
		return UxSchemasScheduleQueryMeta.SchemasSchedule.helpUrl();
	}

	@Override
	public List<UxAction> createActions(UxQueryContext context)
	{
		// createUseCase adds more actions to the list returned here.
		return UxArrays.asList(UxCronQueryMeta.createAction(context));
	}

	@Override
	public UxQuery parseQuery(UxServerRequestParams params)
		throws UxQueryParserException
	{
		// The uuid may be absent; UxSchemaScheduleQuery answers a blank or null uuid with an
		// error.
		String uuid = params.getStringParameter("uuid");
		return new UxSchemaScheduleQuery(this, params.getRequestId(), uuid);
	}

	public UxUrl createQueryUrl(String uuid)
	{
		// Uses the parameter name "uuid", the same name parseQuery reads, so the URL leads back
		// into this query.
		return createQueryUrl()
			.addParam("uuid", uuid);
	}

	public static UxUseCase createUseCase(UxQueryContext context, @Nullable String uuid, @Nullable String name, @Nullable String requestUuid)
	{
		UxBabylonService babylon = context.getUxBabylonService();
		List<UxAction> actions = SchemaSchedule.createActions(context);
		{
			// The request action is added only when a request uuid is given and the status manager
			// still returns a status for it; otherwise it is left out.
			if (requestUuid != null)
			{
				IcCubeRequestStatusManager manager = context.getRequestStatusManager();
				IcCubeRequestStatus request = manager.getRequestStatus(requestUuid);
				if (request != null)
				{
					actions.add(UxRequestQueryMeta.createAction(context, babylon.translateActionCaption("ScheduleRequest"), request));
				}
			}
		}
		// The delete action gets the uuid and the name, which may be null.
		if (uuid != null)
		{
			actions.add(UxDeleteSchemaScheduleQueryMeta.createAction(context, uuid, name));
		}
		// The extra title hangs under the SchemasSchedule use case and shows the uuid, with a
		// bookmark of this page's URL. A null uuid is still passed to createQueryUrl.
		return new UxUseCaseBuilder(context, SchemaSchedule)
			.withId(UxAdminUseCaseName.SchemaSchedule)
			.withUrl(SchemaSchedule.createQueryUrl(uuid))
			.withExtraTitle(new UxUseCaseTitle(context.getUseCase(UxAdminUseCaseName.SchemasSchedule),
											   uuid,
											   UxAdminUseCaseRepository.asBookmark(SchemaSchedule.createQueryUrl(uuid))))
			.withActions(actions)
			.build(true);
	}
}
