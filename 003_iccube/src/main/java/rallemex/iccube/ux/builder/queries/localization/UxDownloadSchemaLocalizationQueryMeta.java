/*
 * Describes the download-localization query and registers it under its console query name. It
 * flags the reply as an attached file. It parses the boolean "withMembers" request parameter into
 * a UxDownloadSchemaLocalizationQuery. It also builds the UI action offering the download, whose
 * "withMembers" field defaults to false.
 */
package rallemex.iccube.ux.builder.queries.localization;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDownloadSchemaLocalizationQueryMeta
		extends UxSchemaBuilderQueryMeta {
	/**
	 * Shared instance that createAction uses to tie the action to this query.
	 */
	public static final UxDownloadSchemaLocalizationQueryMeta DownloadSchemaLocalization = new UxDownloadSchemaLocalizationQueryMeta();

	public UxDownloadSchemaLocalizationQueryMeta() {
		super(UxConsoleConstants.QueryName.DownloadSchemaLocalization);
	}

	@Override
	public boolean isReplyAttached() {
		// True because the query answers with a UxAttachmentReply carrying the spreadsheet.
		return true;
	}

	@Override
	protected UxQuery doParseQuery(UxServerRequestParams params,
			UxSchemaId schemaId)
			throws UxQueryParserException {
		// Read under the same name the action's field declares below.
		boolean withMembers = params.getBooleanParameter("withMembers");

		return new UxDownloadSchemaLocalizationQuery(this, params.getRequestId(), schemaId, withMembers);
	}

	@Nullable
	public static UxAction createAction(
			UxQueryContext context,
			UxSchemaId schemaId) {
		UxBabylonService babylon = context.getUxBabylonService();

		// The boolean field starts at false, so the default download omits members unless the user
		// turns it on.
		return new UxActionBuilder(context, DownloadSchemaLocalization, schemaId)
				.withPlacement(1)
				.withParams(new UxField(babylon, "withMembers",
						new UxFieldMeta(UxFieldTypes.BOOLEAN, true, false, false),
						new UxFieldValue(false)))
				.build();
	}

}
