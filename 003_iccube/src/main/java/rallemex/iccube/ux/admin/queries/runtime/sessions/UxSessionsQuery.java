/*
 * Builds the admin table of sessions held by the application's cache manager. executeQuery sets
 * six translated headers and three filters (user, role, uuid), turns the optional table options
 * into a free-text searcher and row filters, and then visits each cached session. It keeps the
 * sessions that both accept and copies each one into a UxSessionInfo. The kept sessions are sorted
 * so the most recently used comes first, the options are completed with first-page defaults sized
 * to the match count, and each session becomes a row whose last cell is a logout action. The
 * caller's own row gets the MYSELF style, and the reply is tied to the Sessions use case.
 */
package rallemex.iccube.ux.admin.queries.runtime.sessions;

import rallemex.iccube.olap.eval.cache.IOlapSessionCacheManager;
import rallemex.iccube.olap.eval.cache.OlapCacheManager;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.utils.UxRowFilters;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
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
import rallemex.iccube.ux.common.table.UxTableReplyPayload;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.table.UxTableRowSearcher;
import rallemex.iccube.ux.common.table.UxTableSearcher;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxSessionsQuery extends UxAdminQuery {
	@Nullable
	private final UxTableOptions tableOptions;

	/**
	 * tableOptions may be null; the search and filter setup and extendWithMissings all receive it
	 * as it is.
	 */
	protected UxSessionsQuery( UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions ) {
		super( meta, requestId );
		this.tableOptions = tableOptions;
	}

	@Override
	protected UxReply executeQuery( UxQueryContext queryContext ) {
		UxBabylonService babylon = queryContext.getUxBabylonService();

		// Headers
		UxTableHeaders header = UxTableHeaders.create( babylon,
				"user",
				"role",
				"sessionCreationTime",
				"sessionLastUsedTime",
				"uuid",
				"action"
		);

		// Setup filters
		UxFilterMetas filterMetas = new UxFilterMetas(
				new UxFilterMeta<>( "user", babylon.translate( "filterSessionUser" ), IOlapSessionCacheManager::getUserName ),
				new UxFilterMeta<>( "role", babylon.translate( "filterSessionRole" ), IOlapSessionCacheManager::getUserRoleName ),
				new UxFilterMeta<>( "uuid", babylon.translate( "filterSessionUUID" ), IOlapSessionCacheManager::getUUID )
		);

		// Setup row searcher
		UxTableSearcher rowSearcher = setupRowSearcher( tableOptions, new UxTableRowSearcher<IOlapSessionCacheManager>() {
			@Override
			public boolean isAccepting( IOlapSessionCacheManager row, String searchText ) {
				// Free text is checked only against user and role names; the uuid can be matched
				// only through the uuid filter.
				return isContaining( searchText, row.getUserName(), row.getUserRoleName() );
			}
		} );

		// Setup row filters
		UxRowFilters rowFilters = setupRowFilters( tableOptions, filterMetas );

		// Get sessions
		IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
		OlapCacheManager cacheManager = appContext.getCacheManager();

		// Matching sessions are copied into plain UxSessionInfo values, so the sort and the row
		// building below read fixed times, not the live cache session.
		List<UxSessionInfo> sessions = new ArrayList<>();
		// A null searcher or a null filter set lets every session through; a session must pass
		// both to be kept.
		cacheManager.forEachSession( cacheSession -> {
			// Search and filters
			if( ( rowSearcher == null || rowSearcher.isAccepting( cacheSession ) ) &&
					( rowFilters == null || rowFilters.isAccepting( cacheSession ) ) ) {

				// Add the row to the result set
				sessions.add( new UxSessionInfo(
						cacheSession.getUUID(),
						cacheSession.getUserName(),
						cacheSession.getUserRoleName(),
						cacheSession.getCreateTimestampMS(),
						cacheSession.getLastUsedTimestampMS()
				) );
			}
		} );

		// Sort
		sessions.sort( ( o1, o2 ) -> -o1.getLastUsedTime().compareTo( o2.getLastUsedTime() ) );

		// Prepare
		int totalRowCount = sessions.size();

		// totalRowCount is the count after search and filters. The request's options are combined
		// with first-page defaults built from the API and that count.
		UxTableOptions options = UxTableOptions.extendWithMissings( tableOptions, UxTableOptions.createForFirstPageWithDefaults( queryContext.getApi(), totalRowCount ) );

		// Rows
		List<UxTableRow> rows = new ArrayList<>();
		// Rows keep the sorted order: the negated compareTo puts later last-used times first, so a
		// session last used at 10:05 comes before one last used at 09:30.
		for( UxSessionInfo session : sessions ) {
			rows.add( createRow( queryContext, session ) );
		}

		UxTable table = UxTable.create( options, header, rows );
		UxTableMeta tableMeta = new UxTableMeta( true, filterMetas );
		return UxReply.success( new UxTableReplyPayload( tableMeta, table ) );
	}

	/**
	 * Cells must follow the six headers in order: user, role, creation time, last-used time, uuid,
	 * action.
	 */
	private static UxTableRow createRow( UxQueryContext context, UxSessionInfo session ) {
		String uuid = session.getUUID();

		List<UxTableCell> cells = new ArrayList<>();
		cells.add( new UxTableCell( session.getUser() ) );
		cells.add( new UxTableCell( session.getRole() ) );
		// Time cells show the formatted server time as text and also carry the Date itself as
		// their value.
		cells.add( new UxTableCell( session.getLoginTimeServerTime() ).withValue_( session.getLoginTime() ) );
		cells.add( new UxTableCell( session.getLastUsedTimeServerTime() ).withValue_( session.getLastUsedTime() ) );
		cells.add( new UxTableCell( uuid ) );

		UxAction action = UxSessionLogoutQueryMeta.createAction( context, uuid );
		if( action != null ) {
			cells.add( new UxTableCell( action.caption(), action ) );
		}
		else {
			// An empty cell keeps the row at six cells when no action is built.
			cells.add( new UxTableCell( "" ) );
		}

		// Highlight current session
		String sessionUUID = context.getSessionContext().getSessionId();
		// getSessionId is dereferenced here, so the current session id must not be null; a match
		// marks the viewer's own session.
		if( sessionUUID.equals( uuid ) ) {
			return new UxTableRow( cells ).withStyle( UxStyleLevel.MYSELF );
		}
		else {
			return new UxTableRow( cells );
		}
	}

	@Override
	protected void attachUseCase( UxQueryContext queryContext, UxPayloadReply reply ) {
		// The reply is tied to the Sessions use case, the same one
		// UxSessionsQueryMeta.createAction navigates to.
		reply.withUseCase( queryContext.getUseCase( UxAdminUseCaseName.Sessions ) );
	}

}
