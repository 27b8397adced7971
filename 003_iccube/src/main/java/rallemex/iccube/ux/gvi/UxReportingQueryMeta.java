/*
 * Common base for the reporting query descriptors: it decides authorization from the caller's
 * application permissions and builds each query's URL under the console API path. Subclasses state
 * whether they serve the MDX console and how to parse their query.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;

public abstract class UxReportingQueryMeta extends UxQueryMeta {

	protected UxReportingQueryMeta(UxConsoleConstants.QueryName name) {
		super(name);
	}
	
	@Override
	public boolean isAuthorized(UxQueryContext context) {
		OlapRoleApplicationPermissions perms = context.getApplicationPermissions();
		boolean auth = perms.isGviEnabled();
		// GVI permission alone suffices; the MDX IDE permission is checked only as a fallback and
		// only for console queries, so a non-console query such as the user photo needs GVI.
		if( !auth && isForMdxConsole() ) {
			auth = perms.isMdxIdeEnabled();
		}
		return auth;
	}
	
    public abstract boolean isForMdxConsole();
    
	@Override
	public UxUrl createQueryUrl() {
		return createQueryUrl(queryName);
	}
	
	/**
	 * The path part is the enum constant name, e.g. ReportingSchemaNames appended to
	 * API_URL_CONSOLE; being static, it builds a URL without a descriptor instance.
	 */
	public static UxUrl createQueryUrl(UxConsoleConstants.QueryName queryName) {
		return UxUrlConstants.API_URL_CONSOLE.addPart(queryName.name());
	}
	
}
