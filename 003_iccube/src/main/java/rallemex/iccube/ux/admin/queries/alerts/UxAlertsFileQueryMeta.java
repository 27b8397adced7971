/*
 * Describes the query that shows the alerts definition file. A single shared instance parses
 * requests into UxAlertsFileQuery, which needs no parameters beyond the request id. The page
 * offers refresh and download actions. createAction wraps the use case from createUseCase into an
 * action, and UxAlertsFileQuery reuses createUseCase for its reply, so both stay consistent.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxAlertsFileQueryMeta extends UxAbstractAlertsScheduleQueryMeta {

	public static final UxAlertsFileQueryMeta AlertsFile = new UxAlertsFileQueryMeta();

	protected UxAlertsFileQueryMeta() {
		super(UxConsoleConstants.QueryName.AlertsFile);
	}

	@Override
	public List<UxAction> createActions(UxQueryContext context) {
		// Fixed order: refresh comes first, then download of the same file.
		return UxArrays.asList(new UxAction[]{UxRefreshQueryMeta.createAction(context),
				UxDownloadAlertsFileQueryMeta.createAction(context)});
	}

	@Override
	public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
		// Takes no parameters besides the request id, so every request shows the same whole file.
		return new UxAlertsFileQuery(this, params.getRequestId());
	}

	@Nullable
	public static UxAction createAction(UxQueryContext context) {

		// Builds the use case on each call from the context, instead of looking it up as
		// UxAlertsQueryMeta.createAction does.
		UxUseCase useCase = createUseCase(context);

		return new UxActionBuilder(context, AlertsFile).withUseCase(useCase).build();
	}

	static UxUseCase createUseCase(UxQueryContext context) {
		// Package-private so UxAlertsFileQuery can attach the identical use case to its reply.
		return new UxUseCaseBuilder(context, AlertsFile).withId(UxAdminUseCaseName.AlertsFile).build(true);
	}
}
