/*
 * Describes the user-photo query: a singleton with a private constructor that is not an MDX
 * console query, so only the GVI permission authorizes it, and its reply is attached. An extra URL
 * builder appends a revision parameter to the base query URL.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxReportingUserPhotoQueryMeta extends UxReportingQueryMeta {

	public static final UxReportingUserPhotoQueryMeta ReportingUserPhoto = new UxReportingUserPhotoQueryMeta();

	private UxReportingUserPhotoQueryMeta() {
		super(UxConsoleConstants.QueryName.ReportingUserPhoto);
	}
	
	@Override
	public boolean isForMdxConsole() {
		return false;
	}
	
	@Override
	public boolean isReplyAttached() {
		return true;
	}

	@Override
	public UxQuery parseQuery(UxServerRequestParams params) {
		return new UxReportingUserPhotoQuery(this, params.getRequestId());
	}
	
	/**
	 * A different revision value gives a different URL, so caches holding the year-long photo
	 * response fetch it again.
	 */
	public UxUrl createQueryUrl(String revision) {
		return createQueryUrl().addParam("revision", revision);
	}
	
}
