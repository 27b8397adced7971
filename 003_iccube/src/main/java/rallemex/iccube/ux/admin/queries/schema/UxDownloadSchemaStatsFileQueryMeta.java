/*
 * Metadata and factory for the schema-statistics download. It marks replies as attachments, parses
 * the optional "schemaName" parameter, and builds the URL and action from the shared
 * DownloadSchemaStatsFile instance.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDownloadSchemaStatsFileQueryMeta extends UxAbstractSchemaQueryMeta {

	/**
	 * Shared instance; createAction builds its URL and action from it.
	 */
	public static final UxDownloadSchemaStatsFileQueryMeta DownloadSchemaStatsFile =
			new UxDownloadSchemaStatsFileQueryMeta();

	// ==============================================================
	public UxDownloadSchemaStatsFileQueryMeta() {
		super(UxConsoleConstants.QueryName.DownloadSchemaStatsFile);
	}

	// ==============================================================
	@Override
	public boolean isReplyAttached() {
		// The statistics come back as a downloadable file.
		return true;
	}

	// ==============================================================
	@Override
	public UxQuery parseQuery(UxServerRequestParams params) {
		// May be null; the query then answers with FILE_NOT_FOUND.
		String schemaName = params.getStringParameter("schemaName");

		return new UxDownloadSchemaStatsFileQuery(this, params.getRequestId(), schemaName);
	}

	// ==============================================================
	public UxUrl createQueryUrl(String schemaName) {
		// The "schemaName" name must match the parameter read in parseQuery.
		return createQueryUrl().addParam("schemaName", schemaName);
	}

	// ==============================================================
	@Nullable
	public static UxAction createAction(UxQueryContext context, String schemaName) {
		// A plain download action with no confirmation step.
		UxUrl url = DownloadSchemaStatsFile.createQueryUrl(schemaName);
		return new UxActionBuilder(context, DownloadSchemaStatsFile).withUrl(url).build();
	}

}
