/*
 * Metadata and factory for the schema-file download query. It marks replies as attachments, parses
 * the optional "schemaFile" parameter, and builds the download URL and action from the shared
 * DownloadSchemaFile instance.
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

public class UxDownloadSchemaFileQueryMeta extends UxAbstractSchemaQueryMeta {

	public static final UxDownloadSchemaFileQueryMeta DownloadSchemaFile = new UxDownloadSchemaFileQueryMeta();

	// ==============================================================
	public UxDownloadSchemaFileQueryMeta() {
		super(UxConsoleConstants.QueryName.DownloadSchemaFile);
	}

	// ==============================================================
	@Override
	public boolean isReplyAttached() {
		// The reply is sent as a file attachment, not as a regular payload.
		return true;
	}

	// ==============================================================
	@Override
	public UxQuery parseQuery(UxServerRequestParams params) {
		// The parameter is optional here; a missing value reaches the query as null, and the query
		// then answers with FILE_NOT_FOUND.
		String schemaFile = params.getStringParameter("schemaFile");

		return new UxDownloadSchemaFileQuery(this, params.getRequestId(), schemaFile);
	}

	// ==============================================================
	public UxUrl createQueryUrl(String filePath) {
		// The "schemaFile" name must match the parameter read in parseQuery.
		return createQueryUrl().addParam("schemaFile", filePath);
	}

	// ==============================================================
	@Nullable
	public static UxAction createAction(UxQueryContext context, String filePath) {
		// No confirmation step, unlike the delete action, because a download does not change
		// anything.
		UxUrl url = DownloadSchemaFile.createQueryUrl(filePath);
		return new UxActionBuilder(context, DownloadSchemaFile).withUrl(url).build();
	}

}
