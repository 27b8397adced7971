/*
 * Metadata and factory for the delete-schema-file query. It parses the required "schemaFile"
 * parameter into a UxDeleteSchemaFileQuery, and it builds the URL and the confirm-first action
 * that the console uses to call it. The static DeleteSchemaFile instance is the one shared by the
 * URL and action builders.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDeleteSchemaFileQueryMeta extends UxAbstractSchemaQueryMeta {

	/**
	 * Shared instance; createAction builds its URL and action from it.
	 */
	public static final UxDeleteSchemaFileQueryMeta DeleteSchemaFile = new UxDeleteSchemaFileQueryMeta();

	// ==============================================================
	public UxDeleteSchemaFileQueryMeta() {
		super(UxConsoleConstants.QueryName.DeleteSchemaFile);
	}

	// ==============================================================
	@Override
	public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
		// Uses getExistingStringParameter, where the download query uses getStringParameter, and
		// parseQuery declares UxQueryParserException.
		String schemaFile = params.getExistingStringParameter("schemaFile");

		return new UxDeleteSchemaFileQuery(this, params.getRequestId(), schemaFile);
	}

	// ==============================================================
	public UxUrl createQueryUrl(String factoryFileName) {
		// The URL parameter name must match the one read in parseQuery, or the query cannot find
		// the file.
		return createQueryUrl().addParam("schemaFile", factoryFileName);
	}

	// ==============================================================
	@Nullable
	public static UxAction createAction(UxQueryContext context, String factoryFileName,
			@Nullable UxUseCase continuation) {
		// The same file name goes into both the URL and the confirmation, so the user confirms
		// exactly the file that will be deleted.
		UxUrl url = DeleteSchemaFile.createQueryUrl(factoryFileName);

		// An OK/Cancel step carrying the file name comes before the call, and the optional
		// continuation use case runs afterward.
		return new UxActionBuilder(context, DeleteSchemaFile).withOkCancelWithParam(factoryFileName)
				.withContinuation(continuation).withUrl(url).build();
	}
}
