/*
 * Describes the console user-info query as one shared instance, ConsoleUserInfo; the private
 * constructor keeps it the only one.
 */
package rallemex.iccube.ux.console.queries.init;

import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.UxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxConsoleUserInfoQueryMeta extends UxConsoleQueryMeta
{
	public static final UxConsoleUserInfoQueryMeta ConsoleUserInfo = new UxConsoleUserInfoQueryMeta ();

	private UxConsoleUserInfoQueryMeta ()
	{
		super ( UxConsoleConstants.QueryName.ConsoleUserInfo );
	}

	@Override
	public UxQuery parseQuery ( UxServerRequestParams params )
	{
		// No request parameter is read; only the request id is passed on.
		return new UxConsoleUserInfoQuery ( this, params.getRequestId () );
	}
}
