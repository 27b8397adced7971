/*
 * Holds the single metadata instance for the offlines query. The query is authorized only when the
 * base schema check passes and the context reports an offline cube license. It offers refresh and
 * upload-for-offline actions. parseQuery only forwards the table options to a new UxOfflinesQuery.
 */
package rallemex.iccube.ux.admin.queries.schema.offline;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.file.UxFileUploadCardinality;
import rallemex.iccube.ux.common.file.UxFileUploadMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.console.queries.upload.UxFileType;
import rallemex.iccube.ux.console.queries.upload.UxUploadFileQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Gets {@link UxOffline}s.
 *
 */
public class UxOfflinesQueryMeta extends UxAbstractSchemaQueryMeta {

	/**
	 * Shared instance; the private constructor blocks any others.
	 */
	public final static UxOfflinesQueryMeta Offlines = new UxOfflinesQueryMeta();

	private UxOfflinesQueryMeta() {
		super(UxConsoleConstants.QueryName.Offlines);
	}

	@Override
	public boolean isAuthorized(UxQueryContext context) {
		return super.isAuthorized(context) && context.isOfflineCubeLicensed();
	}

	@Override
	public List<UxAction> createActions(UxQueryContext context) {
		return UxArrays.asList(//
				UxRefreshQueryMeta.createAction(context), //
				UxUploadFileQueryMeta.createActionForOffline(context)//
		);
	}

	@Override
	@Nullable
	public UxFileUploadMeta createFileUpload(UxQueryContext context) {
		// Zip uploads, several at once, are offered only when both this query and the upload query
		// are authorized; otherwise null means no upload.
		if (isAuthorized(context) && UxUploadFileQueryMeta.UploadFile.isAuthorized(context)) {
			return new UxFileUploadMeta(UxFileUploadCardinality.MULTI, UxFileType.SCHEMA_OFFLINE, "zip");
		}
		return null;
	}

	@Override
	public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
		// May be null; UxOfflinesQuery fills missing options with first-page defaults.
		UxTableOptions tableOptions = params.getTableOptions();

		return new UxOfflinesQuery(this, params.getRequestId(), tableOptions);
	}

}
