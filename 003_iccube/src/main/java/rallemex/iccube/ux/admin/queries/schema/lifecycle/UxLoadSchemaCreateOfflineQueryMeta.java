/*
 * Parses and authorizes the offline-snapshot load query and builds the console action that
 * triggers it. Authorization is not decided here but taken from the offlines listing meta, so
 * whoever may use that view may run this load. createAction combines the query URL for a factory
 * file with OK/cancel confirmation and the progress tracking provided by the base meta.
 */
package rallemex.iccube.ux.admin.queries.schema.lifecycle;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.offline.UxOfflinesQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxLoadSchemaCreateOfflineQueryMeta extends UxAbstractSchemaQueryMeta {

	/**
	 * Shared instance used both as the query's meta and by createAction.
	 */
	public static final UxLoadSchemaCreateOfflineQueryMeta LoadSchemaCreateOffline = new UxLoadSchemaCreateOfflineQueryMeta();

	public UxLoadSchemaCreateOfflineQueryMeta() {
		super(UxConsoleConstants.QueryName.LoadSchemaCreateOffline);
	}

	@Override
	public boolean isAuthorized(UxQueryContext context) {
		return UxOfflinesQueryMeta.Offlines.isAuthorized(context);
	}

	@Override
	public UxQuery parseQuery(UxServerRequestParams p) throws UxQueryParserException {
		// The timeout is optional and may be null; waitS and cancelS fall back to -1.
		Integer timeoutS = p.getIntegerParameter("timeoutS");

		String schemaFile = p.getExistingStringParameter("schemaFile");

		int waitS = p.getIntegerParameter("waitS", -1);
		int cancelS = p.getIntegerParameter("cancelS", -1);

		return new UxLoadSchemaCreateOfflineQuery(this, p.getRequestId(),
				timeoutS,
				schemaFile,
				waitS, cancelS);
	}

	/**
	 * Adds only schemaFile; timeout, wait and cancel are left out, so queries from this URL get
	 * null and -1 for them.
	 */
	public UxUrl createQueryUrl(String schemaFile) {
		return createQueryUrl()
				.addParam("schemaFile", schemaFile)
				;
	}

	/**
	 * The builder's result is returned as is, hence nullable.
	 */
	@Nullable
	public static UxAction createAction(UxQueryContext context, String factoryFileName) {
		UxUrl url = LoadSchemaCreateOffline.createQueryUrl(factoryFileName);
		return new UxActionBuilder(context, LoadSchemaCreateOffline)
				.withOkCancel()
				.withUrl(url)
				.withProgressInfo(createProgressInfoAction(context),
						createProgressInfoActionRefreshS(context),
						createProgressContinuationAction(context))
				.build();
	}

}
