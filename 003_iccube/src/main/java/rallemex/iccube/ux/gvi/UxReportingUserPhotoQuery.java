/*
 * Serves the current user's photo as raw content rather than as a structured reply, with the
 * photo's own content type. It adds a header that lets clients and shared caches keep the response
 * for a year, and the CSRF token check is skipped for this query.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.pub.principal.OlapPrincipalPhoto;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxContentReply;
import rallemex.iccube.ux.common.reply.UxReply;

import org.apache.http.message.BasicHeader;

public class UxReportingUserPhotoQuery extends UxAdminQuery {

	protected UxReportingUserPhotoQuery(UxQueryMeta meta, OlapRequestId requestId) {
		super(meta, requestId);
	}
	
	@Override
	public boolean ignoreCSRFToken() {
		return true;
	}

	@Override
	protected UxReply executeQuery(UxQueryContext queryContext) {
		OlapPrincipalPhoto photo = queryContext.getUserPhoto(null);
		// max-age=31536000 seconds is 365 days, so a cache sees a changed photo only under a
		// different URL, such as one with another revision parameter.
		return new UxContentReply(
			photo.getContentType(),
			photo.getContent(),
			new BasicHeader("Cache-Control", "public, max-age=31536000")
		);
	}

}
