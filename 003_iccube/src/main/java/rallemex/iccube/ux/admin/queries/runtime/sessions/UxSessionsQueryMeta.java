/*
 * Singleton that registers the sessions list query. Access needs the base runtime check plus
 * administrator rights, and both logout metas reuse this check. It offers refresh and log-out-all
 * actions, parses table options into a UxSessionsQuery, and builds a navigation action to the
 * Sessions use case, or returns null when the context has no such use case.
 */
package rallemex.iccube.ux.admin.queries.runtime.sessions;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxSessionsQueryMeta extends UxRuntimeQueryMeta {
	public static final UxSessionsQueryMeta Sessions = new UxSessionsQueryMeta();

	private UxSessionsQueryMeta() {
		super( UxConsoleConstants.QueryName.Sessions );
	}

	@Override
	public boolean isAuthorized( UxQueryContext context ) {
		// && short-circuits, so isAdministrator is asked only after the base check passes.
		return super.isAuthorized( context ) && context.isAdministrator();
	}

	@Override
	public List<UxAction> createActions( UxQueryContext context ) {
		// The actions come in this order, refresh first and log-out-all second.
		return UxArrays.asList(
				UxRefreshQueryMeta.createAction( context ),
				UxSessionsLogoutQueryMeta.createAction( context )
		);
	}

	@Override
	public UxQuery parseQuery( UxServerRequestParams params ) throws UxQueryParserException {
		UxTableOptions tableOptions = params.getTableOptions();
		return new UxSessionsQuery( this, params.getRequestId(), tableOptions );
	}

	@Nullable
	public static UxAction createAction( UxQueryContext context ) {
		UxUseCase useCase = context.getUseCase( UxAdminUseCaseName.Sessions );
		// When the context has no Sessions use case there is no entry point, so callers must
		// handle the null result.
		if( useCase == null ) {
			return null;
		}

		return new UxActionBuilder( context, Sessions )
				.withUseCase( useCase )
				.build();
	}
}
