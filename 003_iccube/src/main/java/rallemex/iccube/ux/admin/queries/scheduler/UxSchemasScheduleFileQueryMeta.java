/*
 * Serves the page that shows the schemas scheduler definition file. The query takes no parameters,
 * and the page offers refresh and download actions. createAction gives other pages an action that
 * opens this page, carrying the same use case that the query attaches to its reply.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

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

public class UxSchemasScheduleFileQueryMeta extends UxAbstractSchemasScheduleQueryMeta
{
	public static final UxSchemasScheduleFileQueryMeta SchemasScheduleFile = new UxSchemasScheduleFileQueryMeta();

	protected UxSchemasScheduleFileQueryMeta()
	{
		super(UxConsoleConstants.QueryName.SchemasScheduleFile);
	}

	@Override
	public List<UxAction> createActions(UxQueryContext context)
	{
		// Refresh comes first in the list and download second.
		return UxArrays.asList(UxRefreshQueryMeta.createAction(context),
							   UxDownloadSchemasScheduleFileQueryMeta.createAction(context));
	}

	@Override
	public UxQuery parseQuery(UxServerRequestParams params)
		throws UxQueryParserException
	{
		return new UxSchemasScheduleFileQuery(this, params.getRequestId());
	}

	public static @Nullable UxAction createAction(UxQueryContext context)
	{
		// Built by createUseCase, the same method UxSchemasScheduleFileQuery calls when it
		// attaches the use case to its reply.
		UxUseCase useCase = createUseCase(context);
		return new UxActionBuilder(context, SchemasScheduleFile)
			.withUseCase(useCase)
			.build();
	}

	/**
	 * Package-private so that UxSchemasScheduleFileQuery, in the same package, can build the
	 * identical use case.
	 */
	static UxUseCase createUseCase(UxQueryContext context)
	{
		return new UxUseCaseBuilder(context, SchemasScheduleFile)
			.withId(UxAdminUseCaseName.SchemasScheduleFile)
			.build(true);
	}
}
