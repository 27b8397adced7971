/*
 * Answers a request for the current user's identity: name, role and tenant come straight from the
 * query context, and the photo URL is built from the name and the users revision before all four
 * go into one success reply.
 */
package rallemex.iccube.ux.console.queries.init;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.users.UxUserPhotoQueryMeta;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleQuery;

@SuppressWarnings ( "unused" )
public class UxConsoleUserInfoQuery extends UxConsoleQuery
{
	// Package-private; UxConsoleUserInfoQueryMeta.parseQuery creates it.
	UxConsoleUserInfoQuery ( UxQueryMeta meta, OlapRequestId requestId )
	{
		super ( meta, requestId );
	}

	@Override
	protected UxReply executeQuery ( UxQueryContext queryContext )
	{
		String name = queryContext.getUserName ();
		String role = queryContext.getUserRoleName ();
		String tenant = queryContext.getUserTenantName ();
		String usersRevision = queryContext.getUsersRevision ();
		UxUrl photo = UxUserPhotoQueryMeta.UserPhoto.createQueryUrl ( name, usersRevision );

		return UxReply.success ( new UxConsoleUserInfoReplyPayload ( tenant, name, role, photo ) );
	}
}
